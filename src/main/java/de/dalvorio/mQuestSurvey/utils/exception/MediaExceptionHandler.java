package de.dalvorio.mQuestSurvey.utils.exception;

import android.app.Activity;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Shows a failed media operation (photo, video) to the user: an OK dialog with the text for the
 * exception's type.
 */
public class MediaExceptionHandler {

	/**
	 * @param activity the screen that shows the dialog
	 * @param e the exception; its type chooses the text
	 */
	public static void handleMediaException(Activity activity, MediaException e) {
		String messageKey;
		switch (e.getType()) {
		case 103:
			// the recorded video could not be stored as response file
			messageKey = I18NTexts.MEDIA_ERROR_COULD_NOT_CREATE_VIDEO_FILE;
			break;
		case 108:
			// a photo could not be copied into the media directory
			messageKey = I18NTexts.MEDIA_ERROR_STORAGE_FULL_OR_NOT_ACCESSABLE;
			break;
		default:
			messageKey = I18NTexts.MEDIA_ATTACHMENT_ERROR;
			break;
		}
		// icon 1: error
		DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
				I18NTexts.getI18NText(messageKey), 1, null);
	}
}
