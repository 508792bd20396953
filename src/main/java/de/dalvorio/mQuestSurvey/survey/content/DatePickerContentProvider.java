/*
 * Keeps a date question's response as year, zero-based month and day, converting to and from the
 * stored cx date text. initResponseSectionModel parses the stored text and falls back to today
 * when it is empty or invalid, so the model is set after init. Picker changes update the model,
 * and prepareSurveyElementResponse writes it back as cx text. The month is zero-based in the
 * model, as DatePicker and Calendar use it, and shifted by one at both conversion points.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.widget.DatePicker;

import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.DatePickerViewHolder;

import java.util.Calendar;

public class DatePickerContentProvider extends AbstractSurveyElementContentProvider<DatePickerContentProvider.DatePickerValues> {

	public DatePickerContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}
	
	@Override
	protected void initResponseSectionModel() {
		DatePickerValues values = DatePickerValues.fromCXDateFormat(data.getSurveyElement().getResponse().getResponseText());
		data.setResponse(values);
	}
	
	@Override
	protected void bindViewInResponseSectionAt(int atPosition, AbstractViewHolder holder) {
		DatePickerViewHolder pHolder = (DatePickerViewHolder) holder;
		// A null model leaves the picker on whatever date it already shows.
		if(data.getResponse() != null) {
			pHolder.setDate(data.getResponse().year, data.getResponse().monthOfYear, data.getResponse().dayOfMonth);
		}
		// The picker follows the base class's section disabling, e.g. when the response section is
		// read-only.
		pHolder.setEnabled(!super.disableResponseSection());
	}

	@Override
	protected void prepareSurveyElementResponse() {
		DatePickerValues values = data.getResponse();
		if(values != null) {
			data.getSurveyElement().getResponse().setResponseText(values.toCXDateFormat());
		}
	}
	
	@Override
	protected void onResponseDateChanged(int atPosition, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// The first change only creates the model; only later changes, which mutate it in place,
		// trigger a delayed reaction.
		if(data.getResponse() == null) {
			data.setResponse(new DatePickerValues(year, monthOfYear, dayOfMonth));				
		} else {
			data.getResponse().setDate(year, monthOfYear, dayOfMonth);
			triggerReaction_withDelay();
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int atPosition) {
		return 303;
	}

	@Override
	protected void resetChoiceForCoding(boolean calculateCodes) {}
	
	/*******************************************************************************************************
	 ******** Inner Classes ********************************************************************************
	 *******************************************************************************************************/
	
	public static class DatePickerValues {
		private int year;
		private int monthOfYear;
		private int dayOfMonth;		
		
		public static DatePickerValues fromCXDateFormat(String cxDateValue) {
			DatePickerValues result = null;
			if(!StringUtil.isNullOrEmptyString(cxDateValue)) {
				// The parts are read as year, month in 1 to 12, and day, in that order.
				int[] valueParts = DateTimeUtil.getDateOutOfCxFormat(cxDateValue);
				if(DateTimeUtil.isValidDate(valueParts)) {
					// The month is shifted to zero-based, so a stored month of 3 becomes
					// monthOfYear 2.
					result = new DatePickerValues(valueParts[0], (valueParts[1] -1), valueParts[2]);			
				}
			}
			if(result == null) {
				// Empty, unparseable or invalid text all fall back to the current date.
				result = getDateToday();
			}
			return result;
		}
		
		public DatePickerValues(int year, int monthOfYear, int dayOfMonth) {
			setDate(year, monthOfYear, dayOfMonth);
		}

		public void setDate(int year, int monthOfYear, int dayOfMonth) {
			this.year = year;
			this.monthOfYear = monthOfYear;
			this.dayOfMonth = dayOfMonth;
		}
		
		/**
		 * @return date in cx format, with the month as [1-12]
		 */
		public String toCXDateFormat() {
			// Adding 1 reverses the shift made on parsing, so monthOfYear 11 is written as month
			// 12.
			return DateTimeUtil.getCxDateFormat(new int[]{year, (monthOfYear + 1), dayOfMonth});
		}
		
		private static DatePickerValues getDateToday() {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is already zero-based, matching the model without adjustment.
			int monthOfYear = cal.get(Calendar.MONTH);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerValues(year, monthOfYear, dayOfMonth);
		}
	}
}
