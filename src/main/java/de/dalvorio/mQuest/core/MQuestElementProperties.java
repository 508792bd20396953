/*
 * Wraps a Properties table as IElementProperties, with lookups passed straight through.
 */
package de.dalvorio.mQuest.core;

import de.dalvorio.mQuest.base.IElementProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Element properties backed by {@link Properties}.
 */
public class MQuestElementProperties implements IElementProperties {

	private final Properties properties;

	public MQuestElementProperties(Properties properties) {
		// A null argument gives an empty table, so the getters never meet a null field.
		this.properties = properties != null ? properties : new Properties();
	}

	@Override
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	@Override
	public Set getEntries() {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		// stringPropertyNames also includes defaults of the Properties and skips non-String keys
		// or values. The LinkedHashMap keeps its unspecified iteration order in a separate copy.
		for (String key : properties.stringPropertyNames()) {
			entries.put(key, properties.getProperty(key));
		}
		return entries.entrySet();
	}
}
