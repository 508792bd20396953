/*
 * Row with one line of text, such as a hint or a status. Callers can set its padding and gravity.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

/**
 * A line of text between the rows of an element (hints, status).
 */
public class SingleTextViewHolder extends AbstractViewHolder {

	private final TextView textView;

	public SingleTextViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		textView = itemView.findViewById(R.id.single_text_view);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * Same padding in pixels on all four sides.
	 */
	public void setPadding(int padding) {
		textView.setPadding(padding, padding, padding, padding);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		textView.setPadding(left, top, right, bottom);
	}

	/**
	 * Takes Android Gravity flags, e.g. Gravity.CENTER.
	 */
	public void setGravity(int gravity) {
		textView.setGravity(gravity);
	}

	@Override
	public void setEnabled(boolean enabled) {
		textView.setEnabled(enabled);
	}
}
