package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Cancels the running survey and starts the questionnaire again.
 */
public class RestartContCommando extends AbstractMQuestCommand {

	public RestartContCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().restartContQning();
	}
}
