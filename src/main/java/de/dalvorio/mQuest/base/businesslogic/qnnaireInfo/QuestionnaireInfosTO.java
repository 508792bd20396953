/*
 * A serializable, mutable holder of per-questionnaire status values: the version, the counts of
 * completed, paused, canceled and synchronized results, a local counter, a count of unsynchronized
 * media data, and flags for traffic data, keeping canceled results and availability. The setters
 * store values as given, with no checks. The media count is stored as a number, and
 * isHasUnsynchronizedMediaResponses turns it into a yes/no answer. The two-argument toString
 * builds a one-line summary for the caller's project and questionnaire name.
 */
package de.dalvorio.mQuest.base.businesslogic.qnnaireInfo;

import java.io.Serializable;

public class QuestionnaireInfosTO implements Serializable {
	
	/**
	 * Fixed serialVersionUID: changing it makes instances serialized with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1965336365215204150L;

	/**
	 * Until a setter runs, every int field reads 0 and every boolean reads false, so a fresh
	 * instance reports no results and an unavailable questionnaire.
	 */
	private int questionnaireVersion;

	private int numberOfCompletedResults;

	private int numberOfPausedResults;

	private int numberOfCanceledResults;
	
	private int numberOfSynchronizedResults;
	
	private int temporaryLocalCounter;

	/**
	 * This holds a count, not the media itself; the boolean view of it comes from
	 * isHasUnsynchronizedMediaResponses.
	 */
	private int unsynchronizedMediaData;

	private boolean hasUnsynchronizedTrafficData;

    private boolean isKeepCanceledResult;

	private boolean questionnaireIsAvailable;
	
	public int getQuestionnaireVersion() {
		return questionnaireVersion;
	}

	public void setQuestionnaireVersion(int version) {
		this.questionnaireVersion = version;
	}

	public int getNumberOfCompletedResults() {
		return numberOfCompletedResults;
	}

	public void setNumberOfCompletedResults(int numberOfResults) {
		this.numberOfCompletedResults = numberOfResults;
	}

	public int getNumberOfPausedResults() {
		return numberOfPausedResults;
	}

	public void setNumberOfPausedResults(int numberOfPausedResults) {
		this.numberOfPausedResults = numberOfPausedResults;
	}

	public int getNumberOfCanceledResults() {
		return numberOfCanceledResults;
	}

	public void setNumberOfCanceledResults(int numberOfCanceledResults) {
		this.numberOfCanceledResults = numberOfCanceledResults;
	}
	
	public int getTemporaryLocalCounter() {
		return temporaryLocalCounter;
	}


	public int getUnsynchronizedMediaData() {
		return unsynchronizedMediaData;
	}

	public void setTemporaryLocalCounter(int temporaryLocalCounter) {
		this.temporaryLocalCounter = temporaryLocalCounter;
	}

	/**
	 * 
	 * @return true if question results store at least one media response
	 */
	public boolean isHasUnsynchronizedMediaResponses() {
		// The check is strictly greater than zero, so 3 gives true while 0 or any negative count
		// gives false.
		return this.unsynchronizedMediaData > 0;
	}

	public boolean isHasUnsynchronizedTrafficData() {
		return hasUnsynchronizedTrafficData;
	}

	public void setHasUnsynchronizedTrafficData(
			boolean hasUnsynchronizedTrafficData) {
		this.hasUnsynchronizedTrafficData = hasUnsynchronizedTrafficData;
	}

	public void setUnsynchronizedMediaData(int unsynchronizedMediaData) {
		this.unsynchronizedMediaData = unsynchronizedMediaData;
	}

	public boolean isKeepCanceledResult() {
		return isKeepCanceledResult;
	}

	public void setKeepCanceledResult(boolean isKeepCancledResult) {
		this.isKeepCanceledResult = isKeepCancledResult;
	}

	public boolean isQuestionnaireIsAvailable() {
		return questionnaireIsAvailable;
	}

	public void setQuestionnaireIsAvailable(boolean questionnaireIsAvailable) {
		this.questionnaireIsAvailable = questionnaireIsAvailable;
	}

	/**
	 * This overloads Object.toString rather than overriding it, so the no-argument toString keeps
	 * the default form. Example: ("p1", "q") with version 2 and counts 5/1/0 gives "Project-ID: p1
	 * | Questionnairename: q | version: 2 | complete results: 5 | paused results: 1 | canceled
	 * results: 0". The synchronized count, local counter, media count and flags are left out. Null
	 * arguments print as "null".
	 */
	public String toString(String projectId, String questionnaireName) {
		return "Project-ID: " + projectId + " | " + "Questionnairename: " + questionnaireName
			+ " | " + "version: " + questionnaireVersion + " | " + "complete results: "
			+ numberOfCompletedResults + " | " + "paused results: " + numberOfPausedResults
			+ " | " + "canceled results: " + numberOfCanceledResults; 
	}

	public int getNumberOfSynchronizedResults() {
		return numberOfSynchronizedResults;
	}

	public void setNumberOfSynchronizedResults(int numberOfSynchronizedResults) {
		this.numberOfSynchronizedResults = numberOfSynchronizedResults;
	}
		
}
