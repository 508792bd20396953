package de.dalvorio.mQuestSurvey.utils;

import android.os.SystemClock;

/**
 * Notes the last touch, menu or dialog interaction of the user, so that the survey timeout counts the idle time
 * from it.
 */
public class SurveyClickIntercepter {

	private static final SurveyClickIntercepter instance = new SurveyClickIntercepter();

	private volatile long lastInteraction = 0;

	public static SurveyClickIntercepter getInstance() {
		return instance;
	}

	/**
	 * Called on each interaction of the user.
	 */
	public void intercept() {
		lastInteraction = SystemClock.uptimeMillis();
	}

	/**
	 * @return the {@link SystemClock#uptimeMillis()} of the last interaction, 0 before the first
	 */
	public long getLastInteraction() {
		return lastInteraction;
	}
}
