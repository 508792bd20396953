/*
 * Row that shows the validation message of an element inside a composite question; enabling it
 * only greys or ungreys the message.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

/**
 * The validation message of an element within a composite question.
 */
public class SurveyElementValidationViewHolder extends AbstractViewHolder {

	private final TextView message;

	public SurveyElementValidationViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		message = itemView.findViewById(R.id.validation_message);
	}

	public void setMessage(CharSequence text) {
		message.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		message.setEnabled(enabled);
	}
}
