/*
 * Holds the global variables settings state and turns user actions into persistence calls.
 * Variables are read from the properties DAO and split by ManagementUtil permissions into system
 * and custom maps. These maps live in a private MutableStateFlow that is mapped to the public
 * uiState. Add, edit and delete write through the DAO or ManagementController, then re-read only
 * the custom variables and push them into the state when the write succeeded. System variables are
 * loaded once, in init.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController
import de.dalvorio.mQuestSurvey.ui.utils.ManagementUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Manages [GlobalVarsUiState]
 */
@HiltViewModel
class GlobalVarsViewModel @Inject constructor(
    private val propertiesDAO: IMQuestPropertiesDAO,
) : ViewModel() {

    /**
     * Single source of truth; every change goes through update, so uiState collectors always
     * receive a new copy.
     */
    private val state = MutableStateFlow(GlobalVarsViewModelState())

    /**
     * Started eagerly, so it follows state from construction. The initial value is computed before
     * the init block runs, so it holds two empty maps until init's update is mapped through.
     */
    var uiState: StateFlow<GlobalVarsUiState> = state
        .map(GlobalVarsViewModelState::toUiState)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = state.value.toUiState()
        )

    init {
        state.update { state ->
            state.copy(
                systemVariables = getSystemVariables(),
                customVariables = getCustomVariables(),
                )
        }
    }

    fun addGlobalVariable(context: Context, key: String, value: String): Boolean {
        // A non-null value means the key already exists, so the toast reports it and nothing is
        // saved.
        if (propertiesDAO.getGlobalVarValue(key) != null) {
            Toast.makeText(
                context,
                I18NTexts.getI18NText("SETTINGS_GLOBAL_VARIABLES_EXISTS_ALREADY"),
                Toast.LENGTH_LONG,
            ).show()
            return false
        }
        val success = ManagementController.getInstance(context)
            .saveNewGlobalVariable(key, value, context)
        if (success) {
            state.update { state ->
                state.copy(customVariables = getCustomVariables())
            }
        }
        return success
    }

    fun deleteGlobalVariable(key: String): Boolean {
        propertiesDAO.removeGlobalVar(key)
        val customVariables = getCustomVariables()
        // Success is judged by re-reading the store. If the key is still among the custom
        // variables, the removal did not take and the state is left unchanged.
        return if (customVariables.containsKey(key)) {
            false
        } else {
            state.update { state ->
                state.copy(customVariables = customVariables)
            }
            true
        }
    }

    fun editGlobalVariable(
        context: Context,
        currentkey: String,
        newKey: String,
        value: String,
    ): Boolean {
        val success = ManagementController.getInstance(context)
            .updateGlobalVariable(currentkey, newKey, value, context)
        if (success) {
            state.update { state ->
                state.copy(customVariables = getCustomVariables())
            }
        }
        return success
    }

    /**
     * Reads the whole global variable config on each call; both filters below go through it, so
     * init reads it twice.
     */
    private fun getGlobalVars(): Map<String, String> =
        propertiesDAO.getGlobalVarValueConfig().toMap() as Map<String, String>

    /**
     * Returns all variables that cannot be both edited and deleted.
     */
    private fun getSystemVariables() = getGlobalVars().filterNot { entry ->
        ManagementUtil.canEditGlobalVariable(entry.key)
                && ManagementUtil.canDeleteGlobalVariable(entry.key)
    }

    /**
     * Returns all variables that can be both edited and deleted.
     */
    private fun getCustomVariables() = getGlobalVars().filter { entry ->
        ManagementUtil.canEditGlobalVariable(entry.key)
                && ManagementUtil.canDeleteGlobalVariable(entry.key)
    }
}
