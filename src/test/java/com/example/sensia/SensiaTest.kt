/*
 * Base class for the app's Robolectric UI tests. It builds the database, preferences and a compose
 * rule for MainActivity, plus a rule chain that seeds storage before the activity starts. Helpers
 * wait on the semantics tree for text to appear or vanish, match nodes inside dialogs, and run
 * suspend storage calls from the test thread.
 */
package com.example.sensia

import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.sensia.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The database and the DataStore outlive a test: each test starts from empty storage, then from
// the user given (null: a new user), before MainActivity starts.
@RunWith(RobolectricTestRunner::class)
abstract class SensiaTest(private val userName: String? = "Ana", private val conditions: Set<String> = setOf("TDAH")) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val db: AppDatabase = AppDatabase.getDatabase(context)
    val preferences = UserPreferences(context)
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Blocks the test thread until storage is reset. It runs on IO because Room rejects
        // database access on the main thread by default.
        override fun before() = runBlocking(Dispatchers.IO) {
            db.clearAllTables()
            context.dataStore.edit { it.clear() }
            if (userName != null) {
                preferences.saveUserData(userName, conditions)
                // Marks onboarding as done so the app opens on its main screen, as
                // ReturningUserTest checks.
                preferences.saveOnboardingCompleted()
            }
        }
    }).around(rule)

    /**
     * Polls for up to 10 s for at least one node with the text. With substring set, a match on
     * part of a text counts.
     */
    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForGone(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Matches only nodes inside a dialog, so a "Guardar" elsewhere on screen is not picked.
     */
    fun inDialog(text: String, substring: Boolean = false) =
        rule.onNode(hasText(text, substring) and hasAnyAncestor(isDialog()))

    /**
     * Runs a suspend block to completion on the IO dispatcher and returns its value, for DAO and
     * DataStore calls made from tests.
     */
    fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
