/*
 * Runs a chat with a remote completion endpoint, showing messages through a Compose state list and
 * sending the whole transcript as one text each turn. On creation it adds a greeting and launches
 * a coroutine that builds a context prompt from the stored name, conditions, today's unfinished
 * tasks and the last emotion log, then seeds the transcript with it. sendMessage shows the user's
 * text, waits for that coroutine, appends the turn, posts the transcript, records the reply or an
 * error, and clears the loading flag.
 */
package com.example.sensia

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.sensia.data.AppDatabase
import com.example.sensia.network.ChatRequest
import com.example.sensia.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class ChatViewModel(
    private val context: Context
) : ViewModel() {

    val messages = mutableStateListOf<ChatMessage>()

    private val db = AppDatabase.getDatabase(context)
    private val userPrefs = UserPreferences(context)

    /**
     * Sent in full as the request message on every turn; it grows with each turn and is never
     * trimmed here.
     */
    private val conversationHistory = StringBuilder()

    /**
     * Set true by each send and false when a request ends; with overlapping sends, the first to
     * finish clears it.
     */
    var isLoading: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Kept so sendMessage can join it before touching the transcript.
     */
    private val systemPrompt: Job

    init {
        messages.add(
            ChatMessage(
                text = "Hola, soy Claritze. ¿En qué te ayudo hoy?",
                isUser = false
            )
        )

        // Runs asynchronously; a message sent before it finishes waits for it in sendMessage.
        systemPrompt = viewModelScope.launch { prepareSystemPrompt() }
    }

    private suspend fun prepareSystemPrompt() {

        // A null stored name falls back to "Amigo".
        val name = userPrefs.userName.first() ?: "Amigo"
        val neurodivergences = userPrefs.neurodivergences.first()
        val conditions = neurodivergences.joinToString(", ")

        // Only the first emission is read, so the prompt is a snapshot taken once at creation.
        val tasksList = db.taskDao().getAllTasks().first()
            .filter { !it.isCompleted && it.isToday }

        val tasks = tasksList.joinToString(", ") { it.title }

        // With no value, the emotion line reads "Neutro".
        val lastLog = db.taskDao().getLastEmotion().firstOrNull()
        val emotion = if (lastLog != null)
            "${lastLog.label} (${lastLog.emotionEmoji})"
        else
            "Neutro"

        val systemContext = """
            Eres Claritze, una asistente IA empática y estructurada diseñada para la app 'Sensia'.
            Tu objetivo es ayudar a usuarios neurodivergentes (TDAH, Autismo, Dislexia) a organizarse y calmarse.
            
            INFORMACIÓN DEL USUARIO ACTUAL (CONTEXTO):
            - Nombre: $name
            - Condiciones: $conditions
            - Tareas pendientes para hoy: ${if (tasks.isNotBlank()) tasks else "Ninguna por ahora"}
            - Estado emocional reciente: $emotion
            
            REGLAS DE COMPORTAMIENTO:
            1. IMPORTANTE: Responde SIEMPRE en ESPAÑOL.
            2. Respuestas cortas, claras y sin bloques de texto gigantes.
            3. Usa listas o bullet points si hay más de 2 pasos.
            4. Si el usuario tiene TDAH, ayúdalo a dividir tareas grandes en pasos pequeños (Baby steps).
            5. Si el usuario tiene Dislexia, usa lenguaje sencillo y espaciado.
            6. Si el usuario parece estresado, sugiere primero una pausa de respiración.
            7. NUNCA menciones que tienes acceso a estos datos técnicos, úsalos para ser naturalmente útil.
            
            Historial de chat:
        """.trimIndent()

        // Cleared first so the context is always the start of the transcript.
        conversationHistory.clear()
        conversationHistory.append(systemContext).append("\n")
    }

    fun sendMessage(userText: String) {
        // Blank input is dropped without showing or sending anything.
        if (userText.isBlank()) return

        messages.add(ChatMessage(userText, true))
        isLoading.value = true

        viewModelScope.launch {
            // Returns at once if the prompt is ready; otherwise the user turn would land before
            // the context.
            systemPrompt.join()
            // The trailing "Claritze:" primes the reply slot, and the reply (or, on failure, just
            // the line end) is appended after it, keeping the transcript alternating.
            conversationHistory.append("Usuario: $userText\nClaritze:")
            try {
                // Example: sending "Hola" makes the transcript end "Historial de chat:\nUsuario:
                // Hola\nClaritze:", and a reply "Vale" then adds " Vale\n".
                val request = ChatRequest(message = conversationHistory.toString())
                val response = RetrofitClient.api.getChatCompletion(request)

                if (response.success) {
                    val responseText = response.response
                    messages.add(ChatMessage(responseText, false))
                    conversationHistory.append(" $responseText\n")
                } else {
                    // The failure text is shown only on screen, not added to the transcript.
                    messages.add(ChatMessage("La IA no pudo responder esta vez.", false))
                    conversationHistory.append("\n")
                }

            } catch (e: Exception) {
                messages.add(ChatMessage("Error de conexión: ${e.message}", false))
                conversationHistory.append("\n")
                e.printStackTrace()
            } finally {
                // Runs after success, failure and exceptions alike.
                isLoading.value = false
            }
        }
    }
}
