/*
 * Tests for a user with no stored data: the registration screen, the path through onboarding to
 * the main screen, and the streak counter's day arithmetic. ReturningUserTest uses the default
 * seeded user, who skips both registration and onboarding.
 */
package com.example.sensia

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File

// Job 1: the start. Also the README's start command: it prints the first screen's texts and
// writes its screenshot to target/start-screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : SensiaTest(userName = null) {
    @Test
    fun newUserSeesRegistration() {
        waitForText("Hola, bienvenido a Sensia")
        // The start button is disabled before any input.
        rule.onNodeWithText("Empezar a sentir mejor").assertIsNotEnabled()
        // Walks the unmerged semantics tree depth first and collects every Text value, so texts
        // held by child nodes are listed too.
        val texts = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::walk)
            walk(root)
        }
        println("First screen: " + texts.joinToString(" | "))
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Checks through reflection that the activity runs with the app's Theme_Sensia style.
        assertEquals(R.style.Theme_Sensia, ReflectionHelpers.callInstanceMethod<Int>(rule.activity, "getThemeResId"))
    }

    @Test
    fun registrationLeadsToOnboardingThenMainScreen() {
        waitForText("Hola, bienvenido a Sensia")
        rule.onNode(hasSetTextAction()).performTextInput("Ana")
        rule.onNodeWithText("TDAH").performClick()
        // Below the fold of Robolectric's default screen: clicked through its semantics action.
        rule.onNodeWithText("Empezar a sentir mejor").assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Saltar")
        // Registration has already stored the name and the one chosen condition by the time
        // onboarding shows.
        assertEquals("Ana", io { preferences.userName.first() })
        assertEquals(setOf("TDAH"), io { preferences.neurodivergences.first() })
        rule.onNodeWithText("Saltar").performClick()
        waitForText("Bienestar")
        rule.onNodeWithText("Estudio").assertIsDisplayed()
        // Skipping onboarding stores it as completed.
        assertTrue(io { preferences.onboardingCompleted.first() })
    }

    @Test
    fun updateStreakCountsConsecutiveDays() {
        // Whole days since the epoch, by integer division of milliseconds. This is the day count
        // the test writes under LAST_ACCESS_DAY.
        val today = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
        // Writes a last-access day and a streak straight into the DataStore, then runs
        // updateStreak and reads the resulting streak.
        fun streakAfter(lastDay: Long, streak: Int) = io {
            context.dataStore.edit { it[UserPreferences.LAST_ACCESS_DAY] = lastDay; it[UserPreferences.STREAK_COUNT] = streak }
            preferences.updateStreak()
            preferences.streak.first()
        }
        // Same day: the streak stays at 3.
        assertEquals(3, streakAfter(today, 3))
        // Previous day: 3 becomes 4.
        assertEquals(4, streakAfter(today - 1, 3))
        // A gap of three days resets the streak to 1.
        assertEquals(1, streakAfter(today - 3, 3))
    }
}

/**
 * Runs with the default seeded user, whose onboarding is already done.
 */
class ReturningUserTest : SensiaTest() {
    @Test
    fun returningUserLandsOnMainScreen() {
        waitForText("Bienestar")
        rule.onNodeWithText("Hola, bienvenido a Sensia").assertDoesNotExist()
        rule.onNodeWithText("Saltar").assertDoesNotExist()
    }
}
