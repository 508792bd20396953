/*
 * Decides how a logout proceeds. Logout is refused while results are still pending. It goes ahead
 * at once when the "delete_data_on_logout" setting is off. When the setting is on, it asks for
 * confirmation first and then wipes user data in the background. The caller supplies a Callback
 * for the outcome and a Progress to show and hide a busy indicator during the wipe.
 */
package de.dalvorio.mQuestSurvey._mq.control

import android.content.Context

import de.dalvorio.mQuest.base.I18NTexts.getI18NText
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs
import de.dalvorio.mQuestSurvey.push.Push

import java.lang.ref.WeakReference

class LogoutControl {
    companion object {
        val instance = LogoutControl()
    }

    fun handleLogout(context: Context, callback: Callback, progress: Progress) {
        // A weak reference keeps the background wipe from holding the context alive.
        val contextRef = WeakReference(context)
        if (ManagementControl.instance().thereAreResults()) {
            Dialogs.simpleInfoDialog(
                context,
                getI18NText("GENERIC_CAUTION"),
                getI18NText("ACTION_FAILED_DUE_TO_PENDING_DATA_SYNC"),
                getI18NText("OK_COMMAND_LABEL")
            )
        } else if (!ManagementControl.instance().get(context, "delete_data_on_logout", false)) {
            performLogout(context, callback)
        } else {
            Dialogs.simpleConfirmationDialog(
                context,
                getI18NText("GENERIC_INFORMATION"),
                getI18NText("LOGOUT_WIPES_USER_DATA_CONFIRMATION"),
                getI18NText("OK_COMMAND_LABEL"),
                getI18NText("CANCEL_COMMAND_LABEL")
            ) { _, _ ->
                wipeUserData(contextRef, callback, progress)
            }
        }
    }


    /**
     * Progress is hidden whatever the result. If the context has been released by then, neither
     * callback method is called.
     */
    private fun wipeUserData(contextRef: WeakReference<Context>, callback: Callback, progress: Progress) {
        progress.show(
            "${getI18NText("SYNC_AUTHENTICATION_LOGOUT")}..."
        )
        WipeUserData {
            progress.hide()
            if (contextRef.get() == null) {
                return@WipeUserData
            }
            if (it) {
                performLogout(contextRef.get(), callback)
            } else {
                Dialogs.simpleInfoDialog(
                    contextRef.get(),
                    getI18NText("GENERIC_WARNING"),
                    "An error occurred. Please check the logs.",
                    Dialogs.NO_ICON,
                    getI18NText("OK_COMMAND_LABEL")
                ) { di, _ ->
                    di.cancel()
                    // The failure path reports through onLogoutFailed only after the user closes
                    // the dialog.
                    callback.onLogoutFailed()
                }
            }
        }.execute()
    }

    /**
     * onLogout is called even when the context is null; only the logout and push-token clearing
     * are skipped.
     */
    private fun performLogout(context: Context?, callback: Callback) {
        context?.apply {
            Authenticathor.instance().logout(this)
            Push.clearToken(this)
        }
        callback.onLogout()
    }

    interface Callback {
        fun onLogout()
        fun onLogoutFailed()
    }

    interface Progress {
        fun show(label: String)
        fun hide()
    }
}
