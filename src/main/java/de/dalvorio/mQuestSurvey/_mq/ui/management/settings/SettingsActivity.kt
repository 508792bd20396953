/*
 * Hosts the settings area as one Compose navigation graph whose string routes lead to the main
 * settings, language, server configuration, system overview and "gv" pages. Three view models are
 * held by the activity itself and handed to their pages, so their state outlives a single
 * navigation visit. Results returned to the activity either re-test the server after an
 * authentication (result 511) or apply a scanned configuration and close the settings.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import de.dalvorio.mQuestSurvey._mq.tools.StartTools
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars.GlobalVarsViewModel
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language.LanguageSettings
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettings
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.system.SystemOverview
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars.GlobalVarsScreen
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary

@AndroidEntryPoint(ComponentActivity::class)
class SettingsActivity : Hilt_SettingsActivity() {

    /**
     * Scoped to the activity via viewModels(), so this instance is reused each time its page is
     * shown and survives configuration changes, unlike the language page's hiltViewModel(), which
     * is scoped to its navigation entry.
     */
    private val settingsViewModel: SettingsViewModel by viewModels()
    private val serverSettingsViewModel: ServerSettingsViewModel by viewModels()
    private val globalVarsViewModel: GlobalVarsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Remembered so recomposition keeps the same controller and back stack; SettingsScreen
            // receives it to navigate to the other routes by their string names.
            val navController = rememberNavController()
            MQuestTheme {
                NavHost(
                    navController = navController,
                    startDestination = "settings"
                ) {
                    composable("settings") { SettingsScreen(navController, settingsViewModel) }
                    composable("language") { LanguageSettings(hiltViewModel()) }
                    composable("configuration") {
                        ServerSettings(serverSettingsViewModel)
                    }
                    composable("system_overview") {
                        // A fresh summary object is built from the activity whenever this
                        // destination is composed.
                        SystemOverview(MQuestAppSummary(this@SettingsActivity))
                    }
                    composable("gv") {
                        GlobalVarsScreen(globalVarsViewModel)
                    }
                }
            }

        }
    }

    /**
     * Result code 511 is checked first and regardless of the request code, so it takes precedence
     * even for request 201; the config scan (201, or 217 from an external scanner app) is handled
     * with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 511: result code delivered after a server authentication
        if (resultCode == 511) {
            // The server test is started before the view model refreshes, so the refresh does not
            // wait for the test to finish.
            testQuestServerSettings(this)
            serverSettingsViewModel.refreshAfterAuthentication()
        } else if ((requestCode == 201 || requestCode == 217) && resultCode == RESULT_OK) {
            // The scan result is applied first, so the menu visibility reload sees the new
            // configuration before the activity closes.
            StartTools.applyConfigScanResult(requestCode, resultCode, data, this);
            settingsViewModel.reloadMenuVisibility()
            super.finish()
        }
    }

    /**
     * Runs a sync test whose confirm-error command has an empty runCmd, so confirming a reported
     * error triggers no further action.
     */
    private fun testQuestServerSettings(mActivity: Activity) {
        val testCommand: SyncTestCommand = SyncTestCommand(mActivity)
        testCommand.setConfirmErrorCommand(
            object : AbstractMQuestCommand<Any?, Any?>(mActivity) {
                override fun runCmd() {
                }
            })
        testCommand.startCommand()
    }

}
