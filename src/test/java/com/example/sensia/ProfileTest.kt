/*
 * Profile screen tests using native graphics so real pixels can be read. The seeded user has two
 * conditions, which the screen shows joined by a comma. One test turns on dark mode, a larger text
 * size and turns off notifications, then checks the stored values, the redrawn background and the
 * name's height. The other feeds a picked image through a faked activity result and checks the
 * stored URI and the shown photo.
 */
package com.example.sensia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : SensiaTest(conditions = setOf("TDAH", "Dislexia")) {
    /**
     * Opens the Perfil tab and waits for the streak line, which reads 1 day for the freshly seeded
     * user.
     */
    private fun openProfile() {
        waitForText("Perfil")
        rule.onNodeWithText("Perfil").performClick()
        waitForText("🔥 Racha: 1 días")
    }

    /**
     * Draws the whole window into a bitmap and samples a pixel near the left edge, one third of
     * the way down, as the background colour.
     */
    private fun backgroundPixel(): Int {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Views must be drawn on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        return bitmap.getPixel(4, view.height / 3)
    }

    @Test
    fun profileShowsUserAndAppliesSettings() {
        openProfile()
        rule.onNodeWithText("TDAH, Dislexia").assertExists()
        // The name's height before the text size changes, compared at the end.
        val nameHeight = rule.onNodeWithText("Ana").fetchSemanticsNode().size.height
        // In the light scheme, the sampled red channel is above 0xC0.
        assertTrue(Color.red(backgroundPixel()) > 0xC0)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Notificaciones"))
        // Each setting is saved with the other two as they are stored.
        val settings = { io { Triple(preferences.textScale.first(), preferences.isDarkMode.first(), preferences.notificationsEnabled.first()) } }
        rule.onNodeWithText("Modo oscuro").performClick()
        // Text scale 1.0f and notifications on are the stored defaults; only dark mode has
        // changed.
        rule.waitUntil(5_000) { settings() == Triple(1.0f, true, true) }
        rule.onNodeWithText("Grande").performClick()
        // "Grande" stores a text scale of 1.2f.
        rule.waitUntil(5_000) { settings() == Triple(1.2f, true, true) }
        rule.onNodeWithText("Notificaciones").performClick()
        rule.waitUntil(5_000) { settings() == Triple(1.2f, true, false) }
        // Lets the recomposition with the dark scheme finish before the window is drawn.
        rule.waitForIdle()
        assertTrue(Color.red(backgroundPixel()) < 0x40)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Ana"))
        // The larger text scale makes the same name taller.
        assertTrue(rule.onNodeWithText("Ana").fetchSemanticsNode().size.height > nameHeight)
    }

    @Test
    fun pickedImageIsStoredAndShown() {
        openProfile()
        val file = File(context.cacheDir, "foto.png")
        // Writes a real 8×8 PNG so the picked file decodes as an image.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithContentDescription("Elegir foto de perfil").performClick()
        val activity = shadowOf(rule.activity)
        // Robolectric records the picker intent instead of launching it.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Delivers the result as if the user had picked the file, with its file URI as the data.
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        // The stored value is the URI string exactly as returned.
        rule.waitUntil(5_000) { io { preferences.profileImage.first() } == Uri.fromFile(file).toString() }
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Foto de perfil").fetchSemanticsNodes().isNotEmpty() }
        // Once the photo is shown, the node with the pick description no longer exists.
        rule.onNodeWithContentDescription("Elegir foto de perfil").assertDoesNotExist()
    }
}
