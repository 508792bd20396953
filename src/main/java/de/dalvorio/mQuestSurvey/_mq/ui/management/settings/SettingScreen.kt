/*
 * Renders a two-section settings screen (user, then system) in which each row appears only when
 * uiState.menuVisibility.forCommand returns true for that row's command id. Screen state comes
 * from SettingsViewModel.uiState, collected as Compose state. Switches and the font size selection
 * call the view model's save methods directly. Button rows instead wrap their action in an
 * AbstractMQuestCommand and hand it to AdminCommandProtection.startPwProtected, so the action
 * itself lives in runCmd. Remembered flags open the username dialog and the backup confirmation, a
 * confirmed backup is shared through a FileProvider URI, and uiState drives the progress overlay
 * and the error alert.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.ButtonRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputDialog
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SwitchRow
import de.dalvorio.mQuestSurvey.ui.activities.RecoverBackupSelectionActivity
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AdminCommandProtection
import de.dalvorio.mQuestSurvey.ui.commands.ShowOpticalCodeReaderCommand
import de.dalvorio.mQuestSurvey.ui.theme.SectionHeader
import de.dalvorio.mQuestSurvey.ui.utils.getActivity
import de.dalvorio.mQuestSurvey.ui.widgets.ConfirmationDialog
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler
import de.dalvorio.mQuestSurvey.zxing.Zxing
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    navController: NavController,
    viewModel: SettingsViewModel,
) {
    // The context is turned into an Activity with getActivity at click time, and every command
    // helper below returns without doing anything when that Activity is null.
    val context = LocalContext.current
    // Every row reads from this snapshot, and the screen recomposes whenever the view model emits
    // a new uiState.
    val uiState by viewModel.uiState.collectAsState()
    // Both dialog flags use remember, not rememberSaveable, so they last across recompositions but
    // reset if the composition is recreated.
    var showChangeInterviewerNameDialog by remember { mutableStateOf(false) }
    var showCreateBackupConfirmDialog by remember { mutableStateOf(false) }
    // This one lambda is used by both the dismiss path and the confirm path, so both clear the
    // same flag.
    val hideCreateBackupConfirmDialog = {
        showCreateBackupConfirmDialog = false
    }
    // The content padding from the Scaffold is applied before the extra 12dp top padding, so the
    // list starts below the top bar, and the column scrolls when the rows overflow.
    Scaffold(
        topBar = { TopAppBar(title = { Text(settingsTitle) }) },
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = userSectionTitle.uppercase(),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = TextStyle.SectionHeader,
            )
            // Each gate uses the same string that the matching command returns from getCommandId,
            // for example "interviewer" here.
            if (uiState.menuVisibility.forCommand("interviewer")) {
                ButtonRow(
                    onClick = { startInterviewerCommand(context.getActivity()) {
                        showChangeInterviewerNameDialog = true
                    } },
                    text = changeUsernameTitle,
                    description = uiState.username,
                )
            }
            // For rows that navigate, one string serves as the visibility key, the command id and
            // the navigation route.
            if (uiState.menuVisibility.forCommand("language")) {
                ButtonRow(
                    onClick = {
                        navigateToCommand("language", context.getActivity(), navController)
                    },
                    text = languagePreferencesTitle,
                )
            }
            if (uiState.menuVisibility.forCommand("gv")) {
                ButtonRow(
                    onClick = {
                        navigateToCommand("gv", context.getActivity(), navController)
                    },
                    text = globalVariablesTitle,
                )
            }
            if (uiState.menuVisibility.forCommand("change_font_size")) {
                // The available sizes and the current size both come from uiState, and a chosen
                // value goes to saveFontSize.
                SelectionRow(
                    title = fontSizeSettingsTitle,
                    options = uiState.availableFontSizes,
                    selected = uiState.fontSize,
                    onSave = viewModel::saveFontSize,
                )
            }
            if (uiState.menuVisibility.forCommand("auto_sync")) {
                // autoSyncTitle is passed by position as the first argument, while the rest are
                // named.
                SwitchRow(
                    autoSyncTitle,
                    subtitle = autoSyncDescription,
                    checked = uiState.syncAutomatically,
                    onCheckedChange = viewModel::saveSyncAutomatically
                )
            }
            if (uiState.menuVisibility.forCommand("push")) {
                SwitchRow(
                    pushTitle,
                    checked = uiState.receivePushNotifications,
                    onCheckedChange = viewModel::saveReceivePushNotifications
                )
            }
            // The divider and the system header are drawn even when every row in either section is
            // hidden.
            Divider(thickness = Dp.Hairline)
            Spacer(Modifier.height(12.dp))
            Text(
                text = systemSectionTitle.uppercase(),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = TextStyle.SectionHeader,
            )
            if (uiState.menuVisibility.forCommand("configuration")) {
                ButtonRow(
                    onClick = {
                        navigateToCommand("configuration", context.getActivity(), navController)
                    },
                    text = questServerSettingsTitle,
                )
            }
            if (uiState.menuVisibility.forCommand("qr_configuration")) {
                ButtonRow(
                    onClick = { startQrCodeConfigurationCommand(context.getActivity(), uiState.useExternScannerApp) },
                    text = settingsViaQrCodeTitle,
                )
            }
            if (uiState.menuVisibility.forCommand("backupdata")) {
                ButtonRow(
                    onClick = { startBackupCommand(context.getActivity()) {
                        showCreateBackupConfirmDialog = true
                    } },
                    text = createBackupTitle,
                )
            }
            if (uiState.menuVisibility.forCommand("recover_backupdata")) {
                ButtonRow(
                    onClick = { startRecoverBackupCommand(context.getActivity()) },
                    text = restoreBackupTitle,
                )
            }
            // Turning this switch on sends the next QR configuration through the external scanner
            // path in scanQrCode instead of the camera intent.
            if (uiState.menuVisibility.forCommand("extern_scanner_app_setting")) {
                SwitchRow(
                    useExternScannerAppTitle,
                    checked = uiState.useExternScannerApp,
                    onCheckedChange = viewModel::saveUseExternScannerApp,
                )
            }

            if (uiState.menuVisibility.forCommand("system_overview")) {
                ButtonRow(
                    onClick = {
                        navigateToCommand("system_overview", context.getActivity(), navController)
                    },
                    text = systemOverviewTitle,
                )
            }
        }
    }
    // The dialog is prefilled with the current username from uiState, and its saved value goes to
    // saveUsername.
    if (showChangeInterviewerNameDialog) {
        InputDialog(
            onDismissRequest = { showChangeInterviewerNameDialog = false },
            onSave = viewModel::saveUsername,
            title = changeUsernameTitle,
            label = usernameLabel,
            initialValue = uiState.username,
        )
    }
    if (showCreateBackupConfirmDialog) {
        // The confirmation is hidden before createBackup runs, so that dialog is gone when the
        // backup starts. The resulting path goes to shareBackup, which shares nothing when it is
        // null.
        ConfirmationDialog(
            onDismissRequest = hideCreateBackupConfirmDialog,
            onConfirmRequest = {
                hideCreateBackupConfirmDialog()
                viewModel.createBackup { shareBackup(context.getActivity(), it) }
            },
            title = createDataBackupConfirmTitle,
            message = createDataBackupConfirmMessage,
        )
    }
    // This depends only on backupInProgress from the view model, not on a local flag, so it stays
    // up as long as the view model reports a running backup.
    if (uiState.backupInProgress) {
        // Full screen modal progress indication
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f))
                    .pointerInput(Unit) {
                        // Disable all input events while progressing a backup
                    }
            )
            CircularProgressIndicator()
        }
    }

    // The alert shows whenever uiState.error is non-null, and both dismissing it and pressing OK
    // call resetError.
    uiState.error?.let {
        AlertDialog(
            onDismissRequest = viewModel::resetError,
            confirmButton = { Button(onClick = viewModel::resetError) {
                // "OK" and "Error" are literal strings, unlike the other labels on this screen,
                // which are looked up through I18NTexts.
                Text("OK")
            } },
            title = { Text("Error") },
            text = { Text(it) },
        )
    }
}

/**
 * Restoring opens RecoverBackupSelectionActivity instead of navigating within the NavController
 * graph.
 */
