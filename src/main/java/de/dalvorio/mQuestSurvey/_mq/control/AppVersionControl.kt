/*
 * Checks whether the installed app meets a minimum version and, if not, tells the user an update
 * is required. saveAppVersionRequirement stores the minimum as the "min_app_version" property, and
 * cancelDueToAppVersionConflict later reads it back through ManagementControl and compares it with
 * the running version code. When the app is too old, showAppUpdateRequiredInfo opens a dialog that
 * cannot be cancelled. It also offers a Google Play button, but only when Play services are
 * available.
 */
package de.dalvorio.mQuestSurvey._mq.control

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import de.dalvorio.mQuest.base.I18NTexts.getI18NText
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils

const val GOOGLE_PLAY_APP_DETAILS = "https://play.google.com/store/apps/details"

object AppVersionControl {
    fun saveAppVersionRequirement(minAppVersionString: String?, dao: IMQuestPropertiesDAO) {
        // A null or non-integer string saves nothing. For example "42" stores 42, while "4.2" is
        // skipped.
        minAppVersionString?.toIntOrNull()?.let {
            dao.setInt("min_app_version", it, true)
        }
    }

    fun showAppUpdateRequiredInfo(context: Context, onConfirmAction: DialogInterface.OnClickListener) {
        val builder: AlertDialog.Builder =
            Dialogs.buildSimpleInfoDialog(
                context,
                getI18NText("APP_UPDATE_AVAILABLE"),
                "${getI18NText("APP_UPDATE_REQUIRED")}\n\n${getI18NText("APP_UPDATE_IN_GOOGLE_PLAY")}",
                R.drawable.ic_baseline_system_update_24,
                "OK",
                onConfirmAction
            )
        // The store button is added only when Play services report SUCCESS.
        if (isGooglePlayAvailable(context)) {
            builder.setPositiveButton("Google Play") { _, _ ->
                (context as AbstractAppCompatActivity).hideWaitScreen()
                showAppDetailsInGooglePlay(context)
            }
        }
        builder.setCancelable(false)
        builder.show()
    }

    private fun isGooglePlayAvailable(context: Context) =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    private fun showAppDetailsInGooglePlay(context: Context) {
        val appPackageName: String = context.packageName
        val marketIntent = Intent(Intent.ACTION_VIEW)
        marketIntent.data = Uri.parse("$GOOGLE_PLAY_APP_DETAILS?id=$appPackageName")
        // Restricting the intent to the Play Store package makes it open there rather than in a
        // browser.
        marketIntent.setPackage("com.android.vending")
        context.startActivity(marketIntent)
    }


    fun cancelDueToAppVersionConflict(context: Context): Boolean {
        // If no requirement was ever saved, the default of 0 means no version conflict is found.
        val minAppVersion = ManagementControl.instance().get(context, "min_app_version", 0)
        val appVersionCode = AbstractEnvAdaptorFactory.getInstance().appVersionCode
        // For example, version code 41 against a stored 42 shows the dialog and returns true, so
        // the caller should stop.
        if (appVersionCode < minAppVersion) {
            showAppUpdateRequiredInfo(context) { _, _ ->
                LocalBroadcastUtils.stopWaitScreen(context)
            }
            return true
        }
        return false
    }
}
