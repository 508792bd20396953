/*
 * Draws a full-screen loading placeholder: an icon, an indeterminate progress bar and a label
 * stacked in a column that is centred inside a box filling all available space. Callers may
 * replace the default cloud-download icon and loading text.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun IndeterminateIndicator(
    image: ImageVector = Icons.Outlined.CloudDownload,
    label: String = "Loading...",
    modifier: Modifier = Modifier
) {
    // The outer box always fills the parent and ignores the modifier parameter, so the column
    // stays centred whatever the caller passes.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
            // The caller's modifier is reused here with a fixed 36 dp size added, so it shapes
            // both the column and the icon.
            Icon(
                image,
                contentDescription = "Not selected",
                modifier = modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Padding applied after the width falls inside it, so the visible bar is 256 − 2×12 =
            // 232 dp wide; with no progress value given it animates indefinitely.
            LinearProgressIndicator(
                modifier = Modifier
                    .width(256.dp)
                    .padding(12.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.primary
            )
            Text(
                label,
                modifier = Modifier.padding(top = 10.dp)
            )
        }
    }
}
