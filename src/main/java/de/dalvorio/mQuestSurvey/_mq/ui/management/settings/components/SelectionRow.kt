/*
 * Shows a settings row whose subtitle is the current option's displayValue and which, when tapped
 * while enabled, opens SelectionDialog starting from that option. The row holds no selection of
 * its own; the caller owns the value and learns of changes only through onSave.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
fun <T : Selectable> SelectionRow(
    title: String,
    options: List<T>,
    selected: T,
    enabled: Boolean = true,
    onSave: (T) -> Unit
) {
    // Only onDismissRequest resets this flag; onSave is handed to the dialog unchanged.
    var showDialog by remember { mutableStateOf(false) }

    // With enabled false, clickable ignores taps, so the dialog cannot be opened.
    BaseRow(
        modifier = Modifier.clickable(
        enabled = enabled,
        onClick = { showDialog = true }
    ),
        title = title,
        subtitle = selected.displayValue,
        enabled = enabled,
    )

    // Whenever showDialog is false, SelectionDialog leaves the composition and any state it
    // remembered is discarded.
    if (showDialog) {
        SelectionDialog(
            title = title,
            options = options,
            initialSelection = selected,
            onDismissRequest = { showDialog = false },
            onSave = onSave
        )
    }
}
