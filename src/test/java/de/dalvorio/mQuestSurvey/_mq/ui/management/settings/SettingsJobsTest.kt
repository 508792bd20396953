/*
 * Runs the settings screen as the start screen's menu opens it, on the app's real service and
 * database, and checks that each page writes where the app reads. Before each test, startApp
 * clears the static MQuest instance and starts it anew, draining the backend thread and the main
 * looper. openSettings then builds the start screen, selects its settings menu item and builds
 * SettingsActivity from the intent that item started. Compose pages are driven through an empty
 * compose rule. waitFor polls the looper for the results of background work. A class-wide server
 * serves the tests that sync or register for push.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.context.MQuest
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess
import de.dalvorio.mQuestSurvey.sync.StandInServer
import de.dalvorio.mQuestSurvey.ui.DownloadedSurveyTest
import de.dalvorio.mQuestSurvey.ui.SurveyFlowTest
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart
import de.dalvorio.mQuestSurvey.ui.activities.RecoverBackupSelectionActivity
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread
import de.dalvorio.mQuestSurvey.zxing.Zxing

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The settings as the start screen's menu opens them, on the app's own database: each setting is
 * stored where the app reads it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * The empty rule sets no content of its own; it finds the Compose hierarchy of whichever
     * activity the test builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        // @JvmField exposes the companion value as a static field, the form JUnit requires of a
        // @ClassRule.
        @JvmField
        @ClassRule
        val SERVER = StandInServer("syncserver")
    }

    /**
     * This is a getter, so each read goes to the DAO the factory holds at that moment, including
     * after startApp runs again.
     */
    private val properties: IMQuestPropertiesDAO
        get() = AbstractQuestioningBaseFactory.getInstance().mQuestPropertiesDAO

    @Before
    fun start() = startApp()

    @Test
    fun opensFromTheStartScreenWithItsSections() {
        openSettings()
        // Section headers are shown upper-cased, so their texts are matched in upper case.
        compose.onNodeWithText(text("START_SCREEN_INT_CONFIG_DIALOG_COMMAND_LABEL").uppercase()).assertExists()
        compose.onNodeWithText(text("START_SCREEN_SYSTEM_CONFIG_DIALOG_COMMAND_LABEL").uppercase()).assertExists()
    }

    @Test
    fun changedFontSizeIsStoredWhereTheScreensReadIt() {
        openSettings()
        compose.onNodeWithText(text("START_SCREEN_FONT_SIZE_CONF_COMMAND_LABEL")).performClick()
        // Scrolls the option into view in the dialog's list before clicking it.
        compose.onNodeWithText(FontSize(20).displayValue).performScrollTo().performClick()
        compose.onNodeWithText("Save").performClick()
        assertEquals(20, properties.getInt(MQuestConfigurationKeys.FONT_SIZE, false, false))
    }

    @Test
    fun languagePageSwitchesTheAppLanguage() {
        openSettings()
        compose.onNodeWithText(text("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL")).performClick()
        compose.onNodeWithText(text("CONFIG_DIALOG_APP_LANGUAGE_FIELD_LABEL")).performClick()
        // The language option is matched by a substring together with being toggleable, so another
        // node containing the same word is not hit.
        compose.onNode(hasText("Deutsch", substring = true) and isToggleable()).performClick()
        compose.onNodeWithText("Save").performClick()
        // Saving changes both the running language and the stored property.
        assertEquals("de", I18NTexts.getSystemLanguage())
        assertEquals("de", properties.getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, false))
    }

    @Test
    fun globalVariablesPageAddsAVariable() {
        openSettings()
        compose.onNodeWithText(text("START_SCREEN_CONFIG_GLOBALVARS_DIALOG_COMMAND_LABEL")).performClick()
        // The add button is found by its content description.
        compose.onNodeWithContentDescription("FAB").performClick()
        // The first dialog asks for the name and the second for the value. Each shows a single
        // text field, so hasSetTextAction finds exactly one node.
        compose.onNode(hasSetTextAction()).performTextReplacement("shop")
        compose.onNodeWithText(text("APPLICATION_COMMAND_NEXT_LABEL")).performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Berlin 1")
        compose.onNodeWithText(text("OK_COMMAND_LABEL")).performClick()
        assertEquals("Berlin 1", properties.getGlobalVarValue("shop"))
        compose.onNodeWithText("shop").assertExists()
    }

    @Test
    fun systemOverviewShowsTheAppSummary() {
        // The host is stored before the settings open, so the overview reads it when it is built.
        properties.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "survey.example", true)
        openSettings()
        compose.onNodeWithText(text("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL")).performScrollTo().performClick()
        compose.onNodeWithText(text("SUMMARY_MSG_QUESTSERVER_TITLE").uppercase()).assertExists()
        compose.onNodeWithText("survey.example").assertExists()
    }

    @Test
    fun configScannedWithTheExternalScannerAppIsApplied() {
        // With the external scanner switched on, the QR entry starts the scanner app's action for
        // a result.
        properties.setBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, true, true)
        val settings = openSettings()
        compose.onNodeWithText(text("START_SCREEN_QR_CONFIG_DIALOG_COMMAND_LABEL")).performScrollTo().performClick()
        val scan = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Zxing.SCAN_ACTION, scan.intent.action)
        // The result comes back as newline-separated key=value lines. The host key is applied to
        // the gateway host, and the settings then finish.
        shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Zxing.SCAN_RESULT, "default_service_gateway_host=scanned.example\nmandator_id=acme"))
        assertEquals("scanned.example", properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun backupIsCreatedAndOfferedForSharing() {
        val share = backUp(openSettings())
        val stream = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file's URI, nested in the chooser's EXTRA_INTENT, carries the app's
        // FileProvider authority.
        assertEquals("de.dalvorio.mQuestSurvey.fileprovider", stream.authority)
    }

    /**
     * A backup restored in the settings is the app's database after the restart: the survey finished before the
     * backup is there, the one finished after it is gone.
     */
    @Test
    fun restoredBackupReplacesTheDatabaseOfTheApp() {
        // The first survey is finished before the backup and the second after it, so the two
        // differ in whether the backup holds them.
        SurveyFlowTest.launch()
        SERVER.pointAppHere(properties)
        DownloadedSurveyTest.finish(DownloadedSurveyTest.syncAndStartSurvey())
        val settings = openSettings()
        backUp(settings)
        DownloadedSurveyTest.finish(DownloadedSurveyTest.startSurvey())
        compose.onNodeWithText(text("RECOVER_BACKUP_DATA_CMD_LABEL")).performScrollTo().performClick()
        // Other screens can be queued ahead of the restore selection. Each call pops one started
        // intent and discards it unless it names RecoverBackupSelectionActivity.
        val intent = waitFor { shadowOf(settings).nextStartedActivity?.takeIf { it.component?.className == RecoverBackupSelectionActivity::class.java.name } }
        val restore = Robolectric.buildActivity(RecoverBackupSelectionActivity::class.java, intent).setup().get()
        // Picks the first listed backup; OK then asks for confirmation in an alert whose positive
        // button starts the restore.
        shadowOf(restore.findViewById<ListView>(R.id.management_list)).performItemClick(0)
        restore.findViewById<View>(R.id.management_list_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SurveyFlowTest.settle()
        // The success title shows the restore has ended before the database is checked.
        assertEquals(text("BACKUP_DATA_RECOVER_SUCCESS_DIALOG_TITLE"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // the process end closes the database
        SQLiteDbAccess.getInstance().closeDatabase()
        // Restarting builds a new service, which opens the restored database.
        startApp()
        // Exactly one row: the survey finished before the backup is there, and the later one is
        // gone.
        assertEquals(1, DatabaseUtils.queryNumEntries(SQLiteDbAccess.getInstance().database, "results"))
    }

    /** Makes a backup with the settings' button; returns the share sheet that it opens. */
    private fun backUp(settings: SettingsActivity): Intent {
        // Registers a chooser activity with an ACTION_CHOOSER filter in Robolectric's package
        // manager, so the share sheet's intent resolves to an activity.
        val chooser = ComponentName("android", "Chooser")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(chooser)
            addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // FileProvider keeps the folders of the JVM's first app: each test's app has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The backup command asks for confirmation first; its OK starts the backup.
        compose.onNodeWithText(text("BACKUP_DATA_CMD_LABEL")).performScrollTo().performClick()
        compose.onNodeWithText("OK").performClick()
        // The started activities of the app are queued together: the settings themselves come first.
        return waitFor { shadowOf(settings).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
    }

    @Test
    fun pushSwitchedOnRegistersTheDeviceWithTheServerAtTheNextStart() {
        // Android creates the manifest's content providers with the app, Robolectric does not: Firebase's starts it
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        SERVER.pointAppHere(properties)
        openSettings()
        // Switching push on only stores the setting; the registration happens at the next start of
        // the service and the start screen.
        compose.onNodeWithText(text("IOS_SETTINGS_PUSH_TITLE")).performScrollTo().performClick()
        startApp()
        Robolectric.buildActivity(MQuestStart::class.java).setup()
        val upload = SERVER.data().resolve("uploads/push/anna.json").toFile()
        // The upload appears from background work, so the file is polled until it has content.
        waitFor { upload.takeIf { it.length() > 0 } }
        // The uploaded deviceToken must equal the token Firebase reports for this device.
        assertEquals(FirebaseMessaging.getInstance().token.result, ObjectMapper().readTree(upload).get("deviceToken").asText())
    }

    /** Rule: a command listed among the admin commands runs only after the admin password. */
    @Test
    fun protectedSettingsAskForTheAdminPassword() {
        openSettings()
        // The protected command list and the password are set on the static configuration the
        // check reads; the prompt below shows that the list covers the server page.
        MQuestConfiguration.admCmds = "gv;configuration"
        MQuestConfiguration.adminPassword = "1234"
        val serverPage = text("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL")
        val testButton = text("CONFIG_DIALOG_TEST_SETTINGS")

        compose.onNodeWithText(serverPage).performScrollTo().performClick()
        // A wrong password shows the incorrect-login toast and keeps the page closed, so its test
        // button is absent.
        enterPassword("12345")
        assertEquals(text("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), waitFor { ShadowToast.getTextOfLatestToast() })
        compose.onNodeWithText(testButton).assertDoesNotExist()

        compose.onNodeWithText(serverPage).performScrollTo().performClick()
        enterPassword("1234")
        // With the right password the page opens; waitFor fails the test if the test button never
        // appears.
        waitFor { compose.onAllNodesWithText(testButton).fetchSemanticsNodes().firstOrNull() }
    }

    private fun enterPassword(password: String) {
        // Waits for a dialog that is actually showing, since the latest dialog can be an older,
        // dismissed one.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog
        dialog.findViewById<EditText>(R.id.pwText).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun text(key: String) = I18NTexts.getI18NText(key)
}

/** Runs the main looper until the value is there (background work of the app included). */
internal fun <T> waitFor(value: () -> T?): T {
    // 400 rounds with 25 ms sleeps give about 10 seconds plus looper time before failing. Each
    // round idles the looper first, so posted callbacks can produce the value.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        // The non-local return leaves waitFor with the first non-null value; it is allowed because
        // repeat is inline.
        value()?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("nothing came")
}

/** Starts the app's service (a fresh one per test, as on a new device) and waits until it runs. */
internal fun startApp() {
    // Clearing the static instance by reflection makes getInstance create a new service.
    MQuest::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    MQuest.getInstance(RuntimeEnvironment.getApplication())
    // Three rounds, each queuing a countdown on the backend thread, waiting for it and then idling
    // the main looper. The await result is not checked, so a round that times out after 30 s
    // simply goes on.
    repeat(3) {
        val done = CountDownLatch(1)
        BackendThread.setTodo { done.countDown() }
        done.await(30, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The start screen's menu entry opens the settings. */
internal fun openSettings(): SettingsActivity {
    val start = Robolectric.buildActivity(MQuestStart::class.java).setup().get()
    // Calls the menu handler directly with a RoboMenuItem carrying the settings id.
    start.onOptionsItemSelected(RoboMenuItem(R.id.modern_settings))
    // The settings are started for a result, so they are taken from the for-result queue.
    val intent = shadowOf(start).nextStartedActivityForResult.intent
    assertEquals(SettingsActivity::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
}
