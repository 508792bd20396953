package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

/**
 * Closes every screen of the app and ends its process, so the next start initializes it anew.
 */
public class CloseMQuestCommando extends AbstractMQuestCommand {

	public CloseMQuestCommando(Activity activity) {
		super(activity);
	}

	@Override
	public String getCommandId() {
		return "exit";
	}

	public void runCmd() {
		activity.finishAffinity();
		System.exit(0);
	}
}
