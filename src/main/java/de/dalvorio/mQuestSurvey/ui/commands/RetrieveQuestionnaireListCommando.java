/*
 * Opens the project download screen once the user is logged in and a connection is available. When
 * a login is needed it shows the login screen with this command and request code 213, and then
 * returns. It also returns when the connection check fails, after the connection summary has been
 * handled with the confirmation command.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.ui.management.download.DownloadProjectsActivity;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

public class RetrieveQuestionnaireListCommando extends
		AbstractMQuestConnectionCommand {
	private ManagementController managementController;

	public RetrieveQuestionnaireListCommando(Activity activity) {
		super(activity);
		this.managementController = ManagementController.getInstance(activity);
	}

	public String getCommandId() {
		return "download";
	}

	public void runCmd() {
		super.runCmd();

		if (super.isUserLoginRequired()) {
			// The login gets the same request code 213 that is used for the download screen below.
			super.displayLogin(this, 213);
			return;
		}
		// No Connection -> go back
		if (!super.checkConnectionAndSummarizeWhenDisconnected(confirmCommand))
			return;

		// This point is reached only when no login is required and the connection check passed.
		Intent intent = new Intent(activity, DownloadProjectsActivity.class);
		activity.startActivityForResult(intent, 213);

	}
}
