/*
 * Each public method turns one UI update into a broadcast: intent() builds it with the update
 * action and an optional text, and send() or activityUpdate() sends it. A null context makes
 * intent() return null, and the update is dropped without an error.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.Context;
import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;

/**
 * Sends the UI updates of {@link LocalReceiverTools} (wait screen, toast, activity update) to the
 * screens of the app. The action goes in {@link LocalReceiverTools#MQUEST_UI_UPDATE_ACTION} as
 * the {@link LocalReceiverTools.UpdateAction} itself.
 */
public class LocalBroadcastUtils {

	public static void stopWaitScreen(Context context) {
		send(context, LocalReceiverTools.UpdateAction.STOP_WAIT_SCREEN, null);
	}

	public static void startWaitScreen(Context context, String label) {
		send(context, LocalReceiverTools.UpdateAction.SHOW_WAIT_SCREEN, label);
	}

	public static void setWaitLabel(Context context, String label) {
		send(context, LocalReceiverTools.UpdateAction.SET_WAIT_LABEL, label);
	}

	public static void showToast(Context context, String message) {
		send(context, LocalReceiverTools.UpdateAction.SHOW_TOAST, message);
	}

	public static void activityUpdate(Context context, LocalReceiverTools.UpdateContext updateContext) {
		// The update type and index must be added as extras before sending, so this method builds
		// the intent itself instead of going through send(), and passes no message.
		Intent intent = intent(context, LocalReceiverTools.UpdateAction.ACTIVITY_UPDATE, null);
		if (intent != null) {
			intent.putExtra(LocalReceiverTools.MQUEST_UI_UPDATE_TYPE, updateContext.type);
			intent.putExtra(LocalReceiverTools.MQUEST_UI_UPDATE_INDEX, updateContext.index);
			context.sendBroadcast(intent);
		}
	}

	private static void send(Context context, LocalReceiverTools.UpdateAction action, String message) {
		Intent intent = intent(context, action, message);
		if (intent != null) {
			context.sendBroadcast(intent);
		}
	}

	private static Intent intent(Context context, LocalReceiverTools.UpdateAction action, String message) {
		// Null tells the callers to skip sending, so a call made without a context does nothing.
		if (context == null) {
			return null;
		}
		Intent intent = new Intent(LocalReceiverTools.MQUEST_UI_UPDATE_BROADCAST);
		// Setting the package limits delivery to receivers of this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(LocalReceiverTools.MQUEST_UI_UPDATE_ACTION, action);
		// The message extra is only put when there is text, so the intent of stopWaitScreen
		// carries no message extra at all.
		if (message != null) {
			intent.putExtra(LocalReceiverTools.MQUEST_UI_UPDATE_MESSAGE, message);
		}
		return intent;
	}
}
