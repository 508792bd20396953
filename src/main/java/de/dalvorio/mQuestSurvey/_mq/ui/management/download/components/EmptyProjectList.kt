/*
 * Shows a centered placeholder for when the server has no projects to offer: a large gray icon, a
 * localized message and a button that calls the caller's refresh callback. The icon and button
 * label have defaults that callers can override, but the message always comes from the same
 * localized text key.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import de.dalvorio.mQuest.base.I18NTexts

@Composable
fun EmptyProjectList(
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    imageVector: ImageVector = Icons.Outlined.Cloud,
    refreshButtonText: String = I18NTexts.getI18NText("SUMMARY_MSG_REFRESH_BUTTON_LABEL")
) {
    // The caller's modifier is extended to fill the full width and height, so the vertical
    // centering applies to all the space the parent gives.
    Column(
        modifier = modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = "Empty cloud",
            modifier = Modifier.size(72.dp),
            tint = Color.Gray
        )
        Text(
            text = I18NTexts.getI18NText("CHOICE_DIALOG_NO_PROJECTS_ON_SERVER_MSG"),
            color = Color.Gray,
            modifier = Modifier.padding(4.dp),
        )
        // Clicking only calls onRefresh; any reloading or state change is left to the caller.
        Button(
            onClick = { onRefresh() },
            modifier = Modifier.padding(top = 48.dp)
        ) {
            Text(refreshButtonText)
        }
    }
}
