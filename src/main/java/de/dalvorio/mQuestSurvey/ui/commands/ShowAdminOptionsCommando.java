/*
 * Opens the server settings screen and waits for its result under request code 101.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsActivity;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;

public class ShowAdminOptionsCommando extends AbstractMQuestCommand implements IMQuestIntentCodes  {

	public ShowAdminOptionsCommando(Activity activity) {
		super(activity);
	}

	public String getCommandId() {
		return "configuration";
	}

	/**
	 * The result comes back to the calling activity's result handler under request code 101.
	 */
	public void runCmd() {
		Intent intent = new Intent(activity, ServerSettingsActivity.class);
		activity.startActivityForResult(intent, 101);

	}
}
