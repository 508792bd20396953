/*
 * Holds the state of the language settings screen: the project (questioning) language, the app
 * language and the flag that ties the app language to the project language, each shown with the
 * list it is chosen from. On construction it reads the stored values through the properties DAO,
 * checks the project language against the offered list and fills the private state in one update.
 * Each save method changes the state first and then writes the value through the DAO. uiState maps
 * every change of the private state to the public UI state.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.tools.LanguageTools
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class LanguageSettingsViewModel @Inject constructor(
    private val propertiesDAO: IMQuestPropertiesDAO,
) : ViewModel() {

    private val state = MutableStateFlow(LanguageViewModelState())
    /**
     * Sharing starts eagerly, with a first value built from the defaults, so uiState has a value
     * before anyone collects it; the stored values replace the defaults once the init block's
     * update runs.
     */
    val uiState: StateFlow<LanguageViewModelUiState> = state
        .map(LanguageViewModelState::toUiState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    init {
        val availableProjectLanguages = projectLanguages()
        val availableAppLanguages = appLanguages()
        // Fall back to the first available language if the stored one is not offered
        val projectLanguage = propertiesDAO.projectLanguage.let { questioningLanguage ->
            when (availableProjectLanguages.contains(questioningLanguage)) {
                true -> questioningLanguage
                // The fallback is written back, so the next read of the stored project language
                // matches what the screen shows.
                false -> availableProjectLanguages.first().also { lang ->
                    propertiesDAO.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, lang.key, true)
                }
            }
        }
        state.update {
            it.copy(
                projectLanguage = projectLanguage,
                availableProjectLanguages = availableProjectLanguages,
                appLanguage = propertiesDAO.appLanguage,
                availableAppLanguages = availableAppLanguages,
                adaptAppLanguageToProjectLanguage = propertiesDAO.adaptAppLanguageToProjectLanguage,
            )
        }
    }


    fun saveProjectLanguage(language: Language) {
        state.update {
            it.copy(projectLanguage = language)
        }
        propertiesDAO.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, language.key, true)
    }

    fun saveAppLanguage(language: Language) {
        state.update {
            it.copy(appLanguage = language)
        }
        propertiesDAO.setUTF(MQuestConfiguration.APPLICATION_LANGUAGE, language.key, true)
        // toLanguage builds its labels in I18NTexts' system language, so labels created after this
        // call use the newly chosen language.
        I18NTexts.setSystemLanguage(language.key)
    }

    fun saveAdaptAppLanguageToProjectLanguage(adapt: Boolean) {
        state.update {
            it.copy(adaptAppLanguageToProjectLanguage = adapt)
        }
        propertiesDAO.adaptAppLanguageToProjectLanguage = adapt
    }

    private fun projectLanguages(): List<Language> {
        // Languages from the loaded questionnaires take precedence; a null or empty result falls
        // back to the configured list.
        val languages = ManagementControl.instance().allQnnaireLanguages?.toList()
            ?.takeIf { it.isNotEmpty() }
            ?: MQuestConfiguration.qningLanguages.split(" ")
        return languages.map { it.toLanguage() }
    }

    private fun appLanguages(): List<Language> {
        // Each key separated by a space becomes one Language, labelled in the current system
        // language.
        return MQuestConfiguration.appLanguages.split(" ").map { it.toLanguage() }
    }

}

private val IMQuestPropertiesDAO.projectLanguage: Language
    get() {
        return getUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, true, false).toLanguage()
    }

private val IMQuestPropertiesDAO.appLanguage: Language
    get() {
        return getUTF(MQuestConfiguration.APPLICATION_LANGUAGE, true, false).toLanguage()
    }

private var IMQuestPropertiesDAO.adaptAppLanguageToProjectLanguage: Boolean
    get() {
        return getBoolean(MQuestConfiguration.ADAPT_APP_LANG_TO_QNING_LANG, true, false)
    }
    set(value) {
        setBoolean(MQuestConfiguration.ADAPT_APP_LANG_TO_QNING_LANG, value, true)
    }

/**
 * The stored key is kept as is, and only the label is derived from it, rendered in the current
 * system language.
 */
private fun String.toLanguage(): Language {
    val view = LanguageTools.it.displayLanguage(this, I18NTexts.getSystemLanguage())
    return Language(this, view.summary())
}

/**
 * The empty Language defaults are only seen before the init block copies in the stored values.
 */
private data class LanguageViewModelState(
    val projectLanguage: Language = Language("", ""),
    val availableProjectLanguages: List<Language> = emptyList(),
    val appLanguage: Language = Language("", ""),
    val availableAppLanguages: List<Language> = emptyList(),
    val adaptAppLanguageToProjectLanguage: Boolean = false,
) {

    /**
     * Copies each field one to one, so the mutable state type stays private to this file.
     */
    fun toUiState(): LanguageViewModelUiState {
        return LanguageViewModelUiState(
            projectLanguage = projectLanguage,
            availableProjectLanguages = availableProjectLanguages,
            appLanguage = appLanguage,
            availableAppLanguages = availableAppLanguages,
            adaptAppLanguageToProjectLanguage = adaptAppLanguageToProjectLanguage,
        )
    }

}
