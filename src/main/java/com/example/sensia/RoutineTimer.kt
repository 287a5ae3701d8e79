/*
 * Countdown that ticks each second and copies the remaining time into shared state. When it
 * finishes, it marks itself stopped, resets to the selected duration and plays an end sound.
 */
package com.example.sensia

import android.content.Context
import android.os.CountDownTimer

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class RoutineTimer(
    private val timeLeftInMillis: MutableLongState,
    private val context: Context,
    private val timerRunning: MutableState<Boolean>,
    private val selectedDuration: MutableIntState,
    millis: Long
) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        timeLeftInMillis.longValue = millisUntilFinished
    }

    override fun onFinish() {
        timerRunning.value = false
        // Reset the countdown to the full selected duration (minutes)
        timeLeftInMillis.longValue = selectedDuration.intValue * 60 * 1000L
        playSoftSound(context, R.raw.pomodoro_end)
    }
}
