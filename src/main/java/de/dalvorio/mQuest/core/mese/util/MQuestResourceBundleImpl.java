package de.dalvorio.mQuest.core.mese.util;

/**
 * The text bundle <code>&lt;key&gt;_&lt;lang&gt;.properties</code> of one language. As with
 * java.util.ResourceBundle, a language without its own file reads the base bundle
 * <code>&lt;key&gt;.properties</code>, which holds the default (English) texts.
 */
public class MQuestResourceBundleImpl extends MQuestResourceBundle {

	public MQuestResourceBundleImpl(String key, String lang) {
		super(nameOf(key, lang), false);
	}

	private static String nameOf(String key, String lang) {
		if (key == null || lang == null || lang.isEmpty())
			return key;
		String name = key + "_" + lang;
		ClassLoader loader = MQuestResourceBundleImpl.class.getClassLoader();
		if (loader.getResource(name + ".properties") != null || ClassLoader.getSystemResource(name + ".properties") != null)
			return name;
		return key;
	}
}
