/*
 * Effect disposal that cancels the timer currently held in the shared state.
 */
package com.example.sensia

import android.os.CountDownTimer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class CountDownTimerDisposable(private val countDownTimer: MutableState<CountDownTimer?>) :
    DisposableEffectResult {
    override fun dispose() {
        // Does nothing when the state holds null.
        countDownTimer.value?.cancel()
    }
}
