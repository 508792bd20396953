/*
 * Opens the app information screen, started for result with request code 222.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.ui.management.AppInfoActivity;

public class ShowAppInfoCommando extends AbstractMQuestCommand {
	public static final String LINE_BREAK = "\n";

	public ShowAppInfoCommando(Activity activity) {
		super(activity);
	}

	@Override
	public String getCommandId() {
		return "about";
	}

	public void runCmd() {
		Intent intent = new Intent(activity, AppInfoActivity.class);
		// Started for result so that request code 222 lets the calling activity tell its return
		// apart from other screens.
		activity.startActivityForResult(intent, 222);
	}
}
