/*
 * Adds a capture button to the text row that starts an external code scanner through an intent
 * action. A result with scan text replaces the response, clears the coded answers, redraws the row
 * and triggers the reaction. All other clicks keep the text field handling of the parent.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;

/**
 * Optical code question (type 3, choice type 28): a text field that a code scanner app fills
 * (view type 202).
 */
public class OpticalCodeContentProvider extends TextInputContentProvider {

	/**
	 * Checked in onActivityResult so that results of other requests are ignored.
	 */
	private static final byte SCAN_REQUEST_CODE = 2;

	public OpticalCodeContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected int getResponseViewType(int position) {
		return 202;
	}

	@Override
	protected void onResponseItemClicked(int position, View view) {
		if (view.getId() == R.id.optical_code_capture_btn) {
			try {
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// When no app handles the scan action, a toast is shown and the response stays as
				// it was.
				toast("Code scanner not available!");
			}
		} else {
			super.onResponseItemClicked(position, view);
		}
	}

	@Override
	public void onActivityResult(byte requestCode, int resultCode, Intent intent) {
		// Needs the matching request code, an OK result and a scan text extra; a canceled scan
		// leaves the response untouched.
		if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null
				&& intent.getStringExtra("SCAN_RESULT") != null) {
			data.setResponse(intent.getStringExtra("SCAN_RESULT"));
			deselectCodedAnswers();
			notifyResponseItemChanged(0);
			triggerReaction();
		}
	}
}
