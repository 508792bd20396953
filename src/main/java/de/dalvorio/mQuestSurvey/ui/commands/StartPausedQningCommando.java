package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Continues a paused survey (data set); a failing start ends in the fatal error dialog that leads back to the start
 * screen.
 */
public class StartPausedQningCommando extends AbstractMQuestCommand {

	private final int resultId;
	private final String qnnaireName;

	public StartPausedQningCommando(Activity activity, int resultId, String qnnaireName) {
		super(activity);
		this.resultId = resultId;
		this.qnnaireName = qnnaireName;
	}

	@Override
	public void runCmd() {
		QuestioningController controller = QuestioningController.getInstance();
		try {
			controller.startPauseQuestioning(activity, qnnaireName, resultId);
		} catch (MQuestBusinessException e) {
			controller.handleFatalError(e, true);
		}
	}
}
