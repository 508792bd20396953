package de.dalvorio.mQuest.adaptor;

import java.util.Date;

/**
 * Calendar of the platform (fields as in {@link java.util.Calendar}).
 */
public interface ICalendarAdaptor {

	void setTime(Date date);

	int get(int field);
}