private fun startRecoverBackupCommand(activity: Activity?) {
    if (activity == null) {
        return
    }
    val cmd: AbstractMQuestCommand<Any, Any> = object : AbstractMQuestCommand<Any, Any>(activity) {
        // Inside activity.run, startActivity is called on the captured Activity, and runCmd
        // returns that call's result.
        override fun runCmd() = activity.run {
            startActivity(Intent(activity, RecoverBackupSelectionActivity::class.java))
        }

        override fun getCommandId(): String {
            return "recover_backupdata"
        }
    }
    // Every helper here passes false as the second argument and the same Activity as the third, so
    // each row goes through the same protection call.
    AdminCommandProtection.startPwProtected(cmd, false, activity)
}

private fun startQrCodeConfigurationCommand(activity: Activity?, useExternScannerApp: Boolean) {
    if (activity == null) {
        return
    }
    val cmd: AbstractMQuestCommand<Any, Any> = object : AbstractMQuestCommand<Any, Any>(activity) {
        override fun runCmd() {
            // The scanner choice is fixed when the command is built, using the flag value passed
            // in at click time.
            scanQrCode(activity, useExternScannerApp)
        }

        override fun getCommandId(): String {
            return "qr_configuration"
        }
    }
    AdminCommandProtection.startPwProtected(cmd, false, activity)
}

