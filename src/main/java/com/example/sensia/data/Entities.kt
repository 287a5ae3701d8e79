package com.example.sensia.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A task with isToday false is listed as for later. The widget and the chat prompt take only tasks
 * for today that are not completed.
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val isCompleted: Boolean = false,
    val isToday: Boolean = true
)

@Entity(tableName = "emotion_logs")
data class EmotionLog(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val emotionEmoji: String,
    val label: String,
    val stressLevel: Float
)

@Entity(tableName = "subjects")
data class Subject(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String
)

/**
 * keyConcepts holds several concepts in one string, separated by '|'. The topic screen shows only
 * those that are not blank.
 */
@Entity(tableName = "study_topics")
data class StudyTopic(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val subjectId: Int,
    val title: String,
    val summary: String,
    val keyConcepts: String
)

@Entity(tableName = "class_schedules")
data class ClassSchedule(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val minutes: Int,
    val subject: String
)
