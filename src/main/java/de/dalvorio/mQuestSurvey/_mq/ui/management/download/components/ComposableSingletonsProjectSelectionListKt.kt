/*
 * Holds the title text and the refresh and download icons for the project selection screen as
 * composable lambdas. Each lambda is created once, when the object initializes, and every
 * reference reuses that same instance.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.dalvorio.mQuest.base.I18NTexts

internal object ComposableSingletonsProjectSelectionListKt {
    /// - Start: Project Selection List Screen
    val title: @Composable () -> Unit = {
        Text(I18NTexts.getI18NText("CHOICE_DIALOG_DOWNLOAD_PROJECTS_TITLE"), color = Color.Black)
    }
    /**
     * Refresh is tinted with the theme's primary color, while the download icon keeps the default
     * tint.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            tint = MaterialTheme.colorScheme.primary)
    }
    val downloadIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Download, contentDescription = "Download")
    }
    /// - End: Project Selection List Screen
}
