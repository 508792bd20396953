/*
 * Collects, for one questionnaire id and version, the ids of its results, a table of their states
 * and a count of canceled questionings, along with a record id of its own.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResults;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Implementor-class of IBResults: the ids and states of the results of one questionnaire
 * version.
 */
public class BResults implements IBResults, Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = -1;
	private String questionnaireId = null;
	private int questionnaireVersion = -1;
	private int canceledquestionings = 0;
	/**
	 * Starts as an empty array, so a new instance reports zero results without a null check, and
	 * setResultIds stores the caller's array itself.
	 */
	private int[] resultIds = new int[0];
	/**
	 * A raw table created empty, whose key and value types are not fixed here.
	 */
	private Hashtable resultsStates = new Hashtable();

	public BResults() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public int getQuestionnaireVersion() {
		return questionnaireVersion;
	}

	public void setQuestionnaireVersion(int questionnaireVersion) {
		this.questionnaireVersion = questionnaireVersion;
	}

	public int getCanceledquestionings() {
		return canceledquestionings;
	}

	public void setCanceledquestionings(int canceledquestionings) {
		this.canceledquestionings = canceledquestionings;
	}

	public int[] getResultIds() {
		return resultIds;
	}

	public void setResultIds(int[] ids) {
		this.resultIds = ids;
	}

	public Hashtable getResultsStates() {
		return resultsStates;
	}

	public void setResultsStates(Hashtable resultsStates) {
		this.resultsStates = resultsStates;
	}
}
