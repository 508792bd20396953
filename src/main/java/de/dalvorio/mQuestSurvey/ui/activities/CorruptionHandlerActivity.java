package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import de.dalvorio.mQuest.base.I18NTexts;

/**
 * Shown when the database was found corrupted: tells whether the newest rolling backup was restored (extra
 * <code>success</code>) and ends the app, which has to be started again.
 */
public class CorruptionHandlerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean success = getIntent().getBooleanExtra("success", false);
		String title = I18NTexts.getI18NText(success ? "BACKUP_DATA_RECOVER_SUCCESS_DIALOG_TITLE" : "ALERT_ERROR_DIALOG_TITLE");
		String message = I18NTexts.getI18NText(success ? "BACKUP_DATA_RECOVER_SUCCESS_DIALOG_MESSAGE"
				: "BACKUP_DATA_RECOVER_ERROR_MESSAGE") + "\n" + I18NTexts.getI18NText("BACKUP_DATA_RECOVER_RESTART_MESSAGE");
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), (dialog, which) -> {
					finishAffinity();
					System.exit(0);
				}).show();
	}
}