private fun navigateToCommand(
    commandId: String,
    activity: Activity?,
    navController: NavController
) {
    if (activity == null) {
        return
    }
    val cmd: AbstractMQuestCommand<Any, Any> = object : AbstractMQuestCommand<Any, Any>(activity) {
        override fun runCmd() {
            // The navigate call is posted to the UI thread, so it runs there whichever thread
            // calls runCmd.
            activity.runOnUiThread {
                navController.navigate(commandId)
            }
        }

        override fun getCommandId(): String {
            return commandId
        }
    }
    AdminCommandProtection.startPwProtected(cmd, false, activity)
}

/**
 * The second parameter is the lambda that sets the screen's dialog flag, so the helper never
 * touches Compose state itself.
 */
private fun startInterviewerCommand(activity: Activity?, showChangeInterviewerNameDialog: () -> Unit) {
    if (activity == null) {
        return
    }
    val cmd: AbstractMQuestCommand<Any, Any> = object : AbstractMQuestCommand<Any, Any>(activity) {
        override fun runCmd() {
            showChangeInterviewerNameDialog()
        }

        override fun getCommandId(): String {
            return "interviewer"
        }
    }
    AdminCommandProtection.startPwProtected(cmd, false, activity)
}

/**
 * This follows the same pattern as startInterviewerCommand, but reports "backupdata" as its
 * command id and opens the backup confirmation instead.
 */
private fun startBackupCommand(activity: Activity?, showCreateBackupConfirmDialog: () -> Unit) {
    if (activity == null) {
        return
    }
    val cmd: AbstractMQuestCommand<Any, Any> = object : AbstractMQuestCommand<Any, Any>(activity) {
        override fun runCmd() {
            showCreateBackupConfirmDialog()
        }

        override fun getCommandId(): String {
            return "backupdata"
        }
    }
    AdminCommandProtection.startPwProtected(cmd, false, activity)
}

/**
 * There are three outcomes: the external scanner when the setting is on, otherwise the built-in
 * scanner if CAMERA is granted, otherwise a CAMERA permission request.
 */
