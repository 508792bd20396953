package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings kept on the device (not in the properties database): flags and values of the screens.
 */
public class MQuestPreferences
{
	private static final String PREFERENCES_NAME = "mQuestPreferences";

	private SharedPreferences get(Context context)
	{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getPreferenceValue(Context context, String key, boolean defaultValue)
	{
		return get(context).getBoolean(key, defaultValue);
	}

	public int getPreferenceValue(Context context, String key, int defaultValue)
	{
		return get(context).getInt(key, defaultValue);
	}

	public void setPreferenceValue(Context context, String key, boolean value)
	{
		get(context).edit().putBoolean(key, value).apply();
	}

	public void setPreferenceValue(Context context, String key, int value)
	{
		get(context).edit().putInt(key, value).apply();
	}
}
