/*
 * Deletes a task's results after a yes/no confirmation, or reports that there is nothing to
 * delete. runCmd checks for stored results and for unsynced media responses of the task. If either
 * exists, it wraps the deletion in an inner command and hands that to the confirmation dialog. The
 * inner command deletes the results, triggers a backup sync on success, and shows the outcome in
 * an OK dialog that continues with confirmCommand. When there is nothing to delete, a notice is
 * shown and confirmCommand is started at once.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Command to delete the results of a task.
 */
public class DeleteResultsCommando extends AbstractMQuestCommand {
	
	private String 					taskId;
	private String 					taskName;
	private ManagementController 	managementController;
	
	public DeleteResultsCommando(Activity activity, String taskId, String taskName) {
		super(activity);
		this.taskId = taskId;
		this.taskName = taskName;
		this.managementController = ManagementController.getInstance(activity);
	}

	public String getCommandId() {
	    return "deleteresults"; 
	}
	
	public void runCmd() {
		final ResultsInformationBL resultsInfo = new ResultsInformationBL(taskId, null);
		
		// Media responses count as deletable data even when the task has no other results.
		final int numberOfNotSyncedMediaResponses = MQuest.getInstance(activity).getBaseFactory().getTaskDAO().numberOfNotSyncedMediaResponses(taskId);
		
		// Both checks must come up empty. For example, no results but 2 unsynced media responses
		// still leads to the confirmation dialog.
		if (!resultsInfo.hasResultsOfTask() && numberOfNotSyncedMediaResponses <= 0) {
			String message = I18NTexts.getI18NText("CHOICE_DIALOG_NO_RESULTS_ON_DEVICE_TITLE");
			String details = I18NTexts.getI18NText("CHOICE_DIALOG_NO_RESULTS_ON_DEVICE_MSG");
			DialogFactory.displayOkDialog(activity, message, details, 2, null);
			
		} else {
			AbstractMQuestCommand command = new AbstractMQuestCommand(activity) {
				public void runCmd() {
					MQuestServiceException e = null;
					String title = null;
					StringBuffer filenamesBuf = null;
					boolean syncRequired = false;
					
					try {
						EventLog.logUserEvent(taskId, 113);
						// The label update is posted to the UI thread so the wait label changes
						// whichever thread runs this command.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocalBroadcastUtils.setWaitLabel(activity, I18NTexts.getI18NText("CHOICE_DIALOG_DELETING_ACTION_STRING") + ": " + taskName);
							}
						});
						
						managementController.deleteResultsOfTask(taskId);
						// Reached only when deleteResultsOfTask returns normally. After any
						// exception the flag stays false, so no backup runs.
						syncRequired = true;
					} catch (MQuestServiceException ex) {
						log.error("error during delete results", ex);
						e = ex;
						title = e.getTitle();
						
						// A non-stopping error appends the one affected questionnaire as "\n-
						// name". A stopping error leaves only the exception message.
						if (!e.isStopMultipleServiceCall()) {
							filenamesBuf = new StringBuffer();
							filenamesBuf.append("\n- ");
							filenamesBuf.append(e.getConcearnedQuestionnaire());
						} else {
							syncRequired = false;
							filenamesBuf = null;
						}
					} finally {
						EventLog.logEventDone();
					}
					String message;
					int type;
					// A failure uses dialog type 1 with the exception message. Success uses the
					// localized title and message with type 4.
					if (e != null) {
						message = e.getMessage();
						type = 1;
						if (filenamesBuf != null) {
							message += filenamesBuf.toString();
						}
					} else {
						title = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_TITLE");
						message = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_MSG");
						type = 4;
					}
					// trigger a backup after the results were deleted
					if (syncRequired) {
						// The string returned by syncBackup replaces the message shown in the
						// dialog.
						message = managementController.syncBackup(activity, message);
					}
					// confirmCommand is passed on as the OK dialog's follow-up, so the chain
					// continues after the outcome is shown.
					DialogFactory.displayOkDialog(activity, title, message, type, confirmCommand);
				}
			};
			// Hands the outer follow-up to the inner command before the confirmation dialog
			// receives it.
			command.setConfirmCommand(confirmCommand);
			DialogFactory.displayYesOrNoDialog(activity, I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_TITLE"), I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_DELETE_RESULTS"), 3, command, null);
			// Returning here skips the direct start below. In this branch the follow-up runs only
			// through the outcome dialog.
			return;
		}
		// the confirmCommand is started here when there is nothing to delete
		if (confirmCommand != null) {
			// Null-checked because a follow-up command is optional.
			confirmCommand.startCommand();
		}
		
	}
}
