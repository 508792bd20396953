package de.dalvorio.mQuestSurvey.utils.exception;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Shows a business exception of the survey logic to the user: an OK dialog with the exception's
 * title and message.
 */
public class MQuestBusinessExceptionHandler {

	/**
	 * @param activity the screen that shows the dialog
	 * @param e the exception, its title and message are shown
	 */
	public static void handle(Activity activity, MQuestBusinessException e) {
		// icon 1: error
		DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), 1, null);
	}
}
