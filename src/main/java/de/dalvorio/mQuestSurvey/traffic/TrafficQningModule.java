package de.dalvorio.mQuestSurvey.traffic;

import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.custom.traffic.CountTabsActivity;
import de.dalvorio.mQuestSurvey.custom.AbstractAndroidQningModule;

/**
 * The count screen of a counting traffic questionnaire: its button in the survey's navigation bar opens the count
 * tabs of the running ride.
 */
public class TrafficQningModule extends AbstractAndroidQningModule {

	@Override
	public boolean isMaster() {
		return false;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	/**
	 * @return 0: the navigation bar's count button
	 */
	@Override
	public int getIconId() {
		return 0;
	}

	@Override
	public void startCommand() {
		activity.startActivity(new Intent(activity, CountTabsActivity.class));
	}
}
