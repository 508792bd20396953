package de.dalvorio.mQuestSurvey.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code later on the UI thread.
 */
public class Runner {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs the runnable on the UI thread after the given milliseconds.
	 */
	public static void executeWithDelay(Runnable runnable, int delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}
}
