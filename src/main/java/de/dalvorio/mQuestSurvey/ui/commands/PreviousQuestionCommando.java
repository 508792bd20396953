package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Stores the input of the survey screen and goes back from the given survey element to the previous one.
 */
public class PreviousQuestionCommando extends AbstractMQuestCommand {

	private final ISurveyElement surveyElement;
	private final IQuestionTypeActivityCallback callback;

	public PreviousQuestionCommando(Activity activity, ISurveyElement surveyElement, IQuestionTypeActivityCallback callback) {
		super(activity);
		this.surveyElement = surveyElement;
		this.callback = callback;
	}

	@Override
	public void runCmd() {
		if (callback != null) {
			callback.prepareResponse();
		}
		QuestioningController.getInstance().showPreviuosQuestion(activity, surveyElement);
	}
}
