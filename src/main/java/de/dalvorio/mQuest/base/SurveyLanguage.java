/*
 * Reads the supported app languages from stored properties. When the adapt setting is on, it
 * switches both the stored and the active application language to match a survey's language tag.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Arrays;
import java.util.List;

public class SurveyLanguage {

	private static final String DEFAULT_APP_LANGUAGES = "en de es fr";

	public static String[] getAvailableAppLanguages(IMQuestPropertiesDAO propertiesDao) {
		final String availableLangStr = propertiesDao.getUTF(MQuestConfigurationKeys.SUPPORTED_APP_LANGUAGES, true, true);
		// A missing or empty property falls back to the built-in list "en de es fr", which is
		// split on single spaces.
		return availableLangStr == null || availableLangStr.length() == 0 ? StringUtil.splitString(
				DEFAULT_APP_LANGUAGES, " ") : StringUtil.splitString(availableLangStr, " ");
	}

	public static void adaptAppLanguage(IMQuestPropertiesDAO propertiesDao, final String applicationLang) {
		Boolean surveyLangAdaptsAppLang = propertiesDao.getBoolean(
				MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG, false, false);
		// The null check comes before the Boolean is unboxed, so a missing property leaves the
		// feature off.
		if (surveyLangAdaptsAppLang != null && surveyLangAdaptsAppLang) {
			List<String> availableLangs = Arrays.asList(SurveyLanguage.getAvailableAppLanguages(propertiesDao));
			SurveyLanguage.Locale locale = SurveyLanguage.Locale.build(applicationLang);
			if (locale == null) {
				return;
			}
			// A language not in the supported list is replaced by "en" before it is stored and
			// applied.
			String appLang = availableLangs.contains(locale.language) ? locale.language : "en";
			propertiesDao.setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, appLang, true);
			I18NTexts.setSystemLanguage(appLang);
		}
	}

	public static class Locale {
		public String language;

		public String country;

		public static Locale build(final String language) {
			// Underscores become hyphens, so "de_AT" is passed on as "de-AT"; a null argument
			// throws NullPointerException. adaptAppLanguage treats a null result as "change
			// nothing".
			final String tag = language.replace("_", "-");
			return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().parseLanguage(tag);
		}
	}
}
