/*
 * Provides the app's Material colour schemes and a wrapper that scales text by a stored
 * preference. SensiaTheme picks the dark or light scheme from its argument. DynamicSensiaTheme
 * reads textScale from UserPreferences and multiplies the current fontScale by it while keeping
 * density as it is, so only sp-based sizes grow.
 */
package com.example.sensia.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.example.sensia.UserPreferences

private val LightColors = lightColorScheme(
    primary = sensiaPrimary,
    secondary = sensiaSecondary,
    tertiary = sensiaTertiary,
    background = sensiaBackgroundLight,
    surface = Color.White,
    onBackground = sensiaTextPrimary,
    onSurface = sensiaTextPrimary,
    onSurfaceVariant = sensiaTextSecondary
)

/**
 * Keeps the brand secondary and tertiary colours and sets its own primary, surface and text
 * colours.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFB3A9F0),
    secondary = sensiaSecondary,
    tertiary = sensiaTertiary,
    background = Color(0xFF121218),
    surface = Color(0xFF1E1E26),
    onBackground = Color(0xFFECE6F0),
    onSurface = Color(0xFFECE6F0),
    onSurfaceVariant = Color(0xFFC4C0CC)
)

@Composable
fun SensiaTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}

// Applies the stored text size to every text of the app.
@Composable
fun DynamicSensiaTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // remember keeps one UserPreferences across recompositions instead of building a new one on
    // each pass.
    val preferences = remember { UserPreferences(context) }
    // Holds 1.0f until the stored flow emits, so the first frame draws unscaled text. With a
    // stored 1.2f and a system fontScale of 1.0, text is drawn at 1.2 times its size.
    val textScale = preferences.textScale.collectAsState(1.0f)
    val density = LocalDensity.current
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, density.fontScale * textScale.value),
        content = content
    )
}
