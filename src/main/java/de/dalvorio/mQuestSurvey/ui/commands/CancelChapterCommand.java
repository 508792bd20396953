package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Cancels the current chapter of the running survey.
 */
public class CancelChapterCommand extends AbstractMQuestCommand {

	public CancelChapterCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().cancelChapter();
	}
}
