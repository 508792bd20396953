/*
 * Renders the language settings screen from the view model's state and hands each user choice back
 * to that view model. The composable collects uiState and draws a top bar with a title. Below it,
 * a scrolling column holds two selection rows and one switch, and view model methods are passed to
 * them as save callbacks. All labels come from I18NTexts lookups by fixed keys, each wrapped in a
 * small helper function.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SwitchRow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageSettings(viewModel: LanguageSettingsViewModel) {
    // collectAsState is called without an initial value, so uiState must be a StateFlow; each new
    // emission recomposes the screen with the current selections.
    val uiState by viewModel.uiState.collectAsState()

    // The scaffold's contentPadding is applied to the column so the rows start below the top bar,
    // and verticalScroll lets them scroll when they are taller than the screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = getLanguagePreferencesTitle()) },
                modifier = Modifier.shadow(elevation = 8.dp)
            )
        }
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The options and the current choice both come from uiState, and a saved choice is
            // handed to saveProjectLanguage.
            SelectionRow(
                title = getQuestioningLanguageText(),
                options = uiState.availableProjectLanguages,
                selected = uiState.projectLanguage,
                onSave = viewModel::saveProjectLanguage
            )
            SelectionRow(
                title = getAppLanguageText(),
                options = uiState.availableAppLanguages,
                selected = uiState.appLanguage,
                onSave = viewModel::saveAppLanguage
            )
            // Shows whether the app language follows the questioning language, and hands each
            // toggled value to the view model.
            SwitchRow(
                title = getAdaptLanguageText(),
                subtitle = getAdaptLanguageDescriptionDescription(),
                checked = uiState.adaptAppLanguageToProjectLanguage,
                onCheckedChange = viewModel::saveAdaptAppLanguageToProjectLanguage
            )
        }
    }
}

/**
 * Internal rather than private, so code elsewhere in the module can reuse this title.
 */
internal fun getLanguagePreferencesTitle(): String =
    I18NTexts.getI18NText("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL")

private fun getQuestioningLanguageText(): String =
    I18NTexts.getI18NText("CONFIG_DIALOG_QNING_LANGUAGE_FIELD_LABEL")

private fun getAppLanguageText(): String =
    I18NTexts.getI18NText("CONFIG_DIALOG_APP_LANGUAGE_FIELD_LABEL")

private fun getAdaptLanguageText(): String =
    I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_FIELD_LABEL")

private fun getAdaptLanguageDescriptionDescription(): String =
    I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_SUMMARY_LABEL")
