package de.dalvorio.mQuestSurvey.ui.views;

import android.view.View;

/**
 * Shows that the survey list has more content below: the navigation bar is raised with a shadow
 * while the last row is not visible.
 */
public class ScrollingIndicatorHelper {

	private static final float INDICATOR_ELEVATION_DP = 8f;

	public static void applyScrollIndicatorVisibility(View view, boolean show) {
		view.setElevation(show ? INDICATOR_ELEVATION_DP * view.getResources().getDisplayMetrics().density : 0f);
	}
}
