package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;

/**
 * Returns to the launcher screen on top of a cleared task; it picks the next screen from the state
 * of the running service.
 */
public class ReinitializeMQuestCommand extends AbstractMQuestCommand {

	public ReinitializeMQuestCommand(Activity activity) {
		super(activity);
	}

	public void runCmd() {
		Intent intent = new Intent(activity, MQuestInitializeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}
}
