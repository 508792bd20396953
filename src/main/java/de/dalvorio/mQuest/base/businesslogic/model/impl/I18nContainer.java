package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.util.Iterator;
import java.util.Map;

/**
 * Reads a text from a map of language code to text.
 */
public class I18nContainer
{
	/**
	 * @return the text for the language, else the English one, else any text, null for an empty
	 *         or null map
	 */
	public static String get(Map<?, ?> texts, String lang) {
		if (texts == null || texts.isEmpty()) {
			return null;
		}
		Object text = lang != null ? texts.get(lang) : null;
		if (text == null) {
			text = texts.get("en");
		}
		if (text == null) {
			Iterator<?> it = texts.values().iterator();
			while (text == null && it.hasNext()) {
				text = it.next();
			}
		}
		return text == null ? null : text.toString();
	}
}
