/*
 * Carries the answer to a chapter overview element: the element id, an optional text and the
 * chosen chapter choices, each stored as given and handed back unchanged by the getters.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.io.Serializable;

/**
 * Response of a chapter overview holding the selected chapter choices.
 */
public class BChapterResponse implements IBChapterResponse, Serializable
{
	private static final long serialVersionUID = 1L;

	private int surveyElementId = -1;
	private String responseText = null;
	/**
	 * Null until set, and the array is kept by reference, so changing its entries later also
	 * changes this response.
	 */
	private IChoice[] selectedChoices = null;

	public BChapterResponse() {
		super();
	}

	public int getSurveyElementId() {
		return surveyElementId;
	}

	public void setSurveyElementId(int surveyElementId) {
		this.surveyElementId = surveyElementId;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public IChoice[] getSelectedChoices() {
		return selectedChoices;
	}

	public void setSelectedChoices(IChoice[] selectedChoices) {
		this.selectedChoices = selectedChoices;
	}
}
