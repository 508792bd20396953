/*
 * Immutable snapshot that the language settings screen renders, built from the view model's
 * private state by toUiState.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

data class LanguageViewModelUiState(
    val projectLanguage: Language,
    val availableProjectLanguages: List<Language>,
    val appLanguage: Language,
    val availableAppLanguages: List<Language>,
    val adaptAppLanguageToProjectLanguage: Boolean,
)
