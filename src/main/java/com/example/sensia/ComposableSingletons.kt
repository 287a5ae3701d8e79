/*
 * Supplies fixed icon, image and text content as composable lambdas stored in a nested object, so
 * every caller shares one instance per slot instead of building a new lambda at each use. Lambdas
 * typed with a RowScope receiver fit row-style content slots such as button bodies. The others fit
 * plain slots such as icons, titles and field labels.
 */
package com.example.sensia

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.example.sensia.ui.theme.sensiaPrimary

internal object ComposableSingletons {
    // Shared content lambdas used by the home screen's dialogs and buttons
    @Suppress("ktlint:standard:function-naming")
    object HomeScreen {
        @JvmField
        val deleteClassIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Delete,
                contentDescription = "Eliminar Clase",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        /**
         * The Modifier is passed by position after named arguments, so it only compiles while it
         * matches Image's third parameter; it fixes the logo at 35 dp.
         */
        @JvmField
        val chatLogo: @Composable () -> Unit = {
            Image(
                painter = painterResource(R.drawable.mi_logo_chat),
                contentDescription = "Chat IA",
                Modifier.size(35.dp),
            )
        }

        /**
         * Colors are read from MaterialTheme when the lambda composes, so the text follows
         * whichever color scheme is active.
         */
        @JvmField
        val newClassTitle: @Composable () -> Unit = {
            Text(
                text = "Nueva Clase 📚",
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

        @JvmField
        val titleLabel: @Composable () -> Unit = {
            Text(text = "Título")
        }

        @JvmField
        val minutesLabel: @Composable () -> Unit = {
            Text(text = "Minutos")
        }

        @JvmField
        val subjectLabel: @Composable () -> Unit = {
            Text(text = "Materia")
        }

        /**
         * This and cancelClassLabel hold identical content but are separate fields, so changing
         * one leaves the other as it is.
         */
        @JvmField
        val cancelTaskLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "Cancelar",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        @JvmField
        val cancelClassLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "Cancelar",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        @JvmField
        val saveTaskLabel: @Composable RowScope.() -> Unit = {
            Text(text = "Guardar")
        }

        @JvmField
        val startTimerLabel: @Composable RowScope.() -> Unit = {
            Text(text = "Empezar Tarea")
        }

        @JvmField
        val saveClassLabel: @Composable RowScope.() -> Unit = {
            Text(text = "Guardar")
        }

        /**
         * The text color comes from sensiaPrimary rather than from a MaterialTheme color scheme
         * entry.
         */
        @JvmField
        val addClassLabel: @Composable RowScope.() -> Unit = {
            Text(text = "+ Horario", color = sensiaPrimary)
        }
    }
}
