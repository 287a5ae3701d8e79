/*
 * Holds a Row-scoped label composable showing "Saltar" in the theme's primary colour, kept as a
 * single shared lambda.
 */
package com.example.sensia

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnboardingScreenKt {

    internal val skipLabel: @Composable RowScope.() -> Unit = {
        Text("Saltar", color = MaterialTheme.colorScheme.primary)
    }
}