private fun scanQrCode(activity: Activity, useExternScannerApp: Boolean) {
    // The callback given to the external scanner is empty, so nothing is handled here after that
    // scanner starts.
    if (useExternScannerApp) Zxing.getInstance().startExternScanner(activity, 217) { }
    else if (PermissionsHandler.hasPermission(activity, Manifest.permission.CAMERA)) {
        // With startActivityForResult, the scan result goes to the Activity's onActivityResult
        // under request code 201, not back to this function.
        activity.startActivityForResult(
            Zxing.getInstance().getStartScannerIntent(activity, ShowOpticalCodeReaderCommand.QR_CODE_TYPES),
            201
        )
    } else PermissionsHandler.requestPermission(
        activity,
        Manifest.permission.CAMERA,
        3
    )
}

/**
 * This receives the path reported by createBackup and does nothing when either the Activity or the
 * path is null.
 */
private fun shareBackup(activity: Activity?, backupPath: String?) {
    if (activity == null) {
        return
    }
    if (backupPath != null) {
        val intentShareFile = Intent()
        intentShareFile.action = Intent.ACTION_SEND
        // Assigning flags replaces any flags already set, leaving only read permission for
        // whichever app receives the share.
        intentShareFile.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        // The authority is built from the package name plus ".fileprovider", so a matching
        // FileProvider must be declared. getUriForFile throws if the file lies outside that
        // provider's configured paths.
        val backupFileUri: Uri =  FileProvider.getUriForFile(
            activity,
            activity.packageName + ".fileprovider",
            File(backupPath)
        )
        intentShareFile.putExtra(Intent.EXTRA_STREAM, backupFileUri)
        // The MIME type is the literal "file/zip", which decides which apps the chooser lists.
        intentShareFile.type = "file/zip"
        // Create intent to show the chooser dialog
        val shareIntent = Intent.createChooser(intentShareFile, "Share backup")
        // Grant read permission on the backupFileUri to the activity handling the chooser
        activity.grantUriPermission(
            shareIntent.resolveActivity(activity.packageManager).packageName,
            backupFileUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )

        activity.startActivity(shareIntent)

    }
}

/**
 * Each label is a getter, so I18NTexts is queried again on every access and recompositions pick up
 * the current language. settingsTitle is internal while the rest are private to this file.
 */
internal val settingsTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_OPTIONS_COMMAND_LABEL")
private val userSectionTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_INT_CONFIG_DIALOG_COMMAND_LABEL")
private val changeUsernameTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_INTERVIEWER_CONF_COMMAND_LABEL")
private val usernameLabel: String
    get() = I18NTexts.getI18NText("CONFIG_DIALOG_INTERVIEWER_FIELD_LABEL")
private val languagePreferencesTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL")
private val globalVariablesTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_CONFIG_GLOBALVARS_DIALOG_COMMAND_LABEL")
private val fontSizeSettingsTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_FONT_SIZE_CONF_COMMAND_LABEL")
private val autoSyncTitle: String
    get() = I18NTexts.getI18NText("ANDROID_SETTINGS_AUTO_SYNC_AFTER_QNING_TITLE")
private val autoSyncDescription: String
    get() = I18NTexts.getI18NText("ANDROID_SETTINGS_AUTO_SYNC_AFTER_QNING_MSG")
private val pushTitle: String
    get() = I18NTexts.getI18NText("IOS_SETTINGS_PUSH_TITLE")
private val systemSectionTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_SYSTEM_CONFIG_DIALOG_COMMAND_LABEL")
private val questServerSettingsTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL")
private val settingsViaQrCodeTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_QR_CONFIG_DIALOG_COMMAND_LABEL")
private val createBackupTitle: String
    get() = I18NTexts.getI18NText("BACKUP_DATA_CMD_LABEL")
private val restoreBackupTitle: String
    get() = I18NTexts.getI18NText("RECOVER_BACKUP_DATA_CMD_LABEL")
private val useExternScannerAppTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_USE_EXTERN_SCANNER_APP_SETTING")
private val createDataBackupConfirmTitle: String
    get() = I18NTexts.getI18NText("BACKUP_DATA_CONFIRM_DIALOG_TITLE")
private val createDataBackupConfirmMessage: String
    get() = I18NTexts.getI18NText("BACKUP_DATA_CONFIRM_DIALOG_MES")
private val systemOverviewTitle: String
    get() = I18NTexts.getI18NText("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL")
