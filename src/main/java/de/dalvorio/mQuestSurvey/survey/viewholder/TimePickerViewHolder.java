/*
 * Row for a time question: it shows a time picker and sets its hour and minute from outside. Each
 * change made in it goes to the event listener with the row's adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

/**
 * Time question.
 */
public class TimePickerViewHolder extends AbstractViewHolder implements TimePicker.OnTimeChangedListener {

	private final TimePicker timePicker;

	public TimePickerViewHolder(View itemView, ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
		super(itemView, eventListener);
		timePicker = itemView.findViewById(R.id.time_picker);
		// Shows 12 or 24 hours as the device's time setting says.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(itemView.getContext()));
		// The same date picker setting also decides whether the time fields may take keyboard
		// focus.
		timePicker.setDescendantFocusability(surveyAccess.canEditDatePickerWithKeyboard()
				? TimePicker.FOCUS_AFTER_DESCENDANTS : TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setOnTimeChangedListener(this);
	}

	/**
	 * hour runs from 0 to 23 whatever the display format.
	 */
	public void setTime(int hour, int minute) {
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
	}

	@Override
	public void setEnabled(boolean enabled) {
		timePicker.setEnabled(enabled);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		eventListener.onTimeChanged(getAdapterPosition(), view, hourOfDay, minute);
	}
}
