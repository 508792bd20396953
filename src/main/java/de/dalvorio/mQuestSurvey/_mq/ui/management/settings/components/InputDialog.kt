/*
 * Shows a Compose alert dialog that collects one line of text, which can be masked as a password,
 * with confirm and cancel buttons. The typed text lives in remembered state seeded from
 * initialValue. Both the confirm button and an Enter key release in the field run one shared
 * confirmation lambda. That lambda trims the text and checks it against allowEmpty, then either
 * passes it to onSave (and closes the dialog when closeOnSave is set) or raises a flag that shows
 * a red warning row above the field. Two private Boolean extension properties turn the secured
 * flag into the field's masking and keyboard settings.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme

@Composable
fun InputDialog(
    onDismissRequest: () -> Unit,
    onSave: (value: String) -> Unit,
    closeOnSave: Boolean = true,
    title: String,
    label: String? = null,
    initialValue: String,
    secured: Boolean = false,
    confirmationButtonText: String? = null,
    description: String? = null,
    contextualInfo: String? = null,
    allowEmpty: Boolean = true,
    ) {

    // Remembered without a key, so a new initialValue passed while the dialog stays composed does
    // not replace text the user has already typed.
    var value by remember { mutableStateOf(initialValue) }

    // Set only when a confirmation is rejected, and cleared again by a successful confirmation or
    // by cancel.
    var showEmptyValueWarning by remember { mutableStateOf(false) }

    // The lambda reads value and showEmptyValueWarning through state delegates when it runs, so it
    // sees the current text without them being keys. Example: with allowEmpty false and the text "
    // ", the trimmed text is empty, so the flag is set and onSave is not called.
    val onConfirmation = remember(allowEmpty, onSave, closeOnSave, onDismissRequest) {
        {
            // Emptiness is checked on the trimmed text, and onSave gets the trimmed text.
            if (allowEmpty || value.trim().isNotEmpty()) {
                showEmptyValueWarning = false
                onSave(value.trim())
                // onSave runs before the dismiss callback, so the caller receives the value before
                // it is told to close the dialog.
                if (closeOnSave) onDismissRequest()
            } else {
                showEmptyValueWarning = true
            }
        }
    }

    // Because usePlatformDefaultWidth is false, the fillMaxWidth(0.8f) modifier sets the width,
    // making the dialog 80% of the available width.
    AlertDialog(
        onDismissRequest = onDismissRequest,

        confirmButton = {
            Button(onClick = onConfirmation) {
                // When no button text is given, the localized OK label is used.
                Text(confirmationButtonText ?: I18NTexts.getI18NText("OK_COMMAND_LABEL"))
            }
        },

        modifier = Modifier.fillMaxWidth(0.8f),

        dismissButton = {
            Button(
                onClick = {
                    showEmptyValueWarning = false
                    onDismissRequest()
                },
            ) {
                Text(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"))
            }
        },

        title = {
            Text(title)
        },

        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The description is rendered only when it is non-null and non-empty.
                description?.let {
                    if (it.isNotEmpty()) {
                        Text(it, modifier = Modifier.padding(bottom = 8.dp))
                    }
                }
                // The contextual info is centered in the primary color between two 8dp spacers,
                // and is skipped when null or empty.
                contextualInfo?.let {
                    if (it.isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            it,
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.primary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                }

                // Typing in the field does not clear the warning; it stays until a later
                // confirmation succeeds or the user cancels.
                if (showEmptyValueWarning) {
                    Row(
                        modifier = Modifier.padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(Icons.Filled.Warning, "Warning", tint=Color.Red)
                        Spacer(Modifier.width(8.dp))
                        Text(I18NTexts.getI18NText("GENERIC_EMPTINESS_WARNING"), color = Color.Red)
                    }
                }

                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onKeyEvent {
                            // Only the release of Enter triggers confirmation, so one key press
                            // confirms once instead of firing on both press and release.
                            if (it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER &&
                                it.nativeKeyEvent.action == android.view.KeyEvent.ACTION_UP
                            ) {
                                onConfirmation()
                            }
                            // Returning false leaves the event unconsumed, so other handlers still
                            // receive it.
                            false
                        },
                    label = {
                        if (label != null) {
                            // The label slot is always passed; it renders nothing when label is
                            // null.
                            Text(label)
                        }
                    },
                    visualTransformation = secured.visualTransformation,
                    keyboardOptions = secured.keyboardOptions,
                    singleLine = true
                )
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * A secured field masks its characters with the password transformation, and a plain field shows
 * the text as typed.
 */
private val Boolean.visualTransformation: VisualTransformation
    get() = if (this) PasswordVisualTransformation() else VisualTransformation.None
/**
 * A secured field requests a password keyboard with a Done action, and a plain field uses the
 * default options.
 */
private val Boolean.keyboardOptions: KeyboardOptions
    get() = if (this) KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
    else KeyboardOptions.Default

@Preview
@Composable
fun InputDialogPreview() {
    MQuestTheme {
    }
}
