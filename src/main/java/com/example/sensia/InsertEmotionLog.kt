/*
 * Saves a picked emotion as a log row through the task DAO, stamped with the current epoch
 * milliseconds; intensity is stored as stressLevel.
 */
package com.example.sensia

import com.example.sensia.data.AppDatabase
import com.example.sensia.data.EmotionLog

suspend fun insertEmotionLog(db: AppDatabase, emoji: String, label: String, intensity: Float) {
    db.taskDao().insertEmotion(
        EmotionLog(
            timestamp = System.currentTimeMillis(),
            emotionEmoji = emoji,
            label = label,
            stressLevel = intensity
        )
    )
}
