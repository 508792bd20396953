package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.PreStartScreenActivity;

/**
 * Leaves the task list for the category grid, which becomes the root of the start screens again.
 */
public class ShowPreStartScreenCommando extends AbstractMQuestCommand {

	public ShowPreStartScreenCommando(Activity activity) {
		super(activity);
	}

	public void runCmd() {
		MQuest.getConfiguration().setRootActivityClass(PreStartScreenActivity.class);
		Intent intent = new Intent(activity, PreStartScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
