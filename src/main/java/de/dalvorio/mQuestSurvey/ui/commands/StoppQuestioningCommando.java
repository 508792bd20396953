package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Stops (cancels) the running survey; for a counting traffic questionnaire this ends the ride.
 */
public class StoppQuestioningCommando extends AbstractMQuestCommand {

	public StoppQuestioningCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		if (SurveyModel.canCount((IBQuestionnaire) QuestioningController.getInstance().getQuestionnaire())) {
			// the end of a counting questionnaire's survey ends the ride: the next sync uploads it
			CountController.getInstance(activity);
			CountModuleBLImpl.getInstance().finishRide();
			CountModuleBLImpl.cleanUp();
		}
		QuestioningController.getInstance().exitQuestioning();
	}
}
