package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Starts a new survey (data set) of a task; a failing start ends in the fatal error dialog that leads back to the
 * start screen.
 */
public class StartQningCommando extends AbstractMQuestCommand {

	private final String taskId;
	private final String qnnaireName;

	public StartQningCommando(Activity activity, String taskId, String qnnaireName) {
		super(activity);
		this.taskId = taskId;
		this.qnnaireName = qnnaireName;
	}

	public void runCmd() {
		QuestioningController controller = QuestioningController.getInstance();
		try {
			// the questioning controller hands the task id on as the first and the questionnaire as the second value
			controller.startQuestioning(activity, taskId, qnnaireName);
		} catch (MQuestBusinessException e) {
			controller.handleFatalError(e, true);
		}
	}
}
