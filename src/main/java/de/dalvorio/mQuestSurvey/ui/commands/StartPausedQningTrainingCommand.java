package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Continues a paused training survey (data set); a failing start ends in the fatal error dialog that leads back to the start
 * screen.
 */
public class StartPausedQningTrainingCommand extends AbstractMQuestCommand {

	private final int resultId;
	private final String qnnaireName;

	public StartPausedQningTrainingCommand(Activity activity, int resultId, String qnnaireName) {
		super(activity);
		this.resultId = resultId;
		this.qnnaireName = qnnaireName;
	}

	@Override
	public void runCmd() {
		QuestioningController controller = QuestioningController.getInstance();
		try {
			controller.startPauseQuestioningTraining(activity, qnnaireName, resultId);
		} catch (MQuestBusinessException e) {
			controller.handleFatalError(e, true);
		}
	}
}
