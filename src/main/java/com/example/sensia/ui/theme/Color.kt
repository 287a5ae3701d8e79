/*
 * Brand colours used by the light scheme in Theme.kt. The dark scheme reuses only the secondary
 * and tertiary ones.
 */
package com.example.sensia.ui.theme

import androidx.compose.ui.graphics.Color

val sensiaPrimary = Color(0xFF6A5ACD)
val sensiaSecondary = Color(0xFF7BA0A8)
val sensiaTertiary = Color(0xFFE57373)
val sensiaBackgroundLight = Color(0xFFF7F2FA)
val sensiaTextPrimary = Color(0xFF2E2E3A)
val sensiaTextSecondary = Color(0xFF5F6368)
