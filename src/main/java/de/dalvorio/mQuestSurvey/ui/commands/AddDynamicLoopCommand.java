package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Adds an iteration to the dynamic chapter of the running survey and shows it.
 */
public class AddDynamicLoopCommand extends AbstractMQuestCommand {

	public AddDynamicLoopCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().addDynamicLoop(activity);
	}
}
