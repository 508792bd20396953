package de.dalvorio.mQuest.base.ui.model;

/**
 * The response given to a survey element.
 */
public interface ISurveyElementResponse {

	int getSurveyElementId();

	String getResponseText();

	void setResponseText(String responseText);

	IChoice[] getSelectedChoices();

	void setSelectedChoices(IChoice[] selectedChoices);
}
