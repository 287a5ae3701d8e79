/*
 * Draws one tappable tile of an emotion picker in a lazy list. The instance holds every emoji,
 * label and intensity triple plus a selection callback, and calling it with an index shows that
 * entry's emoji above its label.
 */
package com.example.sensia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class EmotionItemContent(
    private val items: List<Triple<String, String, Float>>,
    private val onEmotionSelected: (String, String, Float) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the list's item count must
        // equal items.size.
        val (emoji, label, intensity) = items[index]
        // Clip comes before clickable so the press ripple stays inside the rounded corners; a tap
        // passes the entry's stored intensity on unchanged.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .clickable { onEmotionSelected(emoji, label, intensity) }
                .background(MaterialTheme.colorScheme.surface)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(emoji, fontSize = 32.sp)
            Text(label, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
