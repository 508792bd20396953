/*
 * Drives the server page of the settings against the class's StandInServer. Values typed into its
 * rows are checked in the stored properties, and the page's connection test is read from its
 * result dialog. Before each test the app's service is started anew, and the gateway protocol,
 * port and host mapping are stored for the local server. enterSettings and edit open each row's
 * dialog, replace its text and confirm; connectionTest presses the test button and polls the
 * dialog's server line.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.auth.Token
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.openSettings
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.startApp
import de.dalvorio.mQuestSurvey.sync.StandInServer

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The server page of the settings: tenant, host, user and password are entered by hand and
 * stored, and the connection test asks the survey server (stand-in) with them.
 */
@RunWith(RobolectricTestRunner::class)
class ServerSettingsJobsTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServer("syncserver")
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val properties get() = AbstractQuestioningBaseFactory.getInstance().mQuestPropertiesDAO

    @Before
    fun pointAtServer() {
        startApp()
        // Stored before the page opens, so the connection test uses plain http on the server's
        // port.
        properties.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", true)
        properties.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, server.port().toString(), true)
        properties.setBoolean(MQuestConfigurationKeys.HOST_MAPPING, false, true)
    }

    @Test
    fun enteredSettingsAreStoredAndTheConnectionTestReachesTheServer() {
        enterSettings("secret")
        assertEquals("127.0.0.1", properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false))
        assertEquals("anna", properties.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false))
        // The password is stored encrypted; decrypting it with the factory's string encoder must
        // give back the typed value.
        val encoder = AbstractQuestioningBaseFactory.getInstance().cxStringEncoder
        assertEquals("secret", encoder.decrypt(properties.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, false)))

        // first is the status line of the result dialog.
        assertEquals(text("DETAILS_DIALOG_REACHABLE"), connectionTest().first)
    }

    @Test
    fun wrongPasswordIsRefusedWithItsMessageAndForgotten() {
        enterSettings("wrong")
        val (status, details) = connectionTest()
        assertEquals(text("DETAILS_DIALOG_UNREACHABLE"), status)
        assertEquals(text("SYNC_AUTH_ERROR"), details)
        // After the server refuses the login, the stored password is emptied.
        assertEquals("", properties.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, false))
    }

    /**
     * Rules of the profiles: editing a field of a preset profile turns it into the manual one; with
     * a signed-in OIDC session no field can be edited.
     */
    @Test
    fun editedPresetBecomesManualAndAnOidcSessionLocksTheFields() {
        openSettings()
        compose.onNodeWithText(text("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL")).performScrollTo().performClick()
        selectProfile(Profile.Showcase)
        // Selecting the preset stores its profile key.
        assertEquals("showcase", properties.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false))
        edit("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL", "other.example")
        // A single edit of a preset field switches the profile to manual.
        assertEquals("manual", properties.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false))

        // Stores a token response with a 300 s access token and an 1800 s refresh token, so an
        // OIDC session counts as signed in.
        val payload = Base64.encodeToString("""{"preferred_username":"anna"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        Token.DAO.store(RuntimeEnvironment.getApplication(), """{"access_token":"h.$payload.s","expires_in":300,
            |"refresh_token":"r.$payload.s","refresh_expires_in":1800,"token_type":"Bearer"}""".trimMargin())
        selectProfile(Profile.OIDC)
        compose.onNodeWithText(text("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL")).performClick()
        // Clicking the row opens no text field, and the host stored earlier stays as it was.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        assertEquals("other.example", properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false))
    }

    private fun selectProfile(profile: Profile) {
        compose.onNodeWithText(text("CONFIG_SETTINGS_PROFILE_TITLE")).performClick()
        // The option is matched by its display text together with being toggleable, so the row's
        // own label with the same text is not hit.
        compose.onNode(hasText(profile.displayValue) and isToggleable()).performClick()
        compose.onNodeWithText("Save").performClick()
    }

    private fun enterSettings(password: String) {
        openSettings()
        compose.onNodeWithText(text("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL")).performScrollTo().performClick()
        edit("CONFIG_DIALOG_MANDATOR_FIELD_LABEL", "acme")
        edit("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL", "127.0.0.1")
        edit("CONFIG_DIALOG_USER_FIELD_LABEL", "anna")
        edit("CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL", password)
    }

    private fun edit(titleKey: String, value: String) {
        // Each row opens a dialog with one text field; its whole text is replaced, and OK saves
        // it.
        compose.onNodeWithText(text(titleKey)).performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(value)
        compose.onNodeWithText(text("OK_COMMAND_LABEL")).performClick()
    }

    /** Presses the test button and waits for the server line of the result dialog: status and details. */
    private fun connectionTest(): Pair<String, String> {
        compose.onNodeWithText(text("CONFIG_DIALOG_TEST_SETTINGS")).performClick()
        // 300 rounds with 50 ms sleeps give about 15 seconds before the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            val view = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.details_dialog_qs_reachable_msg)
            // The reachable line stays empty until the test ends, so non-empty text marks the
            // result.
            if (view != null && view.text.isNotEmpty()) {
                val details = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.details_dialog_qs_error_details)
                // The details count only when visible; a hidden details view yields an empty
                // string.
                return view.text.toString() to (if (details.visibility == View.VISIBLE) details.text.toString() else "")
            }
            Thread.sleep(50)
        }
        throw AssertionError("the connection test gave no result")
    }

    private fun text(key: String) = I18NTexts.getI18NText(key)
}
