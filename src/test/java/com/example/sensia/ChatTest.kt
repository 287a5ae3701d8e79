/*
 * Robolectric tests of the chat screen and ChatViewModel against a real HTTP server in the same
 * JVM. The companion starts the server once, records the message of each request, and replies
 * through the replaceable answer function. Each test instance resets that shared state before it
 * runs. The tests check the reply shown, the copy and listen actions, the prompt's user context
 * and transcript, and how failed replies and blank input are handled.
 */
package com.example.sensia

import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.sensia.data.EmotionLog
import com.example.sensia.data.Task
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.net.InetSocketAddress

class ChatTest : SensiaTest() {
    companion object {
        // A local chat server for RetrofitClient, whose base URL is the sensia.chat.url setting.
        val requests = mutableListOf<String>()
        /**
         * Numbers each reply by requests.size after the current message has been added. The first
         * call therefore returns "Respuesta 1" and the second "Respuesta 2".
         */
        val numberedReply: (String) -> Pair<Int, String> = { 200 to """{"success":true,"response":"Respuesta ${requests.size}"}""" }
        /**
         * Tests swap this for failing replies, and init restores numberedReply.
         */
        var answer = numberedReply
        /**
         * Port 0 lets the OS pick a free port, and the actual port is read from address after
         * binding.
         */
        private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/chat") { exchange ->
                val body = exchange.requestBody.readBytes().decodeToString()
                // Parses the JSON body and keeps only its message field, which is what the tests
                // search.
                requests += com.google.gson.JsonParser.parseString(body).asJsonObject["message"].asString
                val (code, text) = answer(body)
                val bytes = text.toByteArray()
                // The declared length is the byte count, not the character count, so replies with
                // non-ASCII text are sent whole.
                exchange.sendResponseHeaders(code, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
            // This must be set before RetrofitClient is first touched, because that object reads
            // its base URL once when it initializes.
            System.setProperty("sensia.chat.url", "http://localhost:${address.port}/")
        }
    }

    init {
        server.address
        // Clears what earlier tests left in the shared companion state.
        requests.clear()
        answer = numberedReply
    }

    /**
     * Idles the main looper every 20 ms until done holds or 10 s pass, then fails if done still
     * does not hold. Robolectric runs main-looper tasks only when idled, so the loop keeps them
     * running while the HTTP reply arrives on another thread.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /**
     * Sends one message and returns only after isLoading is false again, so each call ends with
     * one finished request.
     */
    private fun ChatViewModel.send(text: String) {
        sendMessage(text)
        settle { !isLoading.value }
    }

    @Test
    fun chatFromHomeShowsTheReply() {
        waitForText("Chat IA")
        rule.onNodeWithText("Chat IA").performClick()
        waitForText("Hola, soy Claritze. ¿En qué te ayudo hoy?")
        rule.onNode(hasSetTextAction()).performTextInput("Estoy cansada")
        rule.onNodeWithContentDescription("Enviar").performClick()
        waitForText("Respuesta 1")
        // With empty tables, the prompt's task and emotion lines hold their placeholder texts.
        assertTrue(requests.single().contains("- Tareas pendientes para hoy: Ninguna por ahora\n- Estado emocional reciente: Neutro"))
        // onLast picks the button of the newest message, which is the reply, not the greeting or
        // the user's message.
        rule.onAllNodesWithContentDescription("Copiar").onLast().performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("Respuesta 1", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        rule.onAllNodesWithContentDescription("Escuchar").onLast().performClick()
        // Robolectric's TextToSpeech shadow records the spoken text instead of producing audio.
        assertEquals("Respuesta 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        rule.onNode(hasSetTextAction()).performTextInput("¿Y ahora?")
        rule.onNodeWithContentDescription("Enviar").performClick()
        waitForText("Respuesta 2")
        rule.onNodeWithText("Respuesta 2").assertIsDisplayed()
        rule.onNodeWithContentDescription("Volver").performClick()
        waitForText("Hola, Ana 👋")
    }

    @Test
    fun promptCarriesUserContextAndTheTranscript() {
        // Rows are written before the view model exists. Of the three tasks, only "Leer" is both
        // for today and not completed, so it is the only one the prompt lists.
        io {
            db.taskDao().insertTask(Task(title = "Leer", isToday = true))
            db.taskDao().insertTask(Task(title = "Hecha", isCompleted = true))
            db.taskDao().insertTask(Task(title = "Mañana", isToday = false))
            db.taskDao().insertEmotion(EmotionLog(emotionEmoji = "😌", label = "Calma", stressLevel = 0.2f))
        }
        // Sent at once, before the system prompt is built.
        val vm = ChatViewModel(context)
        vm.send("hola")
        val first = requests.single()
        listOf("- Nombre: Ana\n", "- Condiciones: TDAH\n", "- Tareas pendientes para hoy: Leer\n", "- Estado emocional reciente: Calma (😌)\n")
            .forEach { assertTrue(it, first.contains(it)) }
        // The prompt ends with the transcript and an open "Claritze:" turn for the model to
        // continue.
        assertTrue(first.endsWith("Historial de chat:\nUsuario: hola\nClaritze:"))
        assertEquals("Respuesta 1", vm.messages.last().text)
        vm.send("gracias")
        // The second prompt is the first one with " Respuesta 1" appended after the open turn,
        // followed by the new user line and a new open turn.
        assertEquals(first + " Respuesta 1\nUsuario: gracias\nClaritze:", requests.last())
    }

    @Test
    fun failedRepliesAndBlankMessages() {
        val vm = ChatViewModel(context)
        // A blank message adds nothing and sends nothing. The list keeps its single starting
        // message, and the final request count of 3 confirms no request went out.
        vm.send("   ")
        assertEquals(1, vm.messages.size)
        // A reply with success false is shown as a fixed message, and loading still ends.
        answer = { 200 to """{"success":false,"response":""}""" }
        vm.send("hola")
        assertEquals("La IA no pudo responder esta vez.", vm.messages.last().text)
        assertFalse(vm.isLoading.value)
        // An HTTP 500 makes the Retrofit call throw. The error shows the connection-error prefix
        // followed by more text.
        answer = { 500 to "" }
        vm.send("hola")
        assertTrue(vm.messages.last().text.startsWith("Error de conexión: "))
        assertFalse(vm.isLoading.value)
        answer = numberedReply
        vm.send("otra")
        // Failed turns stay in the transcript with no answer: both "hola" turns appear with
        // nothing after "Claritze:".
        assertTrue(requests.last().endsWith("Usuario: hola\nClaritze:\nUsuario: hola\nClaritze:\nUsuario: otra\nClaritze:"))
        // Only three requests were made, because the blank message was never sent.
        assertEquals(3, requests.size)
    }
}
