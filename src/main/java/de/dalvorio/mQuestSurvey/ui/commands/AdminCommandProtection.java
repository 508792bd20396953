package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Starts commands; a command whose id is listed in the admin commands (configuration
 * "admin_cmds", separated by ';') runs only after the administrator password was entered.
 */
public class AdminCommandProtection {

	/**
	 * Starts the command, asking for the administrator password first if the command is protected.
	 *
	 * @param command the command
	 * @param useBackgroundThread true to run an unprotected command on the backend thread, false to run it at once
	 * @param activity the activity that shows the password dialog
	 */
	public static void startPwProtected(AbstractMQuestCommand command, boolean useBackgroundThread, Activity activity) {
		if (isProtected(command.getCommandId())) {
			DialogFactory.displayOkOrCancelPwCheckDialog(activity, I18NTexts.getI18NText("ADMIN_CHECK_SCREEN_TITLE"), 5,
					I18NTexts.getI18NText("ADMIN_CHECK_DESCRIPTION_TEXT"), I18NTexts.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"),
					MQuestConfiguration.adminPassword, command, null);
		} else if (useBackgroundThread) {
			command.startCommand();
		} else {
			command.execute();
		}
	}

	private static boolean isProtected(String commandId) {
		if (commandId == null || MQuestConfiguration.admCmds == null) {
			return false;
		}
		for (String adminCommand : MQuestConfiguration.admCmds.split(";")) {
			if (commandId.equals(adminCommand.trim())) {
				return true;
			}
		}
		return false;
	}
}
