/*
 * Supplies fixed composable lambdas that a profile screen's list can place as items: vertical
 * spacers and a privacy section. The spacers and the section run in LazyItemScope. The card body
 * runs in ColumnScope because it is passed as a Card's content. privacySection reads
 * privacyCardContent each time it runs, so any change to the card body shows up wherever the
 * section is placed.
 */
package com.example.sensia

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sensia.ui.theme.sensiaSecondary

internal object ComposableSingletonsProfileScreenKt {
  /**
   * topSpacer, settingsSpacer and privacySpacer are separate lambdas of the same 32 dp height, so
   * changing one leaves the other two unchanged.
   */
  val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
      }

  val settingsSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
      }

  val privacySpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
      }

  /**
   * Pads 16 dp on all sides and centers the icon and the text vertically, with a 16 dp spacer
   * keeping them apart.
   */
  val privacyCardContent: @Composable ColumnScope.() -> Unit = {
        Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
              // A null content description marks the lock as decorative, so accessibility services
              // read only the text beside it.
              Icon(imageVector = Icons.Outlined.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier)
              Spacer(modifier = Modifier.width(16.dp))
              Text("Tus datos se guardan localmente en este dispositivo.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
      }

  /**
   * The card fills the width, rounds its corners by 16 dp and tints its container with
   * sensiaSecondary at 10% alpha.
   */
  val privacySection: @Composable LazyItemScope.() -> Unit = {
        ProfileSectionTitle("\uD83D\uDD12 Privacidad")
        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = sensiaSecondary.copy(alpha = 0.1f)), content = privacyCardContent)
      }

  /**
   * At 80 dp this closing gap is two and a half times the 32 dp spacers above it.
   */
  val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(80.dp))
      }
}
