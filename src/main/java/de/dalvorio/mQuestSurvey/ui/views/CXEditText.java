/*
 * An edit text that, after setPasteEnabled(false), ignores the paste and paste-as-plain-text menu
 * commands while every other text command works as usual.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field of the survey whose paste can be switched off.
 */
public class CXEditText extends AppCompatEditText {

	private boolean pasteEnabled = true;

	public CXEditText(Context context) {
		super(context);
	}

	public CXEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPasteEnabled(boolean pasteEnabled) {
		this.pasteEnabled = pasteEnabled;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Returning false reports the item as unhandled, so nothing is inserted.
		if (!pasteEnabled && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
			return false;
		}
		return super.onTextContextMenuItem(id);
	}
}
