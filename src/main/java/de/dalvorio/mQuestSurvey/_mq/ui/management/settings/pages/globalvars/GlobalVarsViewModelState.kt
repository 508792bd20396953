/*
 * Internal state behind GlobalVarsViewModel, defaulting to empty maps; toUiState passes both maps
 * unchanged into GlobalVarsUiState.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars

internal data class GlobalVarsViewModelState(
    val systemVariables: Map<String, String> = emptyMap(),
    val customVariables: Map<String, String> = emptyMap(),
) {
    fun toUiState() = GlobalVarsUiState(
        systemVariables = systemVariables,
        customVariables = customVariables,
    )
}
