/*
 * Shows a modal alert with one button, an icon, a title and a message. Pressing the button runs
 * onConfirm and then onDismissRequest, so callers hide the dialog by clearing their own state in
 * onDismissRequest. A preview renders it with empty callbacks inside the app theme.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SecurityUpdateGood
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme

/**
 * Only the button calls onDismissRequest, so the caller must stop composing the dialog there or it
 * stays on screen.
 */
@Composable
fun ConfirmDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    heroIcon: ImageVector = Icons.Outlined.SecurityUpdateGood,
    title: String = "Information",
    buttonText: String = "OK",
) {
    // Outside taps still reach the empty dismiss lambda, so the dialog stays open, while back
    // presses are disabled through the dialog properties.
    AlertDialog(
        // The dialog is only closed through the confirm button.
        onDismissRequest = {},
        confirmButton = {
            Button(
                onClick = { onConfirm() ; onDismissRequest() },
            ) { Text(buttonText) }
        },
        modifier = modifier,
        dismissButton = null,
        icon = {
            Icon(
                heroIcon,
                contentDescription = "Dialog type",
                modifier = modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        },
        title = { Text(title) },
        text = { Text(text) },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = true
        ),
    )
}

@Preview
@Composable
internal fun ConfirmDialogPreview() {
    MQuestTheme {
        // Both callbacks are empty, so the previewed dialog never closes.
        ConfirmDialog(
            onDismissRequest = {},
            onConfirm = {},
            text = "Lorem ipsum"
        )
    }
}
