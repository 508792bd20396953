/*
 * Sends the device's push registration to the server after checking the connection and the auth
 * token, then posts the server's message so that onPostExecute or onCommandFailed closes the wait
 * screen and logs any failure.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Sends the push registration (device token) of the device to the server; the wait screen ends when it is done.
 */
public class PushRegistrationCommand extends AbstractMQuestConnectionCommand<Void, IMessage> {

	public PushRegistrationCommand(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		super.runCmd();
		super.assertConnectionAvailable();
		// If the token refresh reports true, the command returns here and posts no result.
		if (refreshAuthToken(activity)) {
			return;
		}
		IMessage result = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD()
				.syncPushRegistrationData(new IProgressCallbackClient() {

					// Keeps the last label so that getWaitLabel returns what the sync last set;
					// each new label is also forwarded to the wait screen.
					private String waitLabel = "";

					@Override
					public String getWaitLabel() {
						return waitLabel;
					}

					@Override
					public void setWaitLabel(String text) {
						waitLabel = text;
						LocalBroadcastUtils.setWaitLabel(activity, text);
					}

					@Override
					public void setProgressValue(int progressValue) {
						// no progress support
					}
				});
		postResult(result);
	}

	@Override
	protected void onPostExecute(MQuestCommandResult<IMessage> result) {
		LocalBroadcastUtils.stopWaitScreen(activity);
		IMessage message = result.getResult();
		// A message with a non-zero error code counts as a failed registration but is only logged;
		// a null message is ignored.
		if (message != null && message.getErrorCode() != 0) {
			log.error("push registration failed: " + message.getMessage());
		}
	}

	@Override
	protected void onCommandFailed(MQuestCommandResult<IMessage> result) {
		LocalBroadcastUtils.stopWaitScreen(activity);
		// The error's cause carries the message of the exception that stopped runCmd.
		log.error("push registration failed: " + result.getError().<Throwable> getCause().getMessage());
	}
}
