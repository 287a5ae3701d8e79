/*
 * Renders the task at a given lazy-list index and wires its toggle and delete callbacks to launch
 * database updates in the provided coroutine scope.
 */
package com.example.sensia

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.sensia.data.AppDatabase
import com.example.sensia.data.Task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TaskItemsContent(
    private val items: List<Task>,
    private val coroutineScope: CoroutineScope,
    private val db: AppDatabase,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        TaskItem(
            task,
            onToggle = { checked ->
                coroutineScope.launch {
                    // Writes a copy with only the completion flag changed, so the task's other
                    // fields are saved unchanged.
                    db.taskDao().updateTask(task.copy(isCompleted = checked))
                    if (checked) {
                        // The sound plays only when a task is marked done, after the update
                        // returns; unchecking is silent.
                        playSoftSound(context, R.raw.task_done)
                    }
                }
            },
            onDelete = {
                coroutineScope.launch {
                    db.taskDao().deleteTask(task)
                }
            }
        )
    }
}
