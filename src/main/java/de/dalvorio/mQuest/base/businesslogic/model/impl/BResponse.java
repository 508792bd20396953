/*
 * Stores the answer to one question: the question id, the iteration id of a dynamic chapter, the
 * entered text or selected choices, an autocompletion key and the start and end times.
 * getSurveyElementId and getQuestionId both read the same questionId field.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.io.Serializable;

/**
 * Response to one question in one iteration: the entered text or the selected choices, the ACL
 * key of an autocompletion entry and the answering times.
 */
public class BResponse implements IBResponse, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Ids start at -1 until set, and the iteration id is a long while the question id is an int.
	 */
	private int persistId = -1;
	private int questionId = -1;
	private long dynamicChapterIterationId = -1;
	/**
	 * Starts as an empty string rather than null, so the text can be read before anything is
	 * entered, though the setter still accepts null.
	 */
	private String responseText = "";
	private IChoice[] selectedChoices = null;
	private String responseAclKey = null;
	/**
	 * Both times start at 0 and are kept as long values, with no unit check and no ordering check
	 * between start and end.
	 */
	private long starttime = 0;
	private long endtime = 0;

	public BResponse() {
		super();
	}

	public int getPersistId() {
		return persistId;
	}

	public void setPersistId(int persistId) {
		this.persistId = persistId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getSurveyElementId() {
		return questionId;
	}

	public long getDynamicChapterIterationId() {
		return dynamicChapterIterationId;
	}

	public void setDynamicChapterIterationId(long iterationId) {
		this.dynamicChapterIterationId = iterationId;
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

	public String getResponseAclKey() {
		return responseAclKey;
	}

	public void setResponseAclKey(String aclKey) {
		this.responseAclKey = aclKey;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
}
