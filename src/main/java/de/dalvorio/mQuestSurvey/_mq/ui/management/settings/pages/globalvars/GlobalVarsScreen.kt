/*
 * Shows the global variables held in the view model's state as two lists, read-only system entries
 * and editable custom entries, and drives the dialogs that add, edit and delete custom ones. Four
 * local boolean flags decide which dialog is composed below the Scaffold. The shared variableKey
 * and variableValue carry the chosen or typed key from a row or first dialog page into the next
 * dialog, and they are cleared on every dismiss and after every save or confirm. Adding takes two
 * pages: the key first, then the value. Edit and delete report a false result from the view model
 * with a toast.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars

import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.BaseRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.BaseRowWithMenu
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputDialog
import de.dalvorio.mQuestSurvey.ui.theme.PrimaryColor
import de.dalvorio.mQuestSurvey.ui.widgets.ConfirmationDialog

@Composable
fun GlobalVarsScreen(viewModel: GlobalVarsViewModel) {
    // collectAsState recomposes the screen whenever the view model emits a new state, so both
    // lists show the result of an add, edit or delete without any extra refresh call.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Builds a long-duration toast with the composition's context; it is used only when an edit or
    // delete returns false.
    val toast: (content: String) -> Unit =
        { content: String -> Toast.makeText(context, content, Toast.LENGTH_LONG).show() }

    // Each flag, while true, composes its dialog after the Scaffold; the dialogs themselves clear
    // their flag on dismiss or save.
    var showAddGlobalVariableDialogFirstPage by remember { mutableStateOf(false) }
    var showAddGlobalVariableDialogSecondPage by remember { mutableStateOf(false) }
    var showEditGlobalVariableDialog by remember { mutableStateOf(false) }
    var showDeleteGlobalVariableDialog by remember { mutableStateOf(false) }

    // Holds the key the open dialog acts on: a row callback stores it before opening edit or
    // delete, and the first add page stores the typed key for the second page.
    var variableKey by remember { mutableStateOf("") }
    var variableValue by remember { mutableStateOf("") }

    // Clearing both values after each dialog keeps a stale key from leaking into the next dialog,
    // such as the edit dialog's prefilled value.
    val resetVariables: () -> Unit = {
        variableKey = ""
        variableValue = ""
    }

    Scaffold(
        topBar = ComposableSingletonsGlobalVarsScreen.topBar,
        floatingActionButton = {
            FloatingActionButton(
                shape = CircleShape,
                onClick = { showAddGlobalVariableDialogFirstPage = true },
                containerColor = PrimaryColor,
                content = ComposableSingletonsGlobalVarsScreen.addButtonIcon
            )
        },
        content = { padding ->
            LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .padding(top = 12.dp)
            ) {
                // The system header is always added, even when there are no system variables.
                item(content = ComposableSingletonsGlobalVarsScreen.systemSectionHeader)
                // Keys and entries are read at the same index, so title and subtitle match only
                // because both views iterate the map in the same order; for a map {A=1, B=2},
                // index 1 gives title B and subtitle 2. elementAt walks the collection, so each
                // row costs time linear in its index.
                items(uiState.systemVariables.size) {
                    BaseRow(
                        title = uiState.systemVariables.keys.elementAt(it),
                        subtitle = uiState.systemVariables.entries.elementAt(it).value,
                    )
                }

                // The custom section, header included, appears only when at least one custom
                // variable exists.
                if (uiState.customVariables.isNotEmpty()) {
                    item(content = ComposableSingletonsGlobalVarsScreen.customSectionHeader)
                    items(uiState.customVariables.size) {
                        // Row click and the edit button both open the edit dialog; the delete
                        // button opens the confirmation. Each stores the string the row passes
                        // back as the current key.
                        BaseRowWithMenu(
                            title = uiState.customVariables.keys.elementAt(it),
                            description = uiState.customVariables.entries.elementAt(it).value,
                            onRowClick = { text ->
                                variableKey = text
                                showEditGlobalVariableDialog = true
                            },
                            onDeleteButtonClick = { text ->
                                variableKey = text
                                showDeleteGlobalVariableDialog = true
                            },
                            onEditButtonClick = { text ->
                                variableKey = text
                                showEditGlobalVariableDialog = true
                            }
                        )
                    }
                }
            }
        }
    )

    // closeOnSave is false, so closing is left to these flags: saving the first page keeps the
    // typed key and switches straight to the second page, while dismissing drops it.
    if (showAddGlobalVariableDialogFirstPage) {
        InputDialog(
            onDismissRequest = {
                showAddGlobalVariableDialogFirstPage = false
                resetVariables()
            },
            closeOnSave = false,
            onSave = { key ->
                variableKey = key
                showAddGlobalVariableDialogFirstPage = false
                showAddGlobalVariableDialogSecondPage = true
            },
            secured = false,
            title = i18n("ADD_COMMAND_LABEL"),
            description = i18n("SETTINGS_GLOBAL_VARIABLES_DIALOGUE_DESC_ADD_FIRST_PAGE"),
            label = i18n("TEXT_INPUT_PLACEHOLDER"),
            initialValue = "",
            confirmationButtonText = i18n("APPLICATION_COMMAND_NEXT_LABEL"),
        )
    }

    // The key from the first page is shown as contextual info, and saving passes it together with
    // the typed value to addGlobalVariable before both are cleared.
    if (showAddGlobalVariableDialogSecondPage) {
        InputDialog(
            onDismissRequest = {
                showAddGlobalVariableDialogSecondPage = false
                resetVariables()
            },
            closeOnSave = false,
            onSave = { value ->
                variableValue = value
                viewModel.addGlobalVariable(context, variableKey, variableValue)
                showAddGlobalVariableDialogSecondPage = false
                resetVariables()
            },
            secured = false,
            title = i18n("ADD_COMMAND_LABEL"),
            description = i18n("SETTINGS_GLOBAL_VARIABLES_DIALOGUE_DESC_ADD_SECOND_PAGE"),
            label = i18n("TEXT_INPUT_PLACEHOLDER"),
            initialValue = "",
            confirmationButtonText = i18n("OK_COMMAND_LABEL"),
            contextualInfo = variableKey
        )
    }

    // The same key fills both key arguments, so only the value comes from the dialog; the field is
    // prefilled with the current value, or empty if the key is no longer in the map.
    if (showEditGlobalVariableDialog) {
        InputDialog(
            onDismissRequest = {
                showEditGlobalVariableDialog = false
                resetVariables()
            },
            closeOnSave = false,
            onSave = { value ->
                val success = viewModel.editGlobalVariable(
                    context,
                    variableKey,
                    variableKey,
                    value
                )
                if (!success) {
                    // Shown only when the view model reports that the edit did not succeed; the
                    // dialog closes either way.
                    toast(i18n("SETTINGS_GLOBAL_VARIABLES_CANNOT_EDIT"))
                }
                showEditGlobalVariableDialog = false
                resetVariables()
            },
            secured = false,
            title = i18n("GENERIC_EDIT"),
            description = i18n("SETTINGS_GLOBAL_VARIABLES_DIALOGUE_DESC_ADD_SECOND_PAGE"),
            label = i18n("TEXT_INPUT_PLACEHOLDER"),
            confirmationButtonText = i18n("OK_COMMAND_LABEL"),
            contextualInfo = variableKey,
            initialValue = uiState.customVariables[variableKey] ?: ""
        )
    }

    // Asks before deleting, showing the stored key; confirming calls deleteGlobalVariable with
    // that key and closes the dialog whatever the result.
    if (showDeleteGlobalVariableDialog) {
        ConfirmationDialog(
            onDismissRequest = {
                showDeleteGlobalVariableDialog = false
                resetVariables()
            },
            onConfirmRequest = {
                val success = viewModel.deleteGlobalVariable(variableKey)
                if (!success) {
                    toast(i18n("SETTINGS_GLOBAL_VARIABLES_CANNOT_DELETE"))
                }
                showDeleteGlobalVariableDialog = false
                resetVariables()
            },
            title = i18n("GENERIC_DELETE"),
            message = i18n("GENERIC_DELETE_CONFIRMATION"),
            contextualInfo = variableKey
        )
    }
}

/**
 * Looks up display text for a resource key through I18NTexts; being internal, it is reachable from
 * other files in the same module.
 */
internal fun i18n(key: String): String {
    return I18NTexts.getI18NText(key)
}
