package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.R;

/**
 * Leaves a screen for another one.
 */
public class ActivityTransition {

	/**
	 * Starts the intent on the UI thread and closes the given screen.
	 */
	public static void switchFrom(final Activity from, final Intent intent) {
		from.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				from.startActivity(intent);
				from.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
				from.finish();
			}
		});
	}
}
