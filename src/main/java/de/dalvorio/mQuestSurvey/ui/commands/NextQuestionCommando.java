package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Stores the input of the survey screen and goes on with the given command (next, or a chapter command such as 19,
 * 23, 24, 101); a failing step ends in the fatal error dialog.
 */
public class NextQuestionCommando extends AbstractMQuestCommand {

	private final IQuestionTypeActivityCallback callback;
	private final int command;

	public NextQuestionCommando(Activity activity, IQuestionTypeActivityCallback callback, int command) {
		super(activity);
		this.callback = callback;
		this.command = command;
	}

	@Override
	public void runCmd() {
		QuestioningController controller = QuestioningController.getInstance();
		try {
			if (callback != null) {
				callback.prepareResponse();
			}
			controller.showNextQuestion(activity, command);
		} catch (MQuestBusinessException e) {
			controller.handleFatalError(e, true);
		}
	}
}
