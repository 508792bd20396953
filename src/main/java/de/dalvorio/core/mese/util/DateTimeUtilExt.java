package de.dalvorio.core.mese.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats timestamps as text.
 */
public abstract class DateTimeUtilExt
{
	/**
	 * @return the timestamp (ms) as <code>yyyy-MM-dd HH:mm:ss</code> in the default time zone
	 */
	public static String date2String(long millis)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
