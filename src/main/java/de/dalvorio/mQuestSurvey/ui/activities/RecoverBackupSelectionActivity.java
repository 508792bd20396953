/*
 * Lists the available backups in a single-choice list and restores the selected one after
 * confirmation. initManagementListView sets the title and an info text showing the backup
 * directory, then fills listData with the sorted backup names. When exactly one entry is selected,
 * onOkSubmit shows a confirmation dialog. Its command first writes a fresh safety backup named
 * "Auto_Backup_On_Restore" and restores the selected backup only if that backup succeeded. Every
 * restore attempt ends with a dialog whose OK command finishes the activity and exits the process,
 * so the app has to be started again.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class RecoverBackupSelectionActivity extends AbstractManagementListActivity {

	@Override
	protected void initManagementListView() {
		// set title
		setTitle(I18NTexts.getI18NText("BACKUP_DATA_RECOVER_SELECTION_TITLE"));

		// set infoView data
		String backupDir = EnvAdaptorAndroidImpl.getBackupDir();
		// Regex replace that also shows the second path form, e.g. "/data/user/0/pkg/backup"
		// becomes "/data/data/pkg/backup".
		String systemBackupDir = backupDir.replaceAll("user/0", "data");
		infoView.setText(I18NTexts.getI18NText("BACKUP_DATA_RECOVER_SELECTION_MESSAGE") + "\n\n" + backupDir
				+ "\n(" + systemBackupDir + ")");

		// get possible backups
		listData = AbstractEnvAdaptorFactory.getInstance().listBackups();
		// A null result becomes an empty array, so the adapter shows no rows instead of failing.
		if (listData == null) {
			listData = new String[0];
		} else {
			listData = StringUtil.sortStrings(listData, false, true);
		}

		// build arrayView on top of the backup-list/data
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.mquest_list_view_item_ss, listData);

		// set the arrayView and selectionType
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onOkSubmit() {
		final String[] selectedItems = getSelectedItems();
		// With zero or several selected entries, pressing OK does nothing and no dialog appears.
		if (selectedItems.length == 1) {
			DialogFactory.displayOkOrCancelDialog(this,
					I18NTexts.getI18NText("BACKUP_DATA_RECOVER_CONFIRM_DIALOG_TITLE"),
					I18NTexts.getI18NText("BACKUP_DATA_RECOVER_CONFIRM_DIALOG_MESSAGE"),
					3, new AbstractMQuestCommand(this) {
						@Override
						public void runCmd() {
							String path;
							RecoverBackupSelectionActivity.this.showWaitscreen(I18NTexts.getI18NText("BACKUP_DATA_RECOVER_WAITSCREEN_LABEL"));
							path = AbstractEnvAdaptorFactory.getInstance().backupMQuestData(
									"Auto_Backup_On_Restore", false, false);
							// A null path means the safety backup failed, so the selected backup
							// is not restored and current data stays untouched.
							if (path == null) {
								DialogFactory.displayOkDialog(activity,
										I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
										I18NTexts.getI18NText("BACKUP_DATA_RECOVER_ERROR_MESSAGE")
												+ "\nUnknown backup error - please check the log-file.",
										1, null);
							} else {
								ManagementController.getInstance(RecoverBackupSelectionActivity.this).logMQuestStatus(
										"before starting to recover backup: " + selectedItems[0]);
								// restoreBackup returns null on success, otherwise an error
								// message that is shown to the user.
								String error = AbstractEnvAdaptorFactory.getInstance()
										.restoreBackup(selectedItems[0]);
								// The error dialog also gets the restart command, because a failed
								// restore may have left data partly replaced.
								if (error != null) {
									DialogFactory.displayOkDialog(activity,
											I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"), error,
											1,
											getFinishMQuestCmd4Restart());
								} else {
									DialogFactory.displayOkDialog(activity,
											I18NTexts.getI18NText("BACKUP_DATA_RECOVER_SUCCESS_DIALOG_TITLE"),
											I18NTexts.getI18NText("BACKUP_DATA_RECOVER_SUCCESS_DIALOG_MESSAGE")
													+ I18NTexts.getI18NText("BACKUP_DATA_RECOVER_RESTART_MESSAGE"),
											4, getFinishMQuestCmd4Restart());
								}
							}
						}

					}, null);
		}
	}

	/**
	 * This command is used after a backup restore attempt. After clicking
	 * "Ok" mQuest is stopped and the user has to restart it.
	 */
	private AbstractMQuestCommand getFinishMQuestCmd4Restart() {
		return new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				EventLog.log("Stopped mQuest after successfully recovering a backup - Version: 25.4.0, Build: 250400, 2026-01-28 15:17");
				activity.finish();
				// After finishing the activity, the whole process is terminated with status 1.
				System.exit(1);
			}
		};
	}

	@Override
	protected void onCancelSubmit() {
		// Cancel just closes the list without restoring anything.
		finish();
	}
}
