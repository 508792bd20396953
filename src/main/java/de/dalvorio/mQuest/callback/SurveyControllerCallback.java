package de.dalvorio.mQuest.callback;

/**
 * Tells the questioning business logic which survey the UI currently runs.
 */
public interface SurveyControllerCallback {

	/**
	 * @return the key of the current survey
	 */
	long surveyId();

	/**
	 * Called between two surveys of a continuous series.
	 */
	void doActionBetweenContinuousSurveys();
}
