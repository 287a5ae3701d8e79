/*
 * One DAO serves all five tables. Writes are suspend insert, update and delete calls. Screens read
 * Flow queries, which emit again whenever their table changes. The widget reads a single one-shot
 * suspend query. Every list is ordered by id, which is insertion order.
 */
package com.example.sensia.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Insert
    suspend fun insertTask(task: Task)

    @Update
    suspend fun updateTask(task: Task)

    @Delete
    suspend fun deleteTask(task: Task)

    @Query("SELECT * FROM tasks ORDER BY id")
    fun getAllTasks(): Flow<List<Task>>

    /**
     * Returns only tasks that are for today and not completed. The flags are compared with 1 and 0
     * because Room stores Boolean as INTEGER. WidgetTest inserts four tasks and expects only
     * "Leer" and "Estudiar" back.
     */
    @Query("SELECT * FROM tasks WHERE isToday = 1 AND isCompleted = 0 ORDER BY id")
    suspend fun getTasksForWidget(): List<Task>

    @Insert
    suspend fun insertEmotion(log: EmotionLog)

    /**
     * Returns the newest log by timestamp, and id breaks a tie when two logs share a millisecond.
     * Emits null while the table is empty.
     */
    @Query("SELECT * FROM emotion_logs ORDER BY timestamp DESC, id DESC LIMIT 1")
    fun getLastEmotion(): Flow<EmotionLog?>

    @Insert
    suspend fun insertSubject(subject: Subject)

    @Query("SELECT * FROM subjects ORDER BY id")
    fun getAllSubjects(): Flow<List<Subject>>

    @Insert
    suspend fun insertTopic(topic: StudyTopic)

    /**
     * Emits an empty list, not an error, for a subject id that has no topics.
     */
    @Query("SELECT * FROM study_topics WHERE subjectId = :subjectId ORDER BY id")
    fun getTopicsForSubject(subjectId: Int): Flow<List<StudyTopic>>

    @Insert
    suspend fun insertClass(schedule: ClassSchedule)

    @Delete
    suspend fun deleteClass(schedule: ClassSchedule)

    @Query("SELECT * FROM class_schedules ORDER BY id")
    fun getAllClasses(): Flow<List<ClassSchedule>>
}
