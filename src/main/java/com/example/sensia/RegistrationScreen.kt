/*
 * Shows a first-run form that collects a name and an optional set of conditions, then stores them
 * through UserPreferences and hands control back through a callback. The name and the selected
 * conditions are Compose state owned by RegistrationScreen. Each SensiaSelectionChip only reports
 * taps, and RegistrationScreen decides whether to add or remove its condition. The submit button
 * reads both pieces of state, saves them in a coroutine, and calls onRegistrationComplete only
 * after the save call returns.
 */
package com.example.sensia

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sensia.ui.theme.sensiaBackgroundLight
import com.example.sensia.ui.theme.sensiaPrimary
import com.example.sensia.ui.theme.sensiaSecondary
import com.example.sensia.ui.theme.sensiaTextPrimary
import com.example.sensia.ui.theme.sensiaTextSecondary
import kotlinx.coroutines.launch

/**
 * Stateless toggle chip: the caller owns the selected flag and must flip it in onToggle, otherwise
 * tapping changes nothing on screen.
 */
@Composable
fun SensiaSelectionChip(
    text: String,
    selected: Boolean,
    onToggle: () -> Unit
) {
    // When selected changes, both colours animate over 300 ms. A selected chip fades to the
    // primary colour at 20% alpha, and an unselected chip fades to transparent.
    val bgColor by animateColorAsState(
        targetValue = if (selected) sensiaPrimary.copy(alpha = 0.2f) else Color.Transparent,
        animationSpec = tween(300), label = "bgColor"
    )
    val borderColor by animateColorAsState(
        targetValue = if (selected) sensiaPrimary else sensiaSecondary,
        animationSpec = tween(300), label = "borderColor"
    )
    
    // The whole rounded surface is the tap target, and Role.Checkbox lets accessibility services
    // announce it as a checkable item.
    Surface(
        modifier = Modifier
            .padding(4.dp)
            .clickable(
                role = Role.Checkbox,
                onClick = onToggle
            ),
        shape = CircleShape,
        color = bgColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The check icon and its 8 dp gap appear only when selected, so a chip widens on
            // selection. The icon has no content description because the text next to it already
            // names the option.
            if (selected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = sensiaPrimary
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                text = text,
                color = sensiaTextPrimary,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal
            )
        }
    }
}

@Composable
fun RegistrationScreen(
    onRegistrationComplete: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps a single UserPreferences instance while this screen stays in composition,
    // rather than building a new one on every recomposition.
    val preferences = remember { UserPreferences(context) }

    // Holds the raw text field value. The enable check and the saved value both read it, and it is
    // stored untrimmed, so " Ana " is saved with its spaces.
    val nombre = remember { mutableStateOf("") }
    // This list is rebuilt on each recomposition but never changes. Its order sets the chip order,
    // and its strings are the exact values that get saved.
    val condiciones = listOf("TDAH", "Autismo (TEA Nivel 1)", "Autismo (TEA Nivel 2)", "Dislexia")
    // A snapshot state list, so adding or removing an item recomposes the chips that read it.
    val seleccionadas = remember { mutableStateListOf<String>() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(sensiaBackgroundLight)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = "Hola, bienvenido a Sensia",
            color = sensiaTextPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "Cuéntanos un poco sobre ti para personalizar tu experiencia.",
            color = sensiaTextSecondary,
            fontSize = 16.sp,
            lineHeight = 24.sp
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Text Field
        OutlinedTextField(
            value = nombre.value,
            onValueChange = { nombre.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Tu nombre") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = sensiaSecondary) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = sensiaPrimary,
                unfocusedBorderColor = sensiaSecondary,
                cursorColor = sensiaPrimary,
                focusedContainerColor = Color.White.copy(alpha = 0.5f),
                unfocusedContainerColor = Color.White.copy(alpha = 0.5f),
                focusedLabelColor = sensiaPrimary
            )
        )

        Spacer(modifier = Modifier.height(24.dp))

        Text(
            text = "Selecciona tus condiciones (opcional):",
            modifier = Modifier.align(Alignment.Start),
            color = sensiaTextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(modifier = Modifier.height(12.dp))

        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start
        ) {
            // selected is read while composing and captured by the chip's lambda. A tap therefore
            // adds or removes based on the state the chip last showed.
            condiciones.forEach { condicion ->
                val selected = seleccionadas.contains(condicion)
                SensiaSelectionChip(
                    text = condicion,
                    selected = selected,
                    onToggle = {
                        if (selected) {
                            seleccionadas.remove(condicion)
                        } else {
                            seleccionadas.add(condicion)
                        }
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(48.dp))

        // Enabling depends only on the name. Empty or whitespace-only input such as "   " disables
        // the button, while selecting no conditions is allowed.
        val canRegister = nombre.value.isNotBlank()

        Button(
            onClick = {
                coroutineScope.launch {
                    // toSet() copies the current selections into a set before saving, collapsing
                    // any repeated entries. With nothing selected, an empty set is saved.
                    preferences.saveUserData(nombre.value, seleccionadas.toSet())
                    // Runs only after saveUserData returns in this coroutine. If the save throws,
                    // this line is never reached and the user stays on this screen.
                    onRegistrationComplete()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = canRegister,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = sensiaPrimary,
                contentColor = Color.White,
                disabledContainerColor = sensiaSecondary.copy(alpha = 0.5f)
            )
        ) {
            Text("Empezar a sentir mejor", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
