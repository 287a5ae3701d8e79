/*
 * Stores a user's profile, display settings, onboarding flag and daily-visit streak in one
 * preferences DataStore. Each value is read as a Flow that maps the store's latest snapshot to one
 * key, with a default when the key is absent, so collectors see every later write. Writes are
 * suspend functions that set their keys inside a single edit, so keys saved together appear
 * together.
 */
package com.example.sensia

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one store per process for the name "user_preferences", which every
 * UserPreferences instance shares.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

class UserPreferences(private val context: Context) {

    companion object {
        val USER_NAME_KEY = stringPreferencesKey("user_name")
        val NEURODIVERGENCES_KEY = stringSetPreferencesKey("neurodivergences")
        val PROFILE_IMAGE_URI = stringPreferencesKey("profile_image_uri")
        val TEXT_SCALE = floatPreferencesKey("text_scale")
        val DARK_MODE = booleanPreferencesKey("dark_mode")
        val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        val STREAK_COUNT = intPreferencesKey("streak_count")
        val LAST_ACCESS_DAY = longPreferencesKey("last_access_day")
        val ONBOARDING_COMPLETED_KEY = booleanPreferencesKey("onboarding_completed")
    }

    // Any read failure falls back to empty preferences
    val userName: Flow<String> = context.dataStore.data
        .catch { emit(emptyPreferences()) }
        .map { it[USER_NAME_KEY] ?: "" }

    // This flow and those below have no catch, so a read failure reaches their collectors rather
    // than a default.
    val neurodivergences: Flow<Set<String>> = context.dataStore.data
        .map { it[NEURODIVERGENCES_KEY] ?: emptySet() }

    val profileImage: Flow<String?> = context.dataStore.data
        .map { it[PROFILE_IMAGE_URI] }

    val textScale: Flow<Float> = context.dataStore.data
        .map { it[TEXT_SCALE] ?: 1.0f }

    val isDarkMode: Flow<Boolean> = context.dataStore.data
        .map { it[DARK_MODE] ?: false }

    // Notifications count as enabled until saveSettings stores false.
    val notificationsEnabled: Flow<Boolean> = context.dataStore.data
        .map { it[NOTIFICATIONS_ENABLED] ?: true }

    val streak: Flow<Int> = context.dataStore.data
        .map { it[STREAK_COUNT] ?: 0 }

    val onboardingCompleted: Flow<Boolean> = context.dataStore.data
        .map { it[ONBOARDING_COMPLETED_KEY] ?: false }

    // Both keys change in one transaction; an empty set is stored as given and replaces earlier
    // conditions.
    suspend fun saveUserData(name: String, conditions: Set<String>) {
        context.dataStore.edit {
            it[USER_NAME_KEY] = name
            it[NEURODIVERGENCES_KEY] = conditions
        }
    }

    suspend fun saveProfileImage(uri: String) {
        context.dataStore.edit {
            it[PROFILE_IMAGE_URI] = uri
        }
    }

    suspend fun saveSettings(textScale: Float, darkMode: Boolean, notifications: Boolean) {
        context.dataStore.edit {
            it[TEXT_SCALE] = textScale
            it[DARK_MODE] = darkMode
            it[NOTIFICATIONS_ENABLED] = notifications
        }
    }

    suspend fun saveOnboardingCompleted() {
        context.dataStore.edit { it[ONBOARDING_COMPLETED_KEY] = true }
    }

    // Integer division by 86,400,000 ms counts whole UTC days since the epoch, so the day turns
    // over at UTC midnight.
    suspend fun updateStreak() {
        // Days since the epoch
        val today = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
        // Reading and writing inside one edit makes the check and the update a single atomic step.
        context.dataStore.edit { prefs ->
            val lastDay = prefs[LAST_ACCESS_DAY] ?: 0L
            val currentStreak = prefs[STREAK_COUNT] ?: 0

            // A repeat call on the same day changes nothing.
            if (lastDay != today) {
                // For example, with lastDay 20000, today 20001 turns a streak of 5 into 6, while
                // today 20003 resets it to 1.
                if (lastDay == today - 1) {
                    prefs[STREAK_COUNT] = currentStreak + 1
                    prefs[LAST_ACCESS_DAY] = today
                } else {
                    // This also covers the first run, where the missing day reads as 0.
                    prefs[STREAK_COUNT] = 1
                    prefs[LAST_ACCESS_DAY] = today
                }
            }
        }
    }
}
