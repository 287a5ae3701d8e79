package com.example.sensia

import androidx.compose.ui.graphics.vector.ImageVector

// Modelo de datos para los botones de navegación
data class BottomNavItem(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
