/*
 * Shows the profile tab: a tappable avatar, the user's name, recorded conditions and streak, then
 * settings for text size, dark mode and notifications. Every value is read from UserPreferences
 * flows collected into state, and every change is written back through UserPreferences in a
 * coroutine. The screen keeps no copy of its own and shows whatever the flows emit next. A picked
 * image is stored as a URI string and decoded back into a bitmap whenever that string changes.
 */
package com.example.sensia

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sensia.ui.theme.sensiaPrimary
import com.example.sensia.ui.theme.sensiaSecondary
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(userName: String) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val preferences = remember { UserPreferences(context) }
    // Defaults such as an empty set, streak 0, scale 1.0 and notifications on are shown only until
    // each flow first emits.
    val conditions by preferences.neurodivergences.collectAsState(emptySet())
    val streak by preferences.streak.collectAsState(0)
    val profileImage by preferences.profileImage.collectAsState(null)
    val textScale by preferences.textScale.collectAsState(1.0f)
    val darkMode by preferences.isDarkMode.collectAsState(false)
    val notifications by preferences.notificationsEnabled.collectAsState(true)
    // GetContent hands back null when the user cancels the picker, so nothing is saved in that
    // case.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) coroutineScope.launch { preferences.saveProfileImage(uri.toString()) }
    }
    // A picture that can no longer be read leaves the placeholder.
    val picture = remember(profileImage) {
        // Keyed on the stored URI string, so decoding reruns only when the string changes. A
        // missing stream or any thrown exception turns into null.
        profileImage?.let { uri ->
            runCatching { context.contentResolver.openInputStream(Uri.parse(uri))?.use(BitmapFactory::decodeStream) }.getOrNull()
        }
    }
    // All three settings are saved together, so each control passes its own new value plus the
    // other two current ones. For example, the dark-mode switch sends textScale, the new flag and
    // notifications.
    val save = { scale: Float, dark: Boolean, notify: Boolean ->
        coroutineScope.launch { preferences.saveSettings(scale, dark, notify) }
    }

    LazyColumn(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(horizontal = 20.dp)) {
        item(content = ComposableSingletonsProfileScreenKt.topSpacer)
        item {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // A 96dp circle that opens the picker filtered to image MIME types. It shows the
                // decoded picture cropped to fill, or the add-photo icon when there is none.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape)
                        .background(sensiaSecondary.copy(alpha = 0.2f))
                        .clickable { pickImage.launch("image/*") },
                    contentAlignment = Alignment.Center
                ) {
                    if (picture != null) {
                        Image(picture.asImageBitmap(), "Foto de perfil", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Icon(Icons.Default.AddAPhoto, "Elegir foto de perfil", tint = sensiaPrimary)
                    }
                }
                Text(userName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                // Conditions are joined in the set's iteration order, so two entries show as
                // "first, second".
                Text(
                    if (conditions.isEmpty()) "Sin condiciones registradas" else conditions.joinToString(", "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text("🔥 Racha: $streak días", color = sensiaPrimary, fontWeight = FontWeight.Medium)
            }
        }
        item(content = ComposableSingletonsProfileScreenKt.settingsSpacer)
        item {
            ProfileSectionTitle("⚙️ Configuración")
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Tamaño del texto", color = MaterialTheme.colorScheme.onSurface)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A chip is selected only when it equals the stored scale exactly, so a
                        // stored value other than 1.0, 1.2 or 1.4 leaves every chip unselected.
                        listOf("Normal" to 1.0f, "Grande" to 1.2f, "Muy grande" to 1.4f).forEach { (label, scale) ->
                            FilterChip(selected = textScale == scale, onClick = { save(scale, darkMode, notifications) }, label = { Text(label, fontSize = 12.sp) })
                        }
                    }
                    SettingRow("Modo oscuro", darkMode) { save(textScale, it, notifications) }
                    SettingRow("Notificaciones", notifications) { save(textScale, darkMode, it) }
                }
            }
        }
        item(content = ComposableSingletonsProfileScreenKt.privacySpacer)
        item(content = ComposableSingletonsProfileScreenKt.privacySection)
        item(content = ComposableSingletonsProfileScreenKt.bottomSpacer)
    }
}

/**
 * The whole row is the toggle target with the Switch role. The Switch gets a null callback, so the
 * row handles each tap once and the switch only mirrors checked.
 */
@Composable
private fun SettingRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onChange).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * Section heading in the same 18sp bold style as the headers on the home screen.
 */
@Composable
fun ProfileSectionTitle(title: String) {
    Text(
        title,
        modifier = Modifier.padding(bottom = 8.dp),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
