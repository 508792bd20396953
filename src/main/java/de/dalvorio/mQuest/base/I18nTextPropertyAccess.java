package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.ui.ITextPropertySource;

import java.util.Hashtable;

/**
 * Looks i18n keys up in the text properties of the current questionnaire.
 */
public class I18nTextPropertyAccess {

	private static final I18nTextPropertyAccess INSTANCE = new I18nTextPropertyAccess();

	private ITextPropertySource textPropertySource;

	private I18nTextPropertyAccess() {
	}

	public static I18nTextPropertyAccess getInstance() {
		return INSTANCE;
	}

	public synchronized void setITextPropertySource(ITextPropertySource source) {
		this.textPropertySource = source;
	}

	/**
	 * @return the text the current questionnaire gives for the key, or null if none
	 */
	public synchronized String getI18NFromTextProperty(String key) {
		if (textPropertySource == null || key == null) {
			return null;
		}
		Hashtable textProperties = textPropertySource.getTextProperties();
		Object text = textProperties != null ? textProperties.get(key) : null;
		return text != null ? text.toString() : null;
	}
}
