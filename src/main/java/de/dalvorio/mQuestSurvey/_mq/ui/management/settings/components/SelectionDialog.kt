/*
 * Shows a generic single-choice dialog over a list of Selectable options and reports the chosen
 * one through a callback. The dialog keeps its own pending selection, initialised from
 * initialSelection, and each row writes to it when tapped. Save passes that pending value to
 * onSave and then closes the dialog through onDismissRequest unless dismissOnSave is false.
 * Cancel, back and outside taps only call onDismissRequest, so the pending choice is dropped.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun <T : Selectable> SelectionDialog(
    onDismissRequest: () -> Unit,
    onSave: (T) -> Unit,
    dismissOnSave: Boolean = true,
    title: String,
    options: List<T>,
    initialSelection: T,
) {
    // Remembered without a key, so a new initialSelection passed while the dialog stays in
    // composition does not reset the pending choice.
    var selection: T by remember { mutableStateOf(initialSelection) }

    // Back presses and outside taps route here, so they close the dialog without calling onSave.
    AlertDialog(
        onDismissRequest = {
            onDismissRequest()
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(selection)
                    if (dismissOnSave) {
                        // onSave has already run with the pending value, so the caller sees the
                        // new choice before the dismiss request arrives.
                        onDismissRequest()
                    }
                },
            ) {
                Text("Save")
            }
        },
        dismissButton = {
            Button(
                onClick = {
                    onDismissRequest()
                },
            ) {
                Text("Cancel")
            }
        },
        title = {
            Text(title)
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A row shows as checked only when its option equals the pending selection by ==.
                // Its handler ignores the Boolean and always selects that option, so tapping a
                // checked row keeps it selected and one choice always stays set.
                options.forEach { option ->
                    Item(
                        text = option.displayValue,
                        checked = option == selection,
                        onCheckedChange = { selection = option },
                    )
                }
            }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Item(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Making the whole row toggleable lets a tap on the label select the option. Padding comes
    // after toggleable, so the touch area includes the vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            ).padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
        )
        // The row is already the touch target, so the checkbox is not padded to the minimum
        // interactive size. Its own onCheckedChange still selects the option when the box itself
        // is tapped.
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
            )
        }
    }
}

/**
 * dismissOnSave is false here, so pressing Save in the preview leaves the dialog open.
 */
@Preview(showBackground = true)
@Composable
internal fun SelectionDialogPreview() {
    SelectionDialog(
        onDismissRequest = {},
        onSave = {},
        dismissOnSave = false,
        title = "Title",
        options = listOf(
            object : Selectable {
                override val displayValue: String = "A"
            },
            object : Selectable {
                override val displayValue: String = "B"
            },
        ),
        initialSelection = object : Selectable {
            override val displayValue: String = "A"
        },
    )
}
