package de.dalvorio.mQuestSurvey.survey;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * Holds the survey element of a content provider and the response the user is working on until
 * it is written back to the element.
 *
 * @param <T> the type of the working response
 */
public class SurveyElementData<T> {

	private ISurveyElement surveyElement;
	private T response;
	private boolean focused;
	private boolean initialActionTriggered;

	public SurveyElementData(ISurveyElement surveyElement) {
		this.surveyElement = surveyElement;
	}

	public ISurveyElement getSurveyElement() {
		return surveyElement;
	}

	void setSurveyElement(ISurveyElement surveyElement) {
		this.surveyElement = surveyElement;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean wasInitialActionTriggered() {
		return initialActionTriggered;
	}

	public void setInitialActionTriggered(boolean initialActionTriggered) {
		this.initialActionTriggered = initialActionTriggered;
	}

	/**
	 * @return the response text stored in the survey element, or null
	 */
	public String getSurveyElementResponseText() {
		ISurveyElementResponse elementResponse = surveyElement.getResponse();
		return elementResponse != null ? elementResponse.getResponseText() : null;
	}

	/**
	 * @return true if one of the coded answers of the question is selected
	 */
	public boolean isCodedAnswerSelected() {
		if (!(surveyElement instanceof IQuestion)) {
			return false;
		}
		IBChoiceAnswer[] codedAnswers = ((IQuestion) surveyElement).getCodedAnswers();
		if (codedAnswers == null) {
			return false;
		}
		for (IChoice codedAnswer : codedAnswers) {
			if (codedAnswer.isSelected()) {
				return true;
			}
		}
		return false;
	}
}
