package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * Shows the start screen: the root activity of the configuration, brought to the top of the back stack.
 */
public class ShowStartCommando extends AbstractMQuestCommand {

	public ShowStartCommando(Activity activity) {
		super(activity);
	}

	public void runCmd() {
		Intent intent = new Intent(activity, MQuest.getConfiguration().getRootActivityClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
