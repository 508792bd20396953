package de.dalvorio.mQuest.base;

import java.util.Set;

/**
 * The parsed element properties (<code>key=value</code> lines) of a survey element.
 */
public interface IElementProperties {

	String getProperty(String key);

	String getProperty(String key, String defaultValue);

	/**
	 * @return the entries as {@link java.util.Map.Entry} of String to String
	 */
	Set getEntries();
}
