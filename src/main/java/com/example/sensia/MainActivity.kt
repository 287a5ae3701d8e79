package com.example.sensia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.example.sensia.ui.theme.DynamicSensiaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Instalar SplashScreen antes de super.onCreate
        installSplashScreen()
        // The splash screen must be installed before super.onCreate for it to take over the launch
        // theme.
        super.onCreate(savedInstanceState)

        // 🔹 FORZAR TU TEMA (Sensia)
        setTheme(R.style.Theme_Sensia)

        // Edge-to-edge is enabled before setContent so the Compose content is laid out behind the
        // system bars.
        enableEdgeToEdge()
        setContent {
            DynamicSensiaTheme {
                SensiaApp()
            }
        }
    }
}

// Registration, onboarding or the main screen, chosen from the stored preferences.
@Composable
fun SensiaApp() {
    ComposableSingletonsMainActivityKt.appContent()
}
