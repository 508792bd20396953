package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Pauses the current chapter of the running survey.
 */
public class PauseChapterCommand extends AbstractMQuestCommand {

	public PauseChapterCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().pauseChapter();
	}
}
