package de.dalvorio.mQuestSurvey.traffic;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.RideNumberActivity;

/**
 * The start of a counting traffic questionnaire: the counter first enters the ride number, which starts the ride and
 * then the survey.
 */
public class TrafficPreQuestioningAction implements IPreQuestioningAction {

	@Override
	public void action(Activity activity, String taskId, int resultId) {
		startRideNumberActivity(activity, taskId, resultId, false);
	}

	@Override
	public void trainingAction(Activity activity, String taskId, int resultId) {
		startRideNumberActivity(activity, taskId, resultId, true);
	}

	private static void startRideNumberActivity(Activity activity, String taskId, int resultId, boolean trainingMode) {
		activity.startActivity(new Intent(activity, RideNumberActivity.class)
				.putExtra(RideNumberActivity.TASK_ID_KEY, taskId)
				.putExtra(RideNumberActivity.RESULT_ID_KEY, resultId)
				.putExtra(RideNumberActivity.TRAINING_MODE, trainingMode));
	}
}
