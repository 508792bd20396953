/*
 * Content provider for a text question: a coded answer wipes the typed text, and a normal response
 * goes through the parent's handling unchanged.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Text question (type 3).
 */
public class TextInputContentProvider extends AbstractUserInputContentProvider {

	public TextInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	public void prepareSurveyElementResponse() {
		super.prepareSurveyElementResponse();
	}

	/**
	 * The coded answer replaces the text.
	 */
	@Override
	protected void prepareSurveyElementCodedAnswerResponse() {
		// The text is emptied before the parent runs, so a coded answer never leaves the old typed
		// text stored with it; getResponse() must not be null here.
		data.setResponse("");
		data.getSurveyElement().getResponse().setResponseText(null);
		super.prepareSurveyElementCodedAnswerResponse();
	}
}
