package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Stops (cancels) the running survey.
 */
public class StoppQuestioningCommando extends AbstractMQuestCommand {

	public StoppQuestioningCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().exitQuestioning();
	}
}
