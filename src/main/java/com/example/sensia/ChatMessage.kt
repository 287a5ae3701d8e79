/*
 * Chat message data, with the sender flagged by the isUser boolean.
 */
package com.example.sensia

data class ChatMessage(val text: String, val isUser: Boolean)
