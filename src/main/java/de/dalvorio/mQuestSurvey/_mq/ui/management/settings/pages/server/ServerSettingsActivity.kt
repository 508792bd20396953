/*
 * Hosts the Compose server settings screen and reports outcomes to its caller through custom
 * result codes. A back press finishes with 510 instead of the default result. A result of 511 from
 * a launched activity starts a sync test command and refreshes the view model after
 * authentication.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme

@AndroidEntryPoint(AppCompatActivity::class)
class ServerSettingsActivity: Hilt_ServerSettingsActivity() {

    /**
     * Scoped to this activity by viewModels, so it survives configuration changes and one instance
     * is handed to the composable.
     */
    internal val serverSettingsViewModel by viewModels<ServerSettingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MQuestTheme {
                ServerSettings(viewModel = serverSettingsViewModel)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 511: the server configuration was changed, so test it and reload
        if (resultCode == 511) {
            testQuestServerSettings(this)
            serverSettingsViewModel.refreshAfterAuthentication()
        }
    }

    /**
     * Back is consumed here so the default back handling does not run and the 510 result is always
     * set before finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 510: leaving the server configuration without changes
            setResult(510)
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Swallowing the back key-up as well keeps the framework from acting on the second half of the
     * key press.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyUp(keyCode, event)
    }

    private fun testQuestServerSettings(activity: Activity) {
        val command = SyncTestCommand(activity)
        // The error confirmation command gets an empty runCmd, so it does no work of its own when
        // run.
        command.confirmErrorCommand = object : AbstractMQuestCommand<Any?, Any?>(activity) {
            override fun runCmd() {}
        }
        command.startCommand()
    }
}
