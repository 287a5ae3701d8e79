/*
 * Builds the home tab as one scrolling list: a greeting with a link to the chat, a row of emotions
 * to log, the task list, a countdown timer for routines and the class timetable. Tasks and classes
 * come from Room flows on the shared AppDatabase and are collected into state, so an insert or
 * delete made here through the DAO shows up on the next emission without a manual refresh. Writes
 * run in coroutines from the screen's scope. The timer's remaining time, running flag and
 * CountDownTimer instance live in remembered state that the display, the duration buttons, the
 * start/stop button and the disposal effect all share.
 */
package com.example.sensia

import android.content.Context
import android.media.MediaPlayer
import android.os.CountDownTimer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sensia.data.AppDatabase
import com.example.sensia.data.ClassSchedule
import com.example.sensia.data.Task
import com.example.sensia.ui.theme.sensiaPrimary
import kotlinx.coroutines.launch


// Plays a short sound once and frees the player when it ends.
fun playSoftSound(context: Context, soundRes: Int) {
    // MediaPlayer.create returns null when the resource cannot be prepared, and the sound is then
    // skipped without an error.
    MediaPlayer.create(context, soundRes)?.apply {
        // Release happens only after playback ends, so the player is not freed while it is still
        // sounding.
        setOnCompletionListener { it.release() }
        start()
    }
}

/**
 * One task row. The checkbox hands the new checked state to onToggle, completed titles are greyed
 * and struck through, and tasks not marked for today carry a "Más adelante" note.
 */
