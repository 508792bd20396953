/*
 * Checks the message CorruptionHandlerActivity shows for each value of its success extra: the
 * restore outcome text and the restart text, joined by a newline.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.mQuest.base.I18NTexts;

/**
 * A corrupted database ends in this screen: it tells whether the rolling backup was restored, and asks for a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CorruptionHandlerActivityTest {

	/**
	 * setup runs the activity through resume; the dialog it opened by then is read as the latest
	 * alert dialog.
	 */
	private String shownMessage(boolean success) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorruptionHandlerActivity.class)
				.putExtra("success", success);
		Robolectric.buildActivity(CorruptionHandlerActivity.class, intent).setup();
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void restoredBackupIsReported() {
		// The expected text is built from the same I18NTexts keys, so the check follows the
		// catalog rather than fixed wording.
		assertEquals(I18NTexts.getI18NText("BACKUP_DATA_RECOVER_SUCCESS_DIALOG_MESSAGE") + "\n"
				+ I18NTexts.getI18NText("BACKUP_DATA_RECOVER_RESTART_MESSAGE"), shownMessage(true));
	}

	@Test
	public void failedRestoreIsReported() {
		assertEquals(I18NTexts.getI18NText("BACKUP_DATA_RECOVER_ERROR_MESSAGE") + "\n"
				+ I18NTexts.getI18NText("BACKUP_DATA_RECOVER_RESTART_MESSAGE"), shownMessage(false));
	}
}
