package com.example.sensia.ui.theme

import androidx.compose.ui.graphics.Color

// The files import these colours under both spellings; the lower-case ones are the same values.
val SensiaPrimary = Color(0xFF6A5ACD)
val SensiaSecondary = Color(0xFF7BA0A8)
val SensiaTertiary = Color(0xFFE57373)

@get:JvmName("sensiaPrimary")
val sensiaPrimary = SensiaPrimary
@get:JvmName("sensiaSecondary")
val sensiaSecondary = SensiaSecondary
@get:JvmName("sensiaTertiary")
val sensiaTertiary = SensiaTertiary
val sensiaBackgroundLight = Color(0xFFF7F2FA)
val sensiaTextPrimary = Color(0xFF2E2E3A)
val sensiaTextSecondary = Color(0xFF5F6368)
