/*
 * Shows a settings row with a title and the current value as subtitle, and opens an edit dialog
 * when the row is tapped. The only state is the local showDialog flag: a tap sets it, and the
 * dialog's dismiss callback clears it. The dialog gets the raw value and the masked flag, and
 * passes saved text straight to the caller's onSave. Two previews render the enabled and disabled
 * states.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun InputRow (
    title: String,
    value: String,
    enabled: Boolean = true,
    masked: Boolean = false,
    onSave: (String) -> Unit,
) {
    // The flag is remembered so that it survives recomposition, and it starts false so the dialog
    // is closed on first display.
    var showDialog by remember { mutableStateOf(false) }
    // Masked values are never shown in the row itself
    val displayValue = if (masked) "*****" else value
    // When enabled is false the click handler is inactive, so the dialog can never open; BaseRow
    // receives the same flag.
    val modifier =  Modifier.clickable(enabled) { showDialog = true }

    BaseRow(
        modifier = modifier,
        title = title,
        subtitle = displayValue,
        enabled = enabled
    )

    if (showDialog) {
        // The dialog receives the raw value, not displayValue; onSave does not reset showDialog;
        // InputDialog closes itself through onDismissRequest after saving.
        InputDialog(
            onDismissRequest = { showDialog = false },
            onSave = onSave,
            title = title,
            initialValue = value,
            secured = masked
        )
    }
}

@Preview(name = "InputRow Enabled", showBackground = true)
@Composable
private fun InputRowPreviewEnabled() {
    InputRow(
        title = "Title",
        value = "Value",
        onSave = {}
    )
}

@Preview(name = "InputRow Disabled", showBackground = true)
@Composable
private fun InputRowPreviewDisabled() {
    InputRow(
        title = "Title",
        value = "Value",
        enabled = false,
        onSave = {}
    )
}
