package de.dalvorio.mQuest.base.ui;

import java.util.Hashtable;

/**
 * Gives the text properties of the current questionnaire, which override i18n texts.
 */
public interface ITextPropertySource {

	/**
	 * @return the text properties (i18n key to text), or null if no questionnaire is current
	 */
	Hashtable getTextProperties();
}
