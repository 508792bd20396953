/*
 * Routes UI update broadcasts to one activity at a time through a single shared receiver instance.
 * setup points the receiver at an activity, and onReceive reads the action and message extras of
 * each intent and calls the matching wait-screen or toast method on that activity. Only the
 * activity from the latest setup call is served.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools.UpdateAction;

/**
 * Receives the UI update broadcasts (LocalReceiverTools) and applies them to the activity in
 * front: wait screen, its label and toasts.
 */
public class AppCompatLocalReceiver extends BroadcastReceiver {

	private static final AppCompatLocalReceiver INSTANCE = new AppCompatLocalReceiver();

	/**
	 * Weak, so the shared receiver does not keep a closed activity in memory; until setup is
	 * called it yields null and every broadcast is dropped.
	 */
	private WeakReference<AbstractAppCompatActivity> activityRef = new WeakReference<>(null);

	public static AppCompatLocalReceiver instance() {
		return INSTANCE;
	}

	public void setup(AbstractAppCompatActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AbstractAppCompatActivity activity = activityRef.get();
		Object action = intent.getSerializableExtra(LocalReceiverTools.MQUEST_UI_UPDATE_ACTION);
		// A missing action extra is null and fails instanceof, so broadcasts without a known
		// action are ignored, as are those arriving after the activity was collected.
		if (activity == null || !(action instanceof UpdateAction)) {
			return;
		}
		String message = intent.getStringExtra(LocalReceiverTools.MQUEST_UI_UPDATE_MESSAGE);
		switch ((UpdateAction) action) {
			case SHOW_WAIT_SCREEN:
				activity.showProgress(message);
				break;
			case STOP_WAIT_SCREEN:
				activity.hideWaitScreen();
				break;
			case SET_WAIT_LABEL:
				activity.setProgressLabel(message);
				break;
			case SHOW_TOAST:
				activity.toast(message);
				break;
			default:
				break;
		}
	}
}
