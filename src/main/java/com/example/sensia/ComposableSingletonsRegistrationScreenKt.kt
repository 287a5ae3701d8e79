/*
 * Provides three small composable lambdas for a registration screen: a "Comenzar" label that runs
 * in RowScope, a name question and a Person icon tinted with sensiaPrimary.
 */
package com.example.sensia

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.sensia.ui.theme.sensiaPrimary

internal object ComposableSingletonsRegistrationScreenKt {
  /**
   * RowScope means this label can only be placed in a Row-based content slot.
   */
  val startLabel: @Composable RowScope.() -> Unit = {
        Text("Comenzar", fontSize = 18.sp, fontWeight = FontWeight.Medium)
      }

  val nameQuestion: @Composable () -> Unit = {
        Text("¿Cómo te llamas?")
      }

  val personIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Person, contentDescription = null, tint = sensiaPrimary)
      }
}
