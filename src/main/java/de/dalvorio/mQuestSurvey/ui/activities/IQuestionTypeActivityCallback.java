package de.dalvorio.mQuestSurvey.ui.activities;

import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

/**
 * The survey screen as a command sees it: it writes the input of the user into the element and
 * hands out the response.
 */
public interface IQuestionTypeActivityCallback {

	void prepareResponse();

	ISurveyElementResponse getResponse();
}
