/*
 * Compose UI tests of the home screen under Robolectric. They cover adding, completing and
 * deleting tasks, adding and deleting a class schedule, the countdown timer and the emotion
 * selector. Each UI step is checked against the Room rows, read through the DAO flows with io.
 * Parts of the screen lie below Robolectric's default window, so scrollTo drives the first
 * scrollable node to reach them.
 */
package com.example.sensia

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTest : SensiaTest() {
    /**
     * Scrolls the first scrollable container until a node with this text is composed and on
     * screen.
     */
    private fun scrollTo(text: String) =
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    @Test
    fun tasksAndClassSchedule() {
        waitForText("Hola, Ana 👋")
        rule.onNodeWithText("+ Tarea").performClick()
        // Saving with an empty title keeps the dialog open.
        inDialog("Guardar").performClick()
        inDialog("Nueva Tarea").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("Leer capítulo 2")
        inDialog("Guardar").performClick()
        waitForGone("Nueva Tarea")
        // A task not for today is listed beside today's, marked as later, and checked off and deleted there.
        rule.onNodeWithText("+ Tarea").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Comprar cuaderno")
        // The only toggle inside the dialog. Clicking it stores the task as not for today.
        rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        inDialog("Guardar").performClick()
        waitForText("Más adelante")
        val tasks = io { db.taskDao().getAllTasks().first() }
        // Rows come back in insertion order: the first task is for today and the second is not.
        assertEquals(listOf("Leer capítulo 2" to true, "Comprar cuaderno" to false), tasks.map { it.title to it.isToday })
        rule.onAllNodesWithText("Más adelante").assertCountEquals(1)
        // Toggle index 1 belongs to the second task, as the following check on the last row's
        // isCompleted confirms.
        rule.onAllNodes(isToggleable())[1].performClick()
        // The write happens asynchronously, so the test polls the database rather than the UI.
        rule.waitUntil(5_000) { io { db.taskDao().getAllTasks().first().last().isCompleted } }
        rule.onAllNodesWithContentDescription("Eliminar tarea")[1].performClick()
        waitForGone("Comprar cuaderno")
        // Only the first task remains, and it is unchanged.
        assertEquals(tasks.take(1), io { db.taskDao().getAllTasks().first() })

        scrollTo("+ Horario")
        rule.onNodeWithText("+ Horario").performClick()
        inDialog("Nueva Clase 📚").assertExists()
        rule.onNode(hasSetTextAction() and hasText("Título")).performTextInput("Álgebra")
        // Entered as text; the list later shows it as "Matemáticas · 45 min".
        rule.onNode(hasSetTextAction() and hasText("Minutos")).performTextInput("45")
        rule.onNode(hasSetTextAction() and hasText("Materia")).performTextInput("Matemáticas")
        inDialog("Guardar").performClick()
        waitForGone("Nueva Clase 📚")
        scrollTo("Matemáticas · 45 min")
        rule.onNodeWithContentDescription("Eliminar Clase").performClick()
        waitForGone("Álgebra")
        assertTrue(io { db.taskDao().getAllClasses().first() }.isEmpty())
    }

    @Test
    fun timerCountsDownAndResetsToChosenMinutes() {
        waitForText("Hola, Ana 👋")
        scrollTo("5 min")
        rule.onNodeWithText("5 min").performClick()
        rule.onNodeWithText("05:00").assertExists()
        rule.onNodeWithText("Empezar Tarea").performClick()
        // Advances the main looper's clock by 3 s so the countdown ticks without real waiting. The
        // substring "04:5" accepts any time from 04:50 to 04:59, which leaves room for tick
        // timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitForText("04:5", substring = true)
        rule.onNodeWithText("Detener").assertExists()
        // Once five minutes have passed, the timer shows the chosen 05:00 again and the start
        // button returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitForText("05:00")
        rule.onNodeWithText("Empezar Tarea").assertExists()
    }

    @Test
    fun emotionTappedHereIsTheNewestLog() {
        waitForText("Calma")
        rule.onNodeWithText("Calma").performClick()
        // Polls until the newest stored log is the tapped emotion.
        rule.waitUntil(5_000) { io { db.taskDao().getLastEmotion().first() }?.label == "Calma" }
        // Switches to the Bienestar tab, whose card shows the newest log.
        rule.onNodeWithText("Bienestar").performClick()
        waitForText("Último registro:")
        // The selector's label and the "Último registro" card.
        rule.onAllNodesWithText("Calma").assertCountEquals(2)
    }
}
