/*
 * Immutable snapshot the global variables screen renders, holding system and custom name-to-value
 * maps.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars

data class GlobalVarsUiState(
    val systemVariables: Map<String, String>,
    val customVariables: Map<String, String>,
)
