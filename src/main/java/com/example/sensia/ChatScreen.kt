/*
 * Shows the assistant chat as a full screen: a header with a back arrow, a scrolling list of
 * messages read from ChatViewModel, and an input row that sends text to it. The view model owns
 * the message list and the isLoading flag, and the screen only reads them. Their changes drive
 * both the list content and the scroll effect. While isLoading is true, a typing line follows the
 * messages and the send button is disabled. Replies from the assistant get copy and read-aloud
 * buttons.
 */
package com.example.sensia

import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.sensia.ui.theme.sensiaPrimary

@Composable
fun ChatScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The factory runs only when no ChatViewModel is stored yet for the current owner, so the
    // conversation survives recomposition. It receives the application context, so the view model
    // gets no reference to this activity through it.
    val viewModel = viewModel { ChatViewModel(context.applicationContext) }
    val clipboard = LocalClipboardManager.current
    var input by remember { mutableStateOf("") }
    // This may be null; the read-aloud button then does nothing, because the speak call below is
    // skipped on null.
    val speech = rememberSpeech()
    // System back closes the chat through the same callback as the header arrow, instead of the
    // default back handling.
    BackHandler(onBack = onBack)
    // The newest line (message or "escribiendo") is scrolled into view whenever one is added.
    val listState = rememberLazyListState()
    // The effect is keyed on both the count and the loading flag, so it reruns when a message
    // arrives and when the typing line appears or disappears.
    LaunchedEffect(viewModel.messages.size, viewModel.isLoading.value) {
        // While loading, the typing line sits at index messages.size, after every message;
        // otherwise the last message is at size - 1. With 4 messages and a pending reply it
        // scrolls to 4. Once the reply makes 5 messages and loading ends, it scrolls to 4 again,
        // which is now the reply.
        listState.animateScrollToItem(viewModel.messages.size - if (viewModel.isLoading.value) 0 else 1)
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding().imePadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsChatScreenKt.backIcon)
            Text("Claritze", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // User messages are right-aligned on the primary colour and the others left-aligned on
            // the surface colour, each bubble capped at 280dp wide.
            items(viewModel.messages) { message ->
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = if (message.isUser) Alignment.End else Alignment.Start) {
                    Text(
                        message.text,
                        modifier = Modifier
                            .widthIn(max = 280.dp)
                            .background(if (message.isUser) sensiaPrimary else MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                            .padding(12.dp),
                        color = if (message.isUser) Color.White else MaterialTheme.colorScheme.onSurface
                    )
                    if (!message.isUser) {
                        Row {
                            // Copies the plain message text to the system clipboard.
                            IconButton(onClick = { clipboard.setText(AnnotatedString(message.text)) }, content = ComposableSingletonsChatScreenKt.copyIcon)
                            // QUEUE_FLUSH drops whatever is being spoken or queued, so tapping
                            // another message switches straight to it.
                            IconButton(onClick = { speech?.speak(message.text, TextToSpeech.QUEUE_FLUSH, null, null) }, content = ComposableSingletonsChatScreenKt.listenIcon)
                        }
                    }
                }
            }
            // The typing line is a separate item after the messages, which is why the scroll index
            // above counts it.
            if (viewModel.isLoading.value) {
                item { Text("Claritze está escribiendo...", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        }
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = ComposableSingletonsChatScreenKt.messagePlaceholder
            )
            // The field is cleared right after the call, whatever the view model does with the
            // text. The button stays disabled until isLoading turns false, so it cannot send a
            // second message while a reply is pending.
            IconButton(
                onClick = {
                    viewModel.sendMessage(input)
                    input = ""
                },
                enabled = !viewModel.isLoading.value
            ) {
                Icon(Icons.Default.Send, "Enviar", tint = sensiaPrimary)
            }
        }
    }
}
