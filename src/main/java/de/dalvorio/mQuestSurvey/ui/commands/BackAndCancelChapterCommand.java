package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Goes back to the previous chapter and cancels the current one.
 */
public class BackAndCancelChapterCommand extends AbstractMQuestCommand {

	public BackAndCancelChapterCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		QuestioningController.getInstance().backAndCancelChapter();
	}
}
