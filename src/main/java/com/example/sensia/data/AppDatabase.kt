/*
 * Declares the Room database over five entities with one DAO, and hands out a single shared
 * instance.
 */
package com.example.sensia.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Task::class, EmotionLog::class, Subject::class, StudyTopic::class, ClassSchedule::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database is built, and the second check inside
         * the lock stops two threads from building it twice.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "sensia_database")
                .build().also { INSTANCE = it }
        }
    }
}
