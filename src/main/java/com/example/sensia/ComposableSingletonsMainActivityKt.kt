/*
 * Builds the app's root composable, which reads dark mode, the user name and the onboarding flag
 * from UserPreferences and shows one screen. The user name is checked first: null shows an empty
 * background box, and blank shows registration. Otherwise the onboarding flag chooses between
 * onboarding and the main screen.
 */
package com.example.sensia

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.sensia.ui.theme.SensiaTheme
import kotlinx.coroutines.launch

internal object ComposableSingletonsMainActivityKt {

    internal val appContent: @Composable () -> Unit = {
        val context = LocalContext.current
        val preferences = remember { UserPreferences(context) }
        val coroutineScope = rememberCoroutineScope()
        val isDarkModeState = preferences.isDarkMode.collectAsState(isSystemInDarkTheme())
        val userNameState = preferences.userName.collectAsState(null)
        val onboardingCompletedState = preferences.onboardingCompleted.collectAsState(false)
        SensiaTheme(isDarkModeState.value) {
            // The Unit key runs the streak update once when this enters composition, not on each
            // recomposition.
            LaunchedEffect(Unit) {
                preferences.updateStreak()
            }
            val currentUser = userNameState.value
            if (currentUser == null) {
                // Placeholder while the stored user name is still loading
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                )
            } else if (currentUser.isBlank()) {
                RegistrationScreen { }
            } else if (!onboardingCompletedState.value) {
                OnboardingScreen {
                    // Saving suspends, so it is launched in the remembered scope. Once the flag's
                    // flow emits true, recomposition shows MainAppScreen.
                    coroutineScope.launch {
                        preferences.saveOnboardingCompleted()
                    }
                }
            } else {
                MainAppScreen(currentUser)
            }
        }
    }
}
