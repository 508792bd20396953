/*
 * Deletes each selected questionnaire together with its task, one after another, and publishes
 * each item's text as progress before handling it. Errors are collected per item, and the loop
 * continues unless the exception asks to stop further calls. Only the last error's title, message
 * and code reach the result. If at least one deletion succeeded, a backup sync runs and may
 * rewrite the message. onPostExecute shows the result in an OK dialog that continues with the
 * start command.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuestSurvey.ui.commands.result.DialogResult;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * This {@link AbstractMQuestCommand Command} is used to delete locally stored questionnaires and to trigger a backup.
 * The execution will be performed asynchronously. To inform the user about the progress of the operation the waiting thread displays
 * the name of the questionnaire that is currently being deleted.
 */
public class DeleteQuestionnairesCommando extends AbstractMQuestCommand<String,DialogResult>{
	
	private ManagementController 	managementController;
	/**
	 * Display texts. Each one is mapped to a questionnaire name through the management controller
	 * before deletion.
	 */
	private String[] 				selectedItems;
	
	
	public DeleteQuestionnairesCommando(Activity activity, String[] selectedItems) {
		super(activity);
		this.selectedItems = selectedItems;
		this.managementController = ManagementController.getInstance(activity);
	}

	
	public void runCmd() {
		// Becomes true after the first successful item and stays true even if later items fail,
		// which decides whether a backup runs.
		boolean deleted = false;
		boolean errorOccurred = false;
		MQuestServiceException e = null;
		String title = null;
		StringBuffer filenamesBuf = null;
		int errorCode = 0;
		
		for (String infoText : selectedItems) {
			try {
				// Published before the deletion so the wait label names the item currently being
				// processed.
				publishProgress(infoText);
				
				String versionedQuestionnaireName = managementController.getUnversionedQnnaires(infoText);
				EventLog.logUserEvent(versionedQuestionnaireName, 112);
				managementController.deleteQuestionnaireAndCorrespondingTask(versionedQuestionnaireName);
				
				deleted = true;
				
			} catch (MQuestServiceException ex) {
				log.error("error during delete questionnaires", ex);
				errorOccurred = true;
				e = ex;
				title = e.getTitle();
				errorCode = e.getErrorCode();
				
				// A non-stopping error adds one line per failed item, so failures for A and B give
				// "\n- A\n- B". A stopping error drops the list and leaves the loop, and the
				// remaining items are not attempted.
				if (!e.isStopMultipleServiceCall()) {
					if (filenamesBuf == null) {
						filenamesBuf = new StringBuffer();
					}
					filenamesBuf.append("\n- ");
					filenamesBuf.append(e.getConcearnedQuestionnaire());
				} else {
					filenamesBuf = null;
					break;
				}
			} finally {
				// Runs in finally, so it runs for every attempted item, whether it succeeded or
				// failed.
				EventLog.logEventDone();
			}
		}
		
		// Passes the last caught exception's message, or null when every item succeeded.
		DialogResult result = createResult(deleted, errorOccurred, title, e != null ? e.getMessage() : null, filenamesBuf, errorCode);
		postResult(result);
		
	}
	
	
	@Override
	protected void onProgressUpdate(String values) {
		// Runs with each published item text, for example "<deleting label>: Survey1".
		LocalBroadcastUtils.setWaitLabel(activity,I18NTexts.getI18NText("CHOICE_DIALOG_DELETING_ACTION_STRING") + ": " + values);
	}
	
	@Override
    protected void onPostExecute(MQuestCommandResult<DialogResult> result) {
		DialogResult dialogResult = result.getResult();
		// The start command is handed to the OK dialog as its follow-up.
		DialogFactory.displayOkDialog(activity, dialogResult.getTitle(), dialogResult.getMessage(), dialogResult.getType(), new ShowStartCommando(activity));
	}
	
	
	/**
	 * With an error, the result uses type 1 and the last error message plus any appended item
	 * list. Without an error, it uses the localized success title and message with type 4.
	 */
	private DialogResult createResult(boolean deleted, boolean errorOccurred, String title, String message, StringBuffer filenamesBuf, int errorCode) {
		int resultType;
		
		if (errorOccurred) {
			if (filenamesBuf != null) {
				message += filenamesBuf.toString();
			}
			resultType = 1;
		} else {
			title = I18NTexts.getI18NText("CHOICE_DIALOG_PROJECTS_DELETED_TITLE");
			message = I18NTexts.getI18NText("CHOICE_DIALOG_PROJECTS_DELETED_MSG");
			resultType = 4;
		}
		// if any questionnaire were deleted trigger a backup
		if (deleted) {
			// The backup runs whenever something was deleted, even when other items failed. The
			// string it returns replaces the message.
			message = managementController.syncBackup(activity,message);
		}
		
		// errorCode stays 0 when no exception was caught.
		return new DialogResult(title, message, resultType, false, errorCode);
	}
}
