/*
 * Shows InputDialog with fixed strings and callbacks that do nothing on dismiss or save.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.runtime.Composable

@Composable
fun InputDialogPreview() {
    InputDialog(onDismissRequest = {}, onSave = {}, title = "Title", label = "Label", initialValue = "Value")
}
