package de.dalvorio.mQuest.core.mese.util;

/**
 * The text bundle <code>&lt;key&gt;_&lt;lang&gt;.properties</code> of one language.
 */
public class MQuestResourceBundleImpl extends MQuestResourceBundle {

	public MQuestResourceBundleImpl(String key, String lang) {
		super(lang == null || lang.isEmpty() ? key : key + "_" + lang, false);
	}
}
