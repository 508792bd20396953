package de.dalvorio.mQuest.base.dao;

/**
 * Source of translated texts.
 */
public interface I18nAccess {

	/**
	 * @return the text of the key in the application language
	 */
	String getI18NText(String key);
}