@Composable
fun TaskItem(task: Task, onToggle: (Boolean) -> Unit, onDelete: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = task.isCompleted,
            onCheckedChange = onToggle,
            colors = CheckboxDefaults.colors(checkedColor = sensiaPrimary)
        )
        Text(
            task.title,
            modifier = Modifier.weight(1f),
            color = if (task.isCompleted) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null
        )
        if (!task.isToday) Text("Más adelante", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, "Eliminar tarea", tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun HomeScreen(userName: String, onOpenChat: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered, so the database lookup runs once while this screen stays composed rather than on
    // every recomposition.
    val db = remember { AppDatabase.getDatabase(context) }
    // Both lists start empty and fill in once the DAO flows emit, so the first frame shows no
    // tasks or classes.
    val tasks by db.taskDao().getAllTasks().collectAsState(initial = emptyList())
    val classes by db.taskDao().getAllClasses().collectAsState(initial = emptyList())
    // Kept as a MutableState object rather than a delegated var, because the object itself is
    // handed to AddTaskAction below.
    val showAddTaskDialog = remember { mutableStateOf(false) }
    var showAddClassDialog by remember { mutableStateOf(false) }
    // The chosen duration and the remaining time start in step at 25 minutes, which is 1,500,000
    // ms.
    val selectedDuration = remember { mutableIntStateOf(25) }
    val timeLeftInMillis = remember { mutableLongStateOf(25 * 60 * 1000L) }
    val timerRunning = remember { mutableStateOf(false) }
    // Holds the live timer, so the stop button and the disposal effect can cancel the same
    // instance the start button created.
    val countDownTimer = remember { mutableStateOf<CountDownTimer?>(null) }

    // The running timer is cancelled when the home screen leaves.
    DisposableEffect(Unit) { CountDownTimerDisposable(countDownTimer) }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(top = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Hola, $userName 👋",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground
                )
                TextButton(onClick = onOpenChat) {
                    ComposableSingletons.HomeScreen.chatLogo()
                    Text("Chat IA", color = sensiaPrimary)
                }
            }
            SectionTitle("¿Cómo te sientes hoy?")
        }
        item {
            // One content lambda serves every emotion chip, and each selection launches its own
            // insert of the emoji, label and intensity.
            val emotionItemContent = EmotionItemContent(emotionChoices) { emoji, label, intensity ->
                coroutineScope.launch { insertEmotionLog(db, emoji, label, intensity) }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(emotionChoices.size) { index -> emotionItemContent(this, index) }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("📝 Tareas", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = { showAddTaskDialog.value = true }) { Text("+ Tarea", color = sensiaPrimary) }
            }
        }
        // Rows are keyed by task id, so each row keeps its identity when tasks are added, removed
        // or reordered.
        val taskItemsContent = TaskItemsContent(tasks, coroutineScope, db, context)
        items(tasks.size, key = { tasks[it].id }) { index -> taskItemsContent(this, index) }
        item {
            SectionTitle("⏱️ Temporizador de Rutina")
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Remaining time is cut to whole seconds: 61,500 ms gives 61 s, shown as
                    // 01:01, and 900,000 ms gives 15:00.
                    val seconds = timeLeftInMillis.longValue / 1000
                    Text("%02d:%02d".format(seconds / 60, seconds % 60), fontSize = 40.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Presets are disabled while the timer runs. Picking one resets the
                        // remaining time to its full length, for example 15 minutes to 900,000 ms,
                        // and highlights that preset.
                        listOf(5, 15, 25).forEach { minutes ->
                            TextButton(enabled = !timerRunning.value, onClick = {
                                selectedDuration.intValue = minutes
                                timeLeftInMillis.longValue = minutes * 60 * 1000L
                            }) {
                                Text("$minutes min", color = if (selectedDuration.intValue == minutes) sensiaPrimary else MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                    if (timerRunning.value) {
                        // Stopping only cancels the timer and clears the flag; the remaining time
                        // is left as it was.
                        OutlinedButton(onClick = {
                            countDownTimer.value?.cancel()
                            timerRunning.value = false
                        }) { Text("Detener") }
                    } else {
                        Button(onClick = {
                            countDownTimer.value = RoutineTimer(timeLeftInMillis, context, timerRunning, selectedDuration, timeLeftInMillis.longValue).start()
                            timerRunning.value = true
                        }, content = ComposableSingletons.HomeScreen.startTimerLabel)
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("📅 Horario de Clases", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = { showAddClassDialog = true }, content = ComposableSingletons.HomeScreen.addClassLabel)
            }
        }
        // Class cards are keyed by id like the tasks; each shows its title, subject and length in
        // minutes.
        items(classes, key = { it.id }) { schedule ->
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(schedule.title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                        Text("${schedule.subject} · ${schedule.minutes} min", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Deletes the exact schedule row shown on this card.
                    IconButton(onClick = { coroutineScope.launch { db.taskDao().deleteClass(schedule) } }, content = ComposableSingletons.HomeScreen.deleteClassIcon)
                }
            }
        }
        item { Spacer(modifier = Modifier.height(24.dp)) }
    }

    // The field states are remembered inside the if, so they are dropped when the dialog closes.
    // Each new dialog opens with an empty title and "Para hoy" checked.
    if (showAddTaskDialog.value) {
        var title by remember { mutableStateOf("") }
        var isToday by remember { mutableStateOf(true) }
        AlertDialog(
            onDismissRequest = { showAddTaskDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    if (title.isNotBlank()) coroutineScope.launch(block = AddTaskAction(db, title, isToday, showAddTaskDialog))
                }, content = ComposableSingletons.HomeScreen.saveTaskLabel)
            },
            dismissButton = { TextButton(onClick = { showAddTaskDialog.value = false }, content = ComposableSingletons.HomeScreen.cancelTaskLabel) },
            title = { Text("Nueva Tarea", color = MaterialTheme.colorScheme.onSurface) },
            text = {
                Column {
                    OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Tarea") }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = isToday, onCheckedChange = { isToday = it })
                        Text("Para hoy", color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    // As with the task dialog, these three fields reset to empty each time the dialog opens.
    if (showAddClassDialog) {
        var title by remember { mutableStateOf("") }
        var minutes by remember { mutableStateOf("") }
        var subject by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddClassDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    if (title.isNotBlank()) coroutineScope.launch {
                        // Minutes fall back to 0 when the field is empty or the digits overflow
                        // Int: "45" stores 45, while "" and "99999999999" store 0.
                        db.taskDao().insertClass(ClassSchedule(title = title, minutes = minutes.toIntOrNull() ?: 0, subject = subject))
                        showAddClassDialog = false
                    }
                }, content = ComposableSingletons.HomeScreen.saveClassLabel)
            },
            dismissButton = { TextButton(onClick = { showAddClassDialog = false }, content = ComposableSingletons.HomeScreen.cancelClassLabel) },
            title = ComposableSingletons.HomeScreen.newClassTitle,
            text = {
                Column {
                    OutlinedTextField(value = title, onValueChange = { title = it }, label = ComposableSingletons.HomeScreen.titleLabel, singleLine = true)
                    OutlinedTextField(
                        value = minutes,
                        onValueChange = { minutes = it.filter(Char::isDigit) },
                        label = ComposableSingletons.HomeScreen.minutesLabel,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    OutlinedTextField(value = subject, onValueChange = { subject = it }, label = ComposableSingletons.HomeScreen.subjectLabel, singleLine = true)
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}
