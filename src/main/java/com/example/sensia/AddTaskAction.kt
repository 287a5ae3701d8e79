/*
 * Suspending action that inserts a task from the given title and today flag, then closes the
 * add-task dialog.
 */
package com.example.sensia

import androidx.compose.runtime.MutableState

import com.example.sensia.data.AppDatabase
import com.example.sensia.data.Task

import kotlinx.coroutines.CoroutineScope

internal class AddTaskAction(
    private val db: AppDatabase,
    private val title: String,
    private val isToday: Boolean,
    private val showAddTaskDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        db.taskDao().insertTask(
            Task(
                title = title,
                isToday = isToday
            )
        )

        // Reached only after the insert returns; if it throws, the dialog stays open.
        showAddTaskDialog.value = false
    }
}
