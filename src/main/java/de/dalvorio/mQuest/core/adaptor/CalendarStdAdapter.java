package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar adaptor backed by {@link Calendar} of the default time zone.
 */
public class CalendarStdAdapter implements ICalendarAdaptor {

	private final Calendar calendar = Calendar.getInstance();

	public CalendarStdAdapter() {
	}

	@Override
	public void setTime(Date date) {
		calendar.setTime(date);
	}

	@Override
	public int get(int field) {
		return calendar.get(field);
	}
}
