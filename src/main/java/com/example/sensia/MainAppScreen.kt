/*
 * Hosts the app's four bottom-bar tabs and switches to the full-screen chat when the home tab asks
 * for it. The selected tab index and the chat flag are both saved across configuration changes.
 * The chat replaces the whole scaffold, bottom bar included, until its back action clears the
 * flag.
 */
package com.example.sensia

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * The order here sets the bar order and the indices stored in selectedIndex. The titles are also
 * what the content switch below matches on.
 */
private val bottomNavItems = listOf(
    BottomNavItem("Inicio", Icons.Filled.Home, Icons.Outlined.Home),
    BottomNavItem("Estudio", Icons.Filled.MenuBook, Icons.Outlined.MenuBook),
    BottomNavItem("Bienestar", Icons.Filled.Spa, Icons.Outlined.Spa),
    BottomNavItem("Perfil", Icons.Filled.Person, Icons.Outlined.Person)
)

@Composable
fun MainAppScreen(userName: String) {
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }
    var showChat by rememberSaveable { mutableStateOf(false) }
    // Returning early skips the Scaffold, so no bottom bar is drawn while chatting. Leaving the
    // chat shows the tab that was selected before.
    if (showChat) {
        ChatScreen(onBack = { showChat = false })
        return
    }
    Scaffold(
        bottomBar = {
            NavigationBar {
                bottomNavItems.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = selectedIndex == index,
                        onClick = { selectedIndex = index },
                        icon = { Icon(if (selectedIndex == index) item.selectedIcon else item.unselectedIcon, contentDescription = null) },
                        label = { Text(item.title) }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Tabs are picked by title string, so a title changed in bottomNavItems but not in
            // these branches would render an empty tab.
            when (bottomNavItems[selectedIndex].title) {
                "Inicio" -> HomeScreen(userName, onOpenChat = { showChat = true })
                "Estudio" -> StudyScreen()
                "Bienestar" -> WellnessScreen()
                "Perfil" -> ProfileScreen(userName)
            }
        }
    }
}
