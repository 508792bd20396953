package de.dalvorio.mQuestSurvey.context;

import android.content.Context;

/**
 * A class used by those parts of our code which are not allowed to get instantiated like broadcast receivers. Stores a
 * static reference to a {@link Context} so the application context can be accessed globally.
 * 
 */
public class MQuestApplicationContext
{

	/**
	 * Static reference to the {@link Context}.
	 */
	public static Context instance;

	/**
	 * Gets the application {@link Context}.
	 * 
	 * @return the application {@link Context} of the stored instance.
	 */
	public static Context getContext()
	{
		// Throws NullPointerException while instance is still null, so callers must only use this
		// after instance has been assigned.
		return instance.getApplicationContext();
	}
}
