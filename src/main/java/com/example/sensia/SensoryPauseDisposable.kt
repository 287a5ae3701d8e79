package com.example.sensia

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState

/**
 * Because of this reset, a dialog that is shown again always starts at step 0, not where it was
 * left.
 */
private class SensoryPauseDisposable(
    private val currentStep: MutableIntState
) : DisposableEffectResult {
    // Resets the pause step when the dialog leaves composition
    override fun dispose() {
        currentStep.intValue = 0
    }
}
