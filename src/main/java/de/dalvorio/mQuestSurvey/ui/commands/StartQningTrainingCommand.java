package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Starts a new training survey (its results are not counted) of a task; a failing start ends in the fatal error
 * dialog that leads back to the start screen.
 */
public class StartQningTrainingCommand extends AbstractMQuestCommand {

	private final String taskId;
	private final String qnnaireName;

	public StartQningTrainingCommand(Activity activity, String taskId, String qnnaireName) {
		super(activity);
		this.taskId = taskId;
		this.qnnaireName = qnnaireName;
	}

	@Override
	public void runCmd() {
		QuestioningController controller = QuestioningController.getInstance();
		try {
			controller.startQuestioningTraining(activity, taskId, qnnaireName);
		} catch (MQuestBusinessException e) {
			controller.handleFatalError(e, true);
		}
	}
}
