/*
 * Row for a date question: it shows a date picker, sets its date from outside and reports each
 * change made in it, with the row's adapter position, to the event listener.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.DatePicker;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

/**
 * Date question.
 */
public class DatePickerViewHolder extends AbstractViewHolder implements DatePicker.OnDateChangedListener {

	private final DatePicker datePicker;

	public DatePickerViewHolder(View itemView, ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
		super(itemView, eventListener);
		datePicker = itemView.findViewById(R.id.date_picker);
		// When keyboard editing is off, FOCUS_BLOCK_DESCENDANTS keeps the picker's inner fields
		// from taking focus, so only touch can change the date.
		datePicker.setDescendantFocusability(surveyAccess.canEditDatePickerWithKeyboard()
				? DatePicker.FOCUS_AFTER_DESCENDANTS : DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setOnDateChangedListener(this);
	}

	/**
	 * @param month the month from 0
	 */
	public void setDate(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}

	@Override
	public void setEnabled(boolean enabled) {
		datePicker.setEnabled(enabled);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear counts from 0, as in setDate.
		eventListener.onDateChanged(getAdapterPosition(), view, year, monthOfYear, dayOfMonth);
	}
}
