package de.dalvorio.mQuestSurvey.custom;

import android.app.Activity;

/**
 * A customer action that runs instead of the direct start of a survey. The class is named by the questionnaire
 * property or configuration key <code>custom_pre_qning_action</code>; the action starts the survey itself when it
 * is done.
 */
public interface IPreQuestioningAction {

	/**
	 * @param taskId the task the survey belongs to
	 * @param resultId the paused data set to continue, or -1 for a new one
	 */
	void action(Activity activity, String taskId, int resultId);

	/**
	 * The same for a training survey.
	 */
	void trainingAction(Activity activity, String taskId, int resultId);
}
