package com.example.sensia

import android.content.Context
import android.media.MediaPlayer
import android.os.CountDownTimer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.example.sensia.data.Task
import com.example.sensia.ui.theme.sensiaPrimary

// Plays a short sound once and frees the player when it ends.
fun playSoftSound(context: Context, soundRes: Int) {
    MediaPlayer.create(context, soundRes)?.apply {
        setOnCompletionListener { it.release() }
        start()
    }
}

fun setShowAddTaskDialog(showAddTaskDialog: MutableState<Boolean>, value: Boolean) {
    showAddTaskDialog.value = value
}

fun getCountDownTimer(countDownTimer: MutableState<CountDownTimer?>): CountDownTimer? = countDownTimer.value

fun setTimeLeftInMillis(timeLeftInMillis: MutableLongState, value: Long) {
    timeLeftInMillis.longValue = value
}

fun setTimerRunning(timerRunning: MutableState<Boolean>, value: Boolean) {
    timerRunning.value = value
}

fun getSelectedDuration(selectedDuration: MutableIntState): Int = selectedDuration.intValue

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
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, "Eliminar tarea", tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
