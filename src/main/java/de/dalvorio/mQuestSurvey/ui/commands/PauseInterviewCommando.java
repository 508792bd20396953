package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Pauses the running survey; the data set can be continued later.
 */
public class PauseInterviewCommando extends AbstractMQuestCommand {

	public PauseInterviewCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().pauseQuestioning();
	}
}
