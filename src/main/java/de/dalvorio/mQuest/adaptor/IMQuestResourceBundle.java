package de.dalvorio.mQuest.adaptor;

/**
 * A properties bundle read by name (configuration or texts).
 */
public interface IMQuestResourceBundle {

	/**
	 * Reads the bundle. Must be called before the getters.
	 */
	void load();

	/**
	 * Drops the values read.
	 */
	void clear();

	/**
	 * @return the value of the key
	 * @throws java.util.MissingResourceException if the bundle has no such key
	 */
	String getString(String key);

	/**
	 * @return true if the value of the key is "true" (ignoring case)
	 */
	boolean getBoolean(String key);

	/**
	 * @return the value of the key as integer
	 */
	int getInteger(String key);
}
