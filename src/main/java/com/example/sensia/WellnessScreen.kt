/*
 * Builds a scrolling wellness screen where the user can log a mood, move a stress slider, open
 * short calming exercises and see a list of support contacts. WellnessScreen owns four boolean
 * flags, one per dialog. The cards and the button set a flag to true, and the matching dialog's
 * dismiss callback sets it back, so a dialog exists only while its flag is true. Mood taps go from
 * EmotionSelector through a callback into a database insert, and the last logged mood comes back
 * from the DAO as an observed stream that drives a summary card. The slider and the sensory-pause
 * step counter keep their own local state and persist nothing.
 */
package com.example.sensia

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sensia.data.AppDatabase
import com.example.sensia.data.EmotionLog
import com.example.sensia.ui.theme.sensiaPrimary
import com.example.sensia.ui.theme.sensiaSecondary
import com.example.sensia.ui.theme.sensiaTertiary
import kotlinx.coroutines.launch

@Composable
fun WellnessScreen() {
    val context = LocalContext.current
    // The scope is tied to this composable, so coroutines launched in it are cancelled when the
    // screen leaves the composition; an insert still running at that moment may not finish.
    val scope = rememberCoroutineScope()
    // remember keeps the result of getDatabase across recompositions, so the lookup runs once each
    // time the screen enters the composition rather than on every redraw.
    val db = remember { AppDatabase.getDatabase(context) }
    var showBreathing by remember { mutableStateOf(false) }
    var showSensoryPause by remember { mutableStateOf(false) }
    var showQuickTips by remember { mutableStateOf(false) }
    var showSupport by remember { mutableStateOf(false) }
    // The value starts as null, so the last-entry card stays hidden until the DAO stream emits its
    // first value; each later emission recomposes the screen with the new entry.
    val lastEmotion by db.taskDao().getLastEmotion().collectAsState(initial = null)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Text(
            text = "Centro de Bienestar",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground
        )
        Text(
            text = "Tómate un momento para ti. No hay prisa.",
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        SectionTitle(text = "¿Cómo te sientes ahora?")
        // Each tap inserts a new EmotionLog built from the tapped choice's emoji, label and level.
        // Nothing here sets lastEmotion directly, so the card below changes only through what
        // getLastEmotion emits.
        EmotionSelector(onEmotionSelected = { emoji, label, level ->
            scope.launch {
                db.taskDao().insertEmotion(
                    EmotionLog(
                        emotionEmoji = emoji,
                        label = label,
                        stressLevel = level
                    )
                )
            }
        })

        // The card is composed only for a non-null entry; when no log is stored, or before the
        // first emission, nothing is added here, not even the spacer.
        lastEmotion?.let { last ->
            Spacer(modifier = Modifier.height(16.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = last.emotionEmoji, fontSize = 24.sp, color = MaterialTheme.colorScheme.onSurface)
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text("Último registro:", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(last.label, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        SectionTitle(text = "🚦 Nivel de energía / Estrés")
        StressSlider()

        Spacer(modifier = Modifier.height(32.dp))

        SectionTitle(text = "🧘‍♀️ Pausas Activas")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both cards get weight(1f), so they split the row width left after the 12.dp gap
            // equally; a 320.dp row gives two 154.dp cards. Each click only raises its own dialog
            // flag.
            WellnessActionCard(Icons.Default.SelfImprovement, "Respiración", "4-7-8", Modifier.weight(1f)) { showBreathing = true }
            WellnessActionCard(Icons.Default.Spa, "5 Sentidos", "Grounding", Modifier.weight(1f)) { showSensoryPause = true }
        }

        Spacer(modifier = Modifier.height(12.dp))
        // The whole card is the click target and opens the tips dialog through showQuickTips; its
        // background is the secondary color at 15% alpha.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { showQuickTips = true },
            colors = CardDefaults.cardColors(containerColor = sensiaSecondary.copy(alpha = 0.15f))
        ) {
            Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("🧠", fontSize = 24.sp, color = MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.width(16.dp))
                Column {
                    Text("Tips Rápidos para Calmar el Sistema Nervioso", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                    Text("Guía paso a paso con 5 ejercicios", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }

        Spacer(modifier = Modifier.height(48.dp))
        OutlinedButton(
            onClick = { showSupport = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = sensiaTertiary),
            border = BorderStroke(1.dp, sensiaTertiary)
        ) { Text("🆘 Recursos de Apoyo Inmediato") }
    }

    // The dialogs sit outside the Column, so they are not part of the scrolled content. Each
    // dismiss lambda clears only its own flag, which removes that dialog from the composition on
    // the next recomposition.
    if (showBreathing) BreathingDialog { showBreathing = false }
    if (showSupport) SupportResourcesDialog { showSupport = false }
    if (showSensoryPause) SensoryPauseDialog { showSensoryPause = false }
    if (showQuickTips) QuickNervousTipsDialog { showQuickTips = false }
}

@Composable
fun SectionTitle(text: String) {
    Text(text = text, color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))
}

// Stress level is stored as a float from 1.0 (most stressed) down to 0 (calm), one value per
// emoji; these values are what gets persisted. The home screen's check-in offers the same ones.
val emotionChoices = listOf(
    Triple("😫", "Abrumado", 1.0f),
    Triple("😔", "Triste", 0.7f),
    Triple("😐", "Neutro", 0.5f),
    Triple("😌", "Calma", 0.2f),
    Triple("😁", "Feliz", 0f)
)

@Composable
fun EmotionSelector(onEmotionSelected: (String, String, Float) -> Unit) {
    // LazyRow lets the five choices scroll sideways when they don't fit the screen width.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        items(emotionChoices) { emotion ->
            val (emoji, label, level) = emotion
            // No selection is remembered, so tapping the same emoji twice calls onEmotionSelected
            // twice, which in WellnessScreen means two stored logs.
            Column(
                modifier = Modifier.clickable { onEmotionSelected(emoji, label, level) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = emoji, fontSize = 32.sp, color = MaterialTheme.colorScheme.onSurface)
                Text(text = label, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun StressSlider() {
    // The position lives only in this composable. It starts at 0.5, the midpoint of the slider's
    // default 0 to 1 range, and resets whenever StressSlider leaves and re-enters the composition;
    // nothing reads or stores it.
    var sliderPosition by remember { mutableFloatStateOf(0.5f) }
    Column {
        Slider(
            value = sliderPosition,
            onValueChange = { sliderPosition = it },
            colors = SliderDefaults.colors(
                thumbColor = sensiaPrimary,
                activeTrackColor = sensiaPrimary,
                inactiveTrackColor = sensiaSecondary.copy(alpha = 0.3f)
            )
        )
        // SpaceBetween pins the low-energy label under the left end and the high-energy label
        // under the right end, matching the slider's direction.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Baja Energía", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("Alta Energía", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun WellnessActionCard(icon: ImageVector, title: String, subtitle: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier (a weight in WellnessScreen) comes first, then the click handler, then
    // a fixed 100.dp height, so cards in one row share the same height whatever their text.
    Card(
        modifier = modifier.clickable(onClick = onClick).height(100.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        // fillMaxSize inside the fixed-height card lets the Box center the icon and texts both
        // horizontally and vertically.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(32.dp), tint = sensiaPrimary)
                Spacer(modifier = Modifier.height(8.dp))
                Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                Text(subtitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun BreathingDialog(onDismiss: () -> Unit) {
    // Tapping outside the dialog and pressing the button both call onDismiss; there is no timer,
    // and the breathing pattern is shown only as text.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Finalizar") } },
        text = { Text("Inhala 4s, Mantén 7s, Exhala 8s.\nEsta técnica ayuda a reducir la ansiedad en segundos.", color = MaterialTheme.colorScheme.onSurfaceVariant) },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

@Composable
fun SupportResourcesDialog(onDismiss: () -> Unit) {
    // The entries are shown as fixed name and number pairs in the order listed; nothing here dials
    // or links them.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } },
        title = { Text("Recursos de Apoyo", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface) },
        text = {
            Column {
                SupportItem("Línea de Atención de Crisis", "123")
                SupportItem("Bomberos", "119")
                SupportItem("Cruz Roja", "132")
                SupportItem("Ambulancia", "125")
                SupportItem("Secretaría de Gobierno, Migración y Extranjería", "144")
                SupportItem("Policía Nacional", "156")
                SupportItem("Defensa Civil", "553")
                SupportItem("Cuerpo de Emergencias Médicas (CEYM)", "410")
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

@Composable
fun SupportItem(name: String, detail: String) {
    // SpaceBetween puts the name at the start and the detail at the end of the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(name, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
        Text(detail, color = sensiaPrimary)
    }
}

@Composable
fun SensoryPauseDialog(onDismiss: () -> Unit) {
    // The list is rebuilt on each recomposition, and its order sets the order in which the steps
    // are shown.
    val steps = listOf(
        "👀 Mira a tu alrededor\nEncuentra 5 cosas que puedas ver",
        "👂 Escucha\nIdentifica 4 sonidos distintos",
        "✋ Toca algo cercano\nNota su textura",
        "👃 Respira profundo\nPercibe algún olor",
        "👅 Observa tu boca\n¿Hay algún sabor presente?"
    )
    // currentStep runs from 0 to steps.lastIndex, which is 4 here. The button below never raises
    // it past that, so steps[currentStep] stays in bounds.
    var currentStep by remember { mutableIntStateOf(0) }

    // Resets the step when the dialog leaves the composition
    DisposableEffect(Unit) { onDispose { currentStep = 0 } }

    // Before the last step, the button advances one step; on the last step it calls onDismiss
    // instead. Tapping outside also calls onDismiss, at any step.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { if (currentStep < steps.lastIndex) currentStep++ else onDismiss() }) {
                // The label uses the same test as the click handler, so "Terminar" appears exactly
                // on the step where a press closes the dialog.
                Text(if (currentStep < steps.lastIndex) "Siguiente" else "Terminar", color = sensiaPrimary)
            }
        },
        title = null,
        text = {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Pausa Sensorial", fontWeight = FontWeight.Bold, fontSize = 20.sp, color = MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.height(16.dp))
                Text(
                    text = steps[currentStep],
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(24.dp))
                // Progress counts the shown step as done. Step 0 gives 1/5 = 0.2 and the last
                // step, 4, gives 5/5 = 1.0, so the bar is full only on the final step.
                LinearProgressIndicator(
                    progress = (currentStep + 1).toFloat() / steps.size,
                    color = sensiaPrimary
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

@Composable
fun QuickNervousTipsDialog(onDismiss: () -> Unit) {
    val tips = listOf(
        "🫁 Exhala más lento de lo que inhalas",
        "🦶 Presiona tus pies contra el suelo",
        "🖐 Aprieta y suelta los puños 3 veces",
        "👁 Enfoca tu vista en un solo punto",
        "💭 Recuérdate: esto pasará"
    )
    // Both the button and tapping outside call onDismiss; the dialog keeps no state, so it always
    // opens showing the full list.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Aceptar") } },
        title = { Text("Tips para Calmar el Sistema Nervioso") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each tip gets a bullet prefix, and the Column's arrangement spaces the tips
                // 12.dp apart.
                tips.forEach { tip -> Text("• $tip", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}
