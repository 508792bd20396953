package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.ActivityTransition;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;

/**
 * Returns to the start screen after a survey ended in continuous mode, handing on the id of the data set.
 */
public class ShowStartAfterQuestioningEndedCommando extends AbstractMQuestCommand {

	private final int dataSetId;

	public ShowStartAfterQuestioningEndedCommando(Activity activity, int dataSetId) {
		super(activity);
		this.dataSetId = dataSetId;
	}

	@Override
	public void runCmd() {
		ActivityTransition.switchFrom(activity, IntentBuilder.finishSurveyIntent(activity, dataSetId, null, null));
	}
}
