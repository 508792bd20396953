/*
 * Downloads a list of questionnaires and reports the outcome in one dialog. runCmd checks the
 * connection and refreshes the auth token, then posts the DialogResult built by the static
 * downloadProjects. While downloading, setLabel updates the wait label with each project name.
 * onPostExecute shows an OK or OK/details dialog that leads back to the start screen, and
 * onCommandFailed shows a connection summary. downloadProjects and createResult can also be called
 * from outside this command, with any progress-label callback or none.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Context;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuestSurvey.ui.commands.result.DialogResult;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.List;

/**
 * The type arguments give Integer for progress updates and DialogResult for the posted result.
 */
public class RetrieveQuestionnairesCommando
		extends
		AbstractMQuestConnectionCommand<Integer, DialogResult>
		implements ManagementController.ProgressLabelUpdate {

	private List<String> qnnairesToLoad;

	public RetrieveQuestionnairesCommando(Activity activity,
			List<String> qnnairesToLoad) {
		super(activity);
		this.qnnairesToLoad = qnnairesToLoad;
	}

	public void runCmd() {
		super.runCmd();
		// The connection is asserted before the token refresh, so no refresh is attempted without
		// a connection.
		super.assertConnectionAvailable();
		if (super.refreshAuthToken(activity))
			return;
		// The command passes itself as the progress callback, so setLabel is called with each
		// project name before it is loaded.
		postResult(downloadProjects(	qnnairesToLoad.toArray(new String[0]),
										activity,
										this));			
	}

	/**
	 * The progress value is an index into qnnairesToLoad; for example, 0 shows the first name
	 * after the downloading text.
	 */
	protected void onProgressUpdate(Integer progress) {
		LocalBroadcastUtils.setWaitLabel(	activity, I18NTexts
						.getI18NText("CHOICE_DIALOG_DOWNLOADING_ACTION_STRING")
						+ ": " + qnnairesToLoad.get(progress));
	}

	protected void onPostExecute(MQuestCommandResult<DialogResult> result) {
		DialogResult dialogResult = result.getResult();
		// Whether details are available comes from the last download error; both dialogs return to
		// the start screen.
		if (dialogResult.isDetailsAvailable()) {
			DialogFactory	.displayOkOrDetailsDialog(
									activity,
									dialogResult.getTitle(),
									dialogResult.getMessage(),
									dialogResult.getType(),
									new ShowStartCommando(activity), null);

		} else {
			DialogFactory.displayOkDialog(	activity,
											dialogResult.getTitle(),
											dialogResult.getMessage(),
											dialogResult.getType(),
											new ShowStartCommando(activity));
		}
	}

	/**
	 * Only the cause's message is shown, so the error must carry a cause.
	 */
	@SuppressWarnings("unchecked")
	protected void onCommandFailed(MQuestCommandResult<DialogResult> result) {
		super	.displayConnectionSummary(	result.getError().getCause()
										.getMessage(),
									null);

	}

	/**
	 * Downloads each project in order and collects errors into one result. Only the last error's
	 * title, message, code and details flag are kept. A stop-requesting error ends the loop and
	 * drops the list of failed names.
	 */
	public static DialogResult downloadProjects(String[] projectArray,
			Context context, ManagementController.ProgressLabelUpdate progresstLbl) {
		ManagementController mc = ManagementController.getInstance(context);
		int errorCode = 0;
		boolean called = false;
		boolean isErrors = false;
		boolean detailsPossible = false;
		StringBuffer errors = null;
		String erroAbstract = null;
		String message = null;
		try {
			// The user event is opened before the loop and closed in the finally block, so it is
			// closed even when a non-service exception escapes.
			EventLog.logUserEvent(projectArray, 111);
			for (int i = 0; i < projectArray.length; i++) {
				try {
					// A null callback is allowed; the downloads then run without label updates.
					if (progresstLbl != null)
						progresstLbl.setLabel(projectArray[i]);
					mc.loadQuestionnaire(projectArray[i]);
					// called records that at least one download succeeded, which later triggers
					// the backup sync.
					called = true;
				} catch (MQuestServiceException se) {
					erroAbstract = se.getTitle();
					message = se.getMessage();
					errorCode = se.getErrorCode();
					detailsPossible = se.isDetailsPossible();
					// After a stopping error the result shows only that error's message, without
					// the list of failed projects.
					if (se.isStopMultipleServiceCall()) {
						errors = null;
						isErrors = true;
						break;
					}
					// Example: X fails and Y succeeds, so the message becomes X's message plus
					// "\n- X", with called still true.
					errors = errors == null ? new StringBuffer() : errors;
					errors.append("\n- ");
					errors.append(se.getConcearnedQuestionnaire());
					isErrors = true;
				}
			}
		} finally {
			EventLog.logEventDone();
		}
		return createResult(projectArray, called, isErrors,
				detailsPossible, erroAbstract, message, errors, errorCode,
				context);
	}

	/**
	 * Builds the dialog contents: an error title and message with type 1, or a success title with
	 * a bullet list of the projects and type 4.
	 */
	private static DialogResult createResult(String[] projectArray,
			boolean called, boolean isErrors, boolean detailsPossible,
			String erroAbstract, String message, StringBuffer errors,
			int errorCode, Context context) {				
		int dialogType;
		if (isErrors) {
			if (errors != null) {
				message = message + errors.toString();
			}
			dialogType = 1;
		} else {
			dialogType = 4;
			erroAbstract = I18NTexts
					.getI18NText("CHOICE_DIALOG_QUESTIONIGS_DOWNLOADED_TITLE");
			message = I18NTexts.getI18NText("SYNC_LOG_ENTRY_TYPE_NEW_TASKS_LOADED");
			// Example: ["A", "B"] adds a tab, a bullet character and the name, then a newline,
			// once for A and once for B.
			for (int i = 0; i < projectArray.length; i++) {
				message += "\t\u25CF " + projectArray[i] + "\n";
			}
		}
		
		if (called) {
			// The context is cast to Activity here, so callers must pass an Activity whenever any
			// download can succeed.
			message = ManagementController.getInstance(context).syncBackup(
					(Activity) context, message);
		}
		// The error code is 0 unless a download failed.
		return new DialogResult(erroAbstract, message, dialogType,
				detailsPossible, errorCode);
	}

	/**
	 * Called from downloadProjects before each project loads, so the wait label always names the
	 * project currently downloading.
	 */
	public void setLabel(String projectName) {
		LocalBroadcastUtils
				.setWaitLabel(activity, I18NTexts
						.getI18NText("CHOICE_DIALOG_DOWNLOADING_ACTION_STRING")
						+ ": " + projectName);

	}
}
