/*
 * Shows a modal Material 3 dialog that asks the user to confirm or cancel, with an optional
 * highlighted line under the message. OK calls onConfirmRequest, while the cancel button, a tap
 * outside and back all call onDismissRequest. The dialog does not hide itself, so the caller must
 * stop composing it in both callbacks.
 */
package de.dalvorio.mQuestSurvey.ui.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun ConfirmationDialog(
    onDismissRequest: () -> Unit,
    onConfirmRequest: () -> Unit,
    title: String,
    message: String,
    contextualInfo: String? = null
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = onConfirmRequest,
            ) {
                Text(text = "OK")
            }
        },
        dismissButton = {
            Button(
                onClick = onDismissRequest,
            ) {
                // The cancel button reuses onDismissRequest, so the caller cannot tell a cancel
                // tap from a tap outside the dialog.
                Text(text = "Abbrechen")
            }
        },
        title = {
            Text(text = title)
        },
        text = {
            Column() {
                Text(text = message)
                // Both null and empty contextualInfo skip this block, so passing "" shows only the
                // message with no extra spacing.
                if (contextualInfo != null && contextualInfo.isNotEmpty()) {
                    // The 8 dp spacers above and below keep the centred info line apart from the
                    // message and the buttons.
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = contextualInfo,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    )
}
