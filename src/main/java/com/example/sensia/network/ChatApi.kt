/*
 * Retrofit contract for the chat server: one POST to chat with the message as a JSON body,
 * answered by a success flag and the reply text.
 */
package com.example.sensia.network

import retrofit2.http.Body
import retrofit2.http.POST

data class ChatRequest(val message: String)

data class ChatResponse(val success: Boolean, val response: String)

interface ChatApi {
    @POST("chat")
    suspend fun getChatCompletion(@Body request: ChatRequest): ChatResponse
}
