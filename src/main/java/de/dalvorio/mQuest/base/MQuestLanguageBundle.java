package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

import java.util.HashMap;

/**
 * A singleton that wraps the fetching of translations from the resource bundles. It loads translations on demand.
 */
public class MQuestLanguageBundle {

	private static final String MQUEST_LANGUAGE_FILE_QNING = "Client_i18n_qning";
	private static final String MQUEST_LANGUAGE_FILE_ADMIN = "Client_i18n_admin";
	private static final String MQUEST_LANGUAGE_FILE_INTERN = "Client_i18n_intern";

	private static final String FALLBACK_LANGUAGE = "en";
	
	private static MQuestLanguageBundle instance = null;
	private final HashMap i18nTextsQning;
	private final HashMap i18nTextsAdmin;
	private final HashMap i18nTextsIntern;
	private final HashMap i18nTextsCustom;
	private final String[] appLanguages;
	private final String customBundle;

	private MQuestLanguageBundle() {
		this.i18nTextsQning = new HashMap();
		this.i18nTextsAdmin = new HashMap();
		this.i18nTextsIntern = new HashMap();
		this.i18nTextsCustom = new HashMap();

		final String appLangStr = MQuestConfiguration.appLanguages;
		// A space-separated list; for example, "en de" becomes ["en", "de"].
		this.appLanguages = StringUtil.vector2StringArray(StringUtil.string2Vector(appLangStr, ' '));

		final String customBundleConf = MQuestConfiguration.customI18nBundle;
		// An empty or null setting disables the custom bundle lookups in getI18NText.
		this.customBundle = (StringUtil.isNullOrEmptyString(customBundleConf) ? null : customBundleConf);
	}

	/**
	 * Lazily created under the class lock. Configuration is read only at first creation, so later
	 * changes to appLanguages or customI18nBundle are not seen.
	 */
	public synchronized static MQuestLanguageBundle getInstance() {
		if (instance == null) {
			instance = new MQuestLanguageBundle();
		}
		return instance;
	}

	/**
	 * The table is chosen by the identity of the map instance, and any other map loads the custom
	 * bundle. Only non-null bundles are cached, so a language with no bundle is retried on every
	 * lookup.
	 */
	private IMQuestResourceBundle getAndLoadLanguageTable(final HashMap tableToLoad, final String language) {
		final AbstractQuestioningBaseFactory qning = AbstractQuestioningBaseFactory.getInstance();
		IMQuestResourceBundle bundle = null;
		if (tableToLoad == i18nTextsQning) {
			bundle = qning.getMQuestResourceBundle(MQUEST_LANGUAGE_FILE_QNING, language);
		} else if (tableToLoad == i18nTextsAdmin) {
			bundle = qning.getMQuestResourceBundle(MQUEST_LANGUAGE_FILE_ADMIN, language);
		} else if (tableToLoad == i18nTextsIntern) {
			bundle = qning.getMQuestResourceBundle(MQUEST_LANGUAGE_FILE_INTERN, language);
		} else {
			bundle = qning.getMQuestResourceBundle(this.customBundle, language);
		}
		if (bundle != null) {
			tableToLoad.put(language, bundle);
		}
		return bundle;
	}

	private boolean isAvailableLanguage(final String language) {

		if (this.appLanguages != null) {

			final int langCount = this.appLanguages.length;
			for (int i = 0; i < langCount; i++) {

				if (this.appLanguages[i].equals(language)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method obtains an I18N text translated for the given language.
	 * 
	 * @param key
	 *            the key to search for.
	 * @param language
	 *            the 2-character language code. If lang is not an available language, "en" will be used instead.
	 * @return the I18N text found for the given key or an empty string ("") if the key could not be found in any
	 *         language.
	 */
	public String getI18NText(final String key, String language) {
		if (StringUtil.isNullOrEmptyString(key)) {
			return "";
		}

		String translation = null;

		// Languages not configured in appLanguages, including null, are replaced by "en".
		if (!isAvailableLanguage(language)) {
			language = FALLBACK_LANGUAGE;
		}

		// The custom bundle is consulted first, in the requested language and then in "en", before
		// any built-in table, so its texts take precedence.
		if (this.customBundle != null) {
			translation = getStringWithoutException(this.i18nTextsCustom, language, key);
		}

		// If a custom bundle is present, we fallback to english language here.
		if (translation == null && this.customBundle != null) {
			translation = getStringWithoutException(this.i18nTextsCustom, FALLBACK_LANGUAGE, key);
		}

		// description of how the fallback works
		// 1: searches the questionnaire specific texts for lang
		// if (translation==null): 2: searches the admin texts for lang
		// if (translation==null): 3: searches the intern texts for lang
		// if (translation==null): 4: searches the questionnaire specific texts for the fallback language
		// if (translation==null): 5: searches the admin texts for the fallback language
		// if (translation==null): 6: searches the intern texts for the fallback language

		// 1
		if (translation == null) {
			translation = getStringWithoutException(this.i18nTextsQning, language, key);
		}

		// 2
		if (translation == null) {
			translation = getStringWithoutException(this.i18nTextsAdmin, language, key);
		}

		// 3
		if (translation == null) {
			translation = getStringWithoutException(this.i18nTextsIntern, language, key);
		}

		// 4
		if (translation == null) {
			translation = getStringWithoutException(this.i18nTextsQning, FALLBACK_LANGUAGE, key);
		}

		// 5
		if (translation == null) {
			translation = getStringWithoutException(this.i18nTextsAdmin, FALLBACK_LANGUAGE, key);
		}

		// 6
		if (translation == null) {
			translation = getStringWithoutException(this.i18nTextsIntern, FALLBACK_LANGUAGE, key);
		}

		if (translation != null) {
			return translation;
		} else {
			return "";
		}
	}

	/**
	 * Any exception, such as a missing key, becomes null so that the caller's fallback chain
	 * continues.
	 */
	private String getStringWithoutException(final HashMap hashMap, final String language, final String key) {
		IMQuestResourceBundle bundle = null;
		try {
			bundle = (IMQuestResourceBundle) hashMap.get(language);
			if (bundle == null) {
				bundle = getAndLoadLanguageTable(hashMap, language);
			}
			if (bundle != null) {
				return bundle.getString(key);
			}
		} catch (Exception e) {}
		return null;
	}	
}
