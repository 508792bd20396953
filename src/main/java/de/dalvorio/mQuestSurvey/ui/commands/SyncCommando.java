/*
 * Runs a client synchronization through the admin factory's sync delegate and turns its outcome
 * into dialogs. runCmd checks the connection, may stop early while an auth token refresh runs, and
 * raises LOGIN_REQUIRED when no login exists before syncing. Thrown failures reach
 * onCommandFailed, which shows either the login screen or a connection summary. A returned message
 * reaches onPostExecute, which picks a dialog by the message's error code.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey._mq.control.AppVersionControl;
import de.dalvorio.mQuestSurvey.sync.SyncConflictHandler;
import de.dalvorio.mQuestSurvey.ui.commands.error.MQuestCommandException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError.Reason;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;

public class SyncCommando extends AbstractMQuestConnectionCommand<Void, IMessage>
{

	public SyncCommando(Activity activity)
	{
		super(activity);
	}

	@Override
	public String getCommandId()
	{
		return "sync";
	}

	@Override
	public void runCmd()
	{
		super.runCmd();
		super.assertConnectionAvailable();
		
		// When a token refresh is already under way, the command returns here without syncing or
		// posting any result.
		boolean refreshInProgress = refreshAuthToken(activity);
		
		if (refreshInProgress)
		{
			return;
		}
		if (isUserLoginRequired())
		{
			throw new MQuestCommandException(Reason.LOGIN_REQUIRED, "Authentication missing!");
		}
		
		// The sync runs on the calling thread. The callback reads the current wait label from the
		// activity's waitScreenLabel field by reflection and sends label changes as local
		// broadcasts. Progress values are ignored.
		IMessage result =  MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().syncMQuestClient(new IProgressCallbackClient() {

			@Override
			public String getWaitLabel()
			{
				return ReflectionUtils.getFieldValue(activity, "waitScreenLabel", "");
			}

			@Override
			public void setWaitLabel(String text)
			{
				LocalBroadcastUtils.setWaitLabel(activity, text);
			}

			@Override
			public void setProgressValue(int progressValue)
			{
				// no progress support
			}
		});

		postResult(result);
	}

	@Override
	protected void onCommandFailed(MQuestCommandResult<IMessage> result)
	{
		Reason reason = result.getError().getReason();
		AbstractMQuestCommand nextCommand;
		switch (reason)
		{
		case LOGIN_REQUIRED:
			super.displayLogin(this, 515);
			break;
		case UNSPECIFIED:
		default:
			// Uses confirmErrorCommand when it is set and otherwise falls back to confirmCommand,
			// so the summary dialog always has a follow-up command.
			nextCommand = confirmErrorCommand == null ? confirmCommand : confirmErrorCommand;
			// The explicit type argument makes the generic getCause return a Throwable so that its
			// message can be shown.
			super.displayConnectionSummary(result.getError().<Throwable> getCause().getMessage(), nextCommand);
		}
	}

	@Override
	protected void onPostExecute(MQuestCommandResult<IMessage> result)
	{
		IMessage message = result.getResult();
		// A null message means there is nothing to show, so no dialog appears.
		if (message == null)
		{
			return;
		}
		switch (message.getErrorCode())
		{
		// unauthorized
		case 2018:
		case 2083:
			// Both codes first run the unauthorized handling and then still show the server
			// message to the user.
			handleUnauthorizedError(activity);
			showResultMessage(message);
			break;
		// sync conflict due to paused datasets
		case 50010:
			// The confirm command for this message runs once the conflict dialog is dismissed.
			AbstractMQuestCommand onDialogDismissed = getConfirmDialogCommand(message);
			SyncConflictHandler.handleUpdateConflictDueToPausedDatasets(message, activity, onDialogDismissed);
			break;
		// app update required
		case 99999:
			showAppUpdateInfo(message);
			break;
		default:
			showResultMessage(message);
		}
	}
	
	private void showAppUpdateInfo(final IMessage message) {
		// On an AppCompatActivity the update dialog is shown on the UI thread, and its click
		// starts the confirm command. Other activities get a plain OK dialog with translated
		// texts.
		if (activity instanceof AppCompatActivity) {
			activity.runOnUiThread(() -> AppVersionControl.INSTANCE.showAppUpdateRequiredInfo(activity, (DialogInterface.OnClickListener) (dialogInterface, i) -> {
				// The qualified SyncCommando.super is needed inside the lambda to reach the
				// superclass method.
				final AbstractMQuestCommand confirmDialogCommand = SyncCommando.super.getConfirmDialogCommand(message);
				confirmDialogCommand.startCommand();
			}));
		} else {
			DialogFactory.displayOkDialog(activity,
					I18NTexts.getI18NText("APP_UPDATE_AVAILABLE"),
					I18NTexts.getI18NText("APP_UPDATE_REQUIRED"),
					3,
					getConfirmDialogCommand(message));
		}
	}

}
