/*
 * Builds a scrollable server-settings screen from the view model's state: one selection row for
 * the profile and four input rows for mandator, host, username and password. Each row gets its
 * current value and enabled flag from uiState and sends edits to the matching save method on the
 * view model. When the view model emits new state, the screen recomposes. A floating button starts
 * a sync test command on the current activity, and a gray note appears while uiState reports an
 * active session.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.theme.PrimaryColor
import de.dalvorio.mQuestSurvey.ui.utils.getActivity

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerSettings(viewModel: ServerSettingsViewModel) {
    // The context is read during composition because the onClick lambda runs outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    // collectAsState subscribes to the state flow for as long as this composable is shown, and
    // each emitted value recomposes the rows below.
    val uiState by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(getQuestServerSettingsTitle()) })
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    testQuestServerSettings(context)
                },
                containerColor = PrimaryColor
            ) {
                Text(getTestSettingsLabel())
            }
        }
    ){ padding ->
        Column(modifier = Modifier
            .padding(padding)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The options come from availableProfiles and the current choice from profile; the
            // selected value goes to saveProfile.
            SelectionRow(
                getProfileTitle(),
                uiState.availableProfiles,
                uiState.profile,
                uiState.profileEnabled,
                viewModel::saveProfile
            )

            // Arguments are positional: label, current value, enabled flag, masked, then the save
            // callback that receives the edited text.
            InputRow(
                getMandatorTitle(),
                uiState.mandator,
                uiState.mandatorEnabled,
                masked = false,
                viewModel::saveMandator
            )

            InputRow(
                getHostTitle(),
                uiState.host,
                uiState.hostEnabled,
                masked = false,
                viewModel::saveHost
            )

            InputRow(
                getUsernameTitle(),
                uiState.username,
                uiState.usernameEnabled,
                masked = false,
                viewModel::saveUsername
            )

            // Only this row passes masked = true.
            InputRow(
                getPasswordTitle(),
                uiState.password,
                uiState.passwordEnabled,
                masked = true,
                viewModel::savePassword
            )

            // The rows above are still drawn when this note shows; each row's enabled flag comes
            // separately from uiState.
            if (uiState.activeSession) {
                Text(
                    text = getCannotApplyConfigWithActiveSessionNote(),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color.Gray,
                    fontSize = 13.sp,
                    lineHeight = 15.sp
                )
            }
        }
    }
}

/**
 * getActivity turns the composable's Context into the activity that SyncTestCommand and the error
 * command are built with.
 */
private fun testQuestServerSettings(context: Context) {
    val activity = context.getActivity()
    val cmd = SyncTestCommand(activity)
    // The error command is set before startCommand runs, so the test command has it when it
    // starts.
    cmd.setConfirmErrorCommand(object : AbstractMQuestCommand<Any, Any>(
        activity
    ) {
        // The body is empty, so running this error command does no work of its own.
        override fun runCmd() {
        }
    })
    cmd.startCommand()
}

/**
 * Each getter looks up a fixed key in I18NTexts on every call, so the text is read again on each
 * recomposition that uses it; only the title and test-label getters are visible outside this file.
 */
internal fun getQuestServerSettingsTitle(): String = I18NTexts.getI18NText("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL")
private fun getProfileTitle(): String = I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_TITLE")
private fun getMandatorTitle(): String = I18NTexts.getI18NText("CONFIG_DIALOG_MANDATOR_FIELD_LABEL")
private fun getHostTitle(): String = I18NTexts.getI18NText("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL")
private fun getUsernameTitle(): String = I18NTexts.getI18NText("CONFIG_DIALOG_USER_FIELD_LABEL")
private fun getPasswordTitle(): String = I18NTexts.getI18NText("CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL")
private fun getCannotApplyConfigWithActiveSessionNote(): String = I18NTexts.getI18NText("CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION")
internal fun getTestSettingsLabel(): String = I18NTexts.getI18NText("CONFIG_DIALOG_TEST_SETTINGS")
private fun getHostMappingLabel(): String = I18NTexts.getI18NText("SETTINGS_HOST_MAPPING_DESCRIPTION")
