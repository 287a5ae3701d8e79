/*
 * Holds four fixed composable lambdas used as slot content on the chat screen: a back arrow, an
 * input placeholder, and small copy and listen icons. Because they are object properties, each
 * lambda is created once and the same instance is reused wherever it is passed.
 */
package com.example.sensia

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.sensia.ui.theme.sensiaPrimary

internal object ComposableSingletonsChatScreenKt {
    /**
     * The tint is the app's primary colour rather than a theme-derived one.
     */
    val backIcon: @Composable (() -> Unit) = {
        Icon(Icons.Default.ArrowBack, "Volver", tint = sensiaPrimary)
    }

    val messagePlaceholder: @Composable (() -> Unit) = {
        Text("Escribe aquí...")
    }

    /**
     * The size is 14 dp, against 16 dp for the listen icon. The tint is read from MaterialTheme,
     * so it follows the current color scheme.
     */
    val copyIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.ContentCopy,
            "Copiar",
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    val listenIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.VolumeUp,
            "Escuchar",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

}
