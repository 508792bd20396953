package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;

/**
 * Cancels a survey that is left idle: after the seconds of the questionnaire property
 * {@link MQuestPropertyKeys#QUESTIONING_AUTO_CANCEL_AFTER} the survey is cancelled, after those of
 * {@link MQuestPropertyKeys#QUESTIONING_AUTO_CANCEL_AND_RESTART_AFTER} it is cancelled and
 * started again. Each new survey screen and each interaction of the user (see {@link SurveyClickIntercepter}) starts
 * the time anew.
 */
public class SurveyTimeoutController {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int cancelAfterSeconds = 0;
	private int restartAfterSeconds = 0;
	private long scheduledAt = 0;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			long idle = SystemClock.uptimeMillis()
					- Math.max(scheduledAt, SurveyClickIntercepter.getInstance().getLastInteraction());
			if (idle < timeoutMillis()) {
				handler.postDelayed(this, timeoutMillis() - idle);
			} else if (restartAfterSeconds > 0) {
				QuestioningController.getInstance().restartContQning();
			} else {
				QuestioningController.getInstance().exitQuestioning();
			}
		}
	};

	public void initializeCancelSurveyValues(IQuestionnaire questionnaire) {
		cancelAfterSeconds = seconds(questionnaire, MQuestPropertyKeys.QUESTIONING_AUTO_CANCEL_AFTER);
		restartAfterSeconds = seconds(questionnaire, MQuestPropertyKeys.QUESTIONING_AUTO_CANCEL_AND_RESTART_AFTER);
	}

	private static int seconds(IQuestionnaire questionnaire, String key) {
		String value = SurveyModel.getQuestionnaireElementProperty(questionnaire, key, "0");
		try {
			return Math.max(0, Integer.parseInt(value.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	public boolean isTimeoutEnabled() {
		return cancelAfterSeconds > 0 || restartAfterSeconds > 0;
	}

	/**
	 * (Re)starts the time of the survey shown by the activity.
	 */
	public void handleSurveyTimeout(Activity activity) {
		stopSurveyTimeout();
		if (isTimeoutEnabled()) {
			scheduledAt = SystemClock.uptimeMillis();
			handler.postDelayed(timeout, timeoutMillis());
		}
	}

	private long timeoutMillis() {
		return (restartAfterSeconds > 0 ? restartAfterSeconds : cancelAfterSeconds) * 1000L;
	}

	public void stopSurveyTimeout() {
		handler.removeCallbacks(timeout);
	}
}
