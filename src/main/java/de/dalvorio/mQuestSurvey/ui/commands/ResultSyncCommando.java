/*
 * Uploads the results of the selected questionnaires and reports the outcome in one dialog. runCmd
 * first refreshes the auth token, requires a login if needed and checks the connection, and stops
 * early at any of these steps. Each selected item is then synced in turn through
 * ManagementController, while the wait label shows the current item. Failures are gathered into
 * one message unless an error asks to stop the run. A backup sync then follows if anything
 * uploaded, and the final dialog goes to the error confirmation command when there were errors and
 * one is set.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class ResultSyncCommando extends AbstractMQuestConnectionCommand {
	private ManagementController managementController;

	/**
	 * Each entry is resolved by getUnversionedQnnaires before syncing.
	 */
	private String[] selectedResults;

	public ResultSyncCommando(Activity activity, String[] selectedResults) {
		super(activity);
		this.selectedResults = selectedResults;
		this.managementController = ManagementController.getInstance(activity);
	}

	public void runCmd() {
		super.runCmd();

		// A true return means the token refresh has taken over the flow, so this run stops here.
		if (super.refreshAuthToken(activity))
			return;

		if (super.isUserLoginRequired()) {
			// The login screen is given this command and request code 516.
			super.displayLogin(this, 516);
			return;
		}
		// No Conenction -> go back
		if (!super.checkConnectionAndSummarizeWhenDisconnected(confirmErrorCommand != null ? confirmErrorCommand
				: confirmCommand)) {
			return;
		}

		// Only the last error's title, message and details flag are kept; earlier failures add
		// only their questionnaire name to the list.
		boolean hasSynced = false;
		boolean hasErrors = false;
		boolean detailsPossible = false;
		int dialogType;
		String title = null;
		String message = null;
		StringBuffer errors = null;
		AbstractMQuestCommand confirmCommandLocal;

		for (int i = 0; i < selectedResults.length; i++) {
			try {
				final String item = selectedResults[i];
				// The wait label is a UI change, so it is posted to the UI thread while the sync
				// itself continues on the current thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LocalBroadcastUtils.setWaitLabel(activity, I18NTexts
								.getI18NText("CHOICE_DIALOG_UPLOADING_ACTION_STRING")
								+ ": " + item);
					}
				});
				String qnnaireToSync = managementController
						.getUnversionedQnnaires(item);
				managementController.syncResults(qnnaireToSync);
				// Set on any single success, so a backup sync still runs even when other items
				// failed.
				hasSynced = true;
			} catch (MQuestServiceException se) {
				log.error("Error during sync results: ", se);
				title = se.getTitle();
				message = se.getMessage();
				detailsPossible = se.isDetailsPossible();
				hasErrors = true;
				// a stopping error is reported alone, without the list of failed projects
				if (se.isStopMultipleServiceCall()) {
					errors = null;
					break;
				}
				// Example: A succeeds while B and C fail without stopping, so the final message is
				// C's message followed by "\n- B\n- C".
				errors = errors == null ? new StringBuffer() : errors;
				errors.append("\n- ");
				errors.append(se.getConcearnedQuestionnaire());
			}
		}
		if (hasErrors) {
			if (errors != null) {
				message = message + errors.toString();
			}
			// Type 1 is used for errors and type 4 for success; the type also decides which
			// confirmation command is used below.
			dialogType = 1;
		} else {
			dialogType = 4;
			// With an empty selection nothing fails, so the success texts are shown and no backup
			// is attempted.
			title = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_TITLE");
			message = I18NTexts
					.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_MSG");
		}
		if (hasSynced) {
			// syncBackup receives the message built so far and returns the text that is shown.
			message = this.managementController.syncBackup(activity, message);
		}
		// The error confirmation command replaces the normal one only for an error dialog, and
		// only when it is set.
		confirmCommandLocal = this.confirmCommand;
		if (dialogType == 1
				&& confirmErrorCommand != null) {
			confirmCommandLocal = confirmErrorCommand;
		}
		// With details possible, both the OK and the details buttons run the same command.
		if (detailsPossible)
			DialogFactory.displayOkOrDetailsDialog(activity, title, message,
					dialogType, confirmCommandLocal, confirmCommandLocal);
		else
			DialogFactory.displayOkDialog(activity, title, message, dialogType,
					confirmCommandLocal);

	}
}
