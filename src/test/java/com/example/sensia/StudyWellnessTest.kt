/*
 * UI tests of the Estudio and Bienestar tabs. They create a subject and a topic, read a topic with
 * its key concepts and spoken summary, and navigate back. They also store an emotion and step
 * through the five-senses dialog. Speech is checked through Robolectric's TextToSpeech shadow, and
 * storage through the DAO read with io.
 */
package com.example.sensia

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

class StudyWellnessTest : SensiaTest() {
    private fun openTab(title: String) {
        waitForText(title)
        rule.onNodeWithText(title).performClick()
    }

    /**
     * Presses back the way the system does, through the activity's dispatcher, on the UI thread.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun subjectTopicReadModeAndReadAloud() {
        openTab("Estudio")
        rule.onNodeWithContentDescription("Agregar materia").performClick()
        // Saving with an empty name keeps the dialog open.
        inDialog("Guardar").performClick()
        inDialog("Nueva Materia").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("Historia")
        inDialog("Guardar").performClick()
        waitForGone("Nueva Materia")
        assertEquals(listOf("Historia"), io { db.taskDao().getAllSubjects().first().map { it.name } })

        rule.onNodeWithText("Historia").performClick()
        rule.onNodeWithContentDescription("Agregar tema").performClick()
        inDialog("Guardar").performClick()
        inDialog("Nuevo Tema").assertExists()
        rule.onNode(hasSetTextAction() and hasText("Título")).performTextInput("Roma antigua")
        rule.onNode(hasSetTextAction() and hasText("Resumen")).performTextInput("Roma fue un imperio.")
        // Concepts are separated by "|", with one blank entry and a trailing empty one, so the
        // test can check that blanks are dropped.
        rule.onNode(hasSetTextAction() and hasText("Conceptos clave")).performTextInput("Senado| |César|")
        inDialog("Guardar").performClick()
        waitForGone("Nuevo Tema")
        val subject = io { db.taskDao().getAllSubjects().first().single() }
        val topic = io { db.taskDao().getTopicsForSubject(subject.id).first().single() }
        // The concepts are stored raw; blanks are dropped only when the topic is shown.
        assertEquals("Senado| |César|", topic.keyConcepts)
        // A different subject id returns none of these topics.
        assertTrue(io { db.taskDao().getTopicsForSubject(subject.id + 1).first() }.isEmpty())

        rule.onNodeWithText("Roma antigua").performClick()
        waitForText("Roma fue un imperio.")
        // The mind map and the checklist show the concepts that are not blank.
        rule.onAllNodesWithText("Senado").onFirst().assertExists()
        // No node shows a blank or empty concept.
        rule.onAllNodes(hasText(" ") or hasText("")).assertCountEquals(0)
        // Targets the clickable node for "César", not a plain label with the same text.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("César") and hasClickAction())
        val audio = rule.onNodeWithContentDescription("Leer en voz alta")
        audio.performClick()
        val speech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals("Roma fue un imperio.", shadowOf(speech).lastSpokenText)
        // Speech that has ended on its own is read again; a tap while it speaks stops it.
        audio.performClick()
        assertEquals(2, shadowOf(speech).spokenTextList.size)
        // Calls the click handler twice in one UI-thread run, so the second tap lands while the
        // first is still speaking.
        val tap = audio.fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        rule.runOnUiThread { tap(); tap() }
        assertTrue(shadowOf(speech).isStopped)

        // Leaving the topic screen shuts TextToSpeech down and returns to the subject's topic
        // list.
        back()
        waitForText("Roma antigua")
        rule.onNodeWithText("Roma fue un imperio.").assertDoesNotExist()
        assertTrue(shadowOf(speech).isShutdown)
        // A second back returns to the subject list.
        back()
        waitForText("Tus Materias")
    }

    @Test
    fun emotionIsStoredAndShownAndSensesDialogRestarts() {
        openTab("Bienestar")
        rule.onNodeWithText("Calma").performClick()
        waitForText("Último registro:")
        val log = io { db.taskDao().getLastEmotion().first()!! }
        // Calma is stored with its emoji and a stress level of 0.2.
        assertEquals(listOf("😌", "Calma", 0.2f), listOf(log.emotionEmoji, log.label, log.stressLevel))

        rule.onNodeWithText("5 Sentidos").performScrollTo().performClick()
        inDialog("Encuentra 5 cosas", true).assertExists()
        // Four Siguiente taps step from the first prompt to the last, where the button reads
        // Terminar.
        repeat(4) { inDialog("Siguiente").performClick() }
        inDialog("¿Hay algún sabor presente?", true).assertExists()
        inDialog("Terminar").performClick()
        // Terminar closes the dialog.
        rule.onNodeWithText("Pausa Sensorial").assertDoesNotExist()
        // Reopening the dialog starts again at the first step, not the last one.
        rule.onNodeWithText("5 Sentidos").performScrollTo().performClick()
        inDialog("Encuentra 5 cosas", true).assertExists()
        inDialog("Siguiente").assertExists()
    }
}
