/*
 * Keeps dialog state in a state flow that screens collect through uiState. Each show overload
 * copies title, message, code, type and details flag from a plain message, a service exception or
 * a dialog result, and makes the dialog visible. Hide changes only visibility.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.viewModel

import androidx.lifecycle.ViewModel
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException
import de.dalvorio.mQuestSurvey.ui.commands.result.DialogResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

data class DialogViewModel(
    val dialogState: DialogUiState = DialogUiState()) : ViewModel() {

    /**
     * Seeded from the constructor value; each later change replaces the whole snapshot through
     * update.
     */
    private val state = MutableStateFlow(dialogState)
    fun uiState(): StateFlow<DialogUiState> {
        return state.asStateFlow()
    }

    /**
     * Title and message stay in the state after hiding until the next show overwrites them.
     */
    fun hide() {
        state.update { oldState ->
            oldState.copy(
                visible = false
            )
        }
    }

    fun show(message: String) {
        state.update { oldState ->
            oldState.copy(
                visible = true,
                title = "Caution",
                message = message,
                errorCode = -1,
                type = 4,
                detailsAvailable = false
            )
        }
    }

    /**
     * A null exception message is stored as an empty string.
     */
    fun show(exception: MQuestServiceException) {
        state.update { oldState ->
            oldState.copy(
                visible = true,
                title = exception.title,
                message = exception.message ?: "",
                errorCode = exception.errorCode,
                type = 1,
                detailsAvailable = exception.isDetailsPossible
            )
        }
    }

    fun show(dialogResult: DialogResult) {
        state.update { oldState ->
            oldState.copy(
                visible = true,
                title = dialogResult.title,
                message = dialogResult.message,
                errorCode = dialogResult.errorCode,
                type = dialogResult.type,
                detailsAvailable = dialogResult.isDetailsAvailable
            )
        }
    }

}
