package de.dalvorio.core.mese.util;

import java.util.Calendar;

/**
 * Converts dates and times between their stored form ("Cx" format: date <code>yyyyMMdd</code>,
 * time <code>HHmm</code>) and field arrays or ISO text.
 */
public abstract class DateTimeUtil
{
	/**
	 * @param date {year, month (1-12), day}
	 * @return the date as <code>yyyyMMdd</code>
	 */
	public static String getCxDateFormat(int[] date)
	{
		return String.format("%04d%02d%02d", date[0], date[1], date[2]);
	}

	/**
	 * @param time {hour, minute}
	 * @return the time as <code>HHmm</code>
	 */
	public static String getCxTimeFormat(int[] time)
	{
		return String.format("%02d%02d", time[0], time[1]);
	}

	/**
	 * @return {year, month (1-12), day}, or null if the value is no stored date
	 */
	public static int[] getDateOutOfCxFormat(String value)
	{
		String digits = value == null ? "" : value.trim();
		if (digits.length() != 8)
			return null;
		try
		{
			return new int[] {Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)),
					Integer.parseInt(digits.substring(6, 8))};
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * @return {hour, minute}, or null if the value is no stored time (<code>HHmm</code> or <code>HH:mm</code>)
	 */
	public static int[] getTimeOutOfCxFormat(String value)
	{
		String digits = value == null ? "" : value.trim().replace(":", "");
		if (digits.length() != 4)
			return null;
		try
		{
			return new int[] {Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4))};
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * @return the stored date as <code>yyyy-MM-dd</code>, or null
	 */
	public static String getIsoDateFormat(String cxDate)
	{
		int[] d = getDateOutOfCxFormat(cxDate);
		return d == null ? null : String.format("%04d-%02d-%02d", d[0], d[1], d[2]);
	}

	/**
	 * @return the stored time as <code>HH:mm</code>, or null
	 */
	public static String getIsoTimeFormat(String cxTime)
	{
		int[] t = getTimeOutOfCxFormat(cxTime);
		return t == null ? null : String.format("%02d:%02d", t[0], t[1]);
	}

	/**
	 * @param date {year, month (1-12), day}
	 */
	public static boolean isValidDate(int[] date)
	{
		if (date == null || date.length < 3 || date[1] < 1 || date[1] > 12 || date[2] < 1)
			return false;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(date[0], date[1] - 1, 1);
		return date[2] <= cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @param time {hour, minute}
	 */
	public static boolean isValidTime(int[] time)
	{
		return time != null && time.length >= 2 && time[0] >= 0 && time[0] < 24 && time[1] >= 0 && time[1] < 60;
	}
}
