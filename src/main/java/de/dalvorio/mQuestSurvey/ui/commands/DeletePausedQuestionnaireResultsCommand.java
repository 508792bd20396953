package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Deletes the paused results of a questionnaire (they block its update), then starts the confirmCommand; a failure
 * is shown and continues with the confirmErrorCommand.
 */
public class DeletePausedQuestionnaireResultsCommand extends AbstractMQuestCommand {

	private final String questionnaireName;

	public DeletePausedQuestionnaireResultsCommand(Activity activity, String questionnaireName) {
		super(activity);
		this.questionnaireName = questionnaireName;
	}

	@Override
	public void runCmd() {
		try {
			ManagementController.getInstance(activity).deletePausedResultsOfQuestionnaire(questionnaireName);
		} catch (MQuestServiceException e) {
			log.error("error during delete of paused results", e);
			DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), 1, confirmErrorCommand);
			return;
		}
		if (confirmCommand != null) {
			confirmCommand.startCommand();
		}
	}
}
