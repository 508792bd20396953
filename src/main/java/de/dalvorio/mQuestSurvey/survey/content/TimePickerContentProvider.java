/*
 * Holds a time-of-day answer as an hour and a minute. The values are parsed from the stored
 * response text through DateTimeUtil, falling back to the current time when the text is empty or
 * invalid. They are shown in a single time picker row and updated from picker changes. Before the
 * response is saved, they are written back as text in the same format.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.widget.TimePicker;

import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.TimePickerViewHolder;

import java.util.Calendar;

public class TimePickerContentProvider extends
		AbstractSurveyElementContentProvider<TimePickerContentProvider.TimePickerValues> {

	public TimePickerContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		String responseText = data.getSurveyElement().getResponse().getResponseText();

		// fromCXTimeFormat always returns values, so an unanswered question starts at the current
		// time.
		TimePickerValues timePickerModel = TimePickerValues.fromCXTimeFormat(responseText);
		data.setResponse(timePickerModel);
	}

	@Override
	protected void bindViewInResponseSectionAt(int position,
			AbstractViewHolder holder) {
		TimePickerViewHolder timePickerViewHolder = (TimePickerViewHolder) holder;
		// The null check covers a response that was never set by initResponseSectionModel.
		if (data.getResponse() != null){
			timePickerViewHolder.setTime(data.getResponse().hour, data.getResponse().minute);
		}
		timePickerViewHolder.setEnabled(!super.disableResponseSection());
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int position) {
		return 304;
	}

	@Override
	protected void prepareSurveyElementResponse() {
		TimePickerValues timePicker = data.getResponse();
		if (timePicker != null){
			// Because the model is seeded with the current time, that time is saved even if the
			// picker is never touched.
			data.getSurveyElement().getResponse().setResponseText(timePicker.toCXTimeFormat());
		}
	}

	@Override
	protected void resetChoiceForCoding(boolean currentSurveyElement) {
		//model has just one item
	}

	@Override
	protected void onResponseTimeChanged(int position, TimePicker view,
			int hourOfDay, int minute) {
		// A first change on an empty model only creates the values; later changes update them in
		// place and trigger the delayed reaction.
		if (data.getResponse() == null){
			data.setResponse(new TimePickerValues(hourOfDay, minute));
		} else {
			data.getResponse().setTime(hourOfDay, minute);
			triggerReaction_withDelay();
		}
	}

	public static class TimePickerValues {
		/**
		 * Hour of day on a 24-hour clock when taken from getTimeNow; values from the picker are
		 * stored as given.
		 */
		private int hour;
		private int minute;

		public static TimePickerValues fromCXTimeFormat(String cxTimeFormat){
			TimePickerValues timePickerModel;

			if (!StringUtil.isNullOrEmptyString(cxTimeFormat)){
				int[] time_components = DateTimeUtil.getTimeOutOfCxFormat(cxTimeFormat);
				// Components that fail validation fall back to the current time, as empty text
				// does.
				if (DateTimeUtil.isValidTime(time_components)){
					timePickerModel = new TimePickerValues(time_components[0], time_components[1]);
				}
				else {
					timePickerModel = getTimeNow();
				}
			}
			else {
				timePickerModel = getTimeNow();
			}

			return timePickerModel;
		}

		public TimePickerValues(int hour, int minute){
			setTime(hour, minute);
		}

		public void setTime(int hour, int minute){
			this.hour = hour;
			this.minute = minute;
		}

		public String toCXTimeFormat(){
			// The components are passed in hour, minute order.
			return DateTimeUtil.getCxTimeFormat(new int[]{hour, minute});
		}

		private static TimePickerValues getTimeNow(){
			Calendar calendar = Calendar.getInstance();
			TimePickerValues timePickerModel = new TimePickerValues(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			return timePickerModel;
		}
	}
}
