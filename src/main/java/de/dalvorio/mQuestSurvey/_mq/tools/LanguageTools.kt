/*
 * Builds a LanguageDisplay for a language code from java.util.Locale display names.
 */
package de.dalvorio.mQuestSurvey._mq.tools

import android.text.TextUtils

import java.util.Locale

class LanguageTools
{

    fun displayLanguage(languageCode: String, appLanguage: String): LanguageDisplay
    {
        if (TextUtils.isEmpty(languageCode))
            // An empty code gives all-empty names without parsing.
            return LanguageDisplay("", "", "", "")

        // Locale.forLanguageTag expects hyphens, so a code such as de_AT becomes de-AT first.
        val inLocale: Locale = Locale.forLanguageTag(languageCode.replace("_", "-"))
        // The second name pair is rendered in the app language.
        val appLocale: Locale = Locale.forLanguageTag(appLanguage.replace("_", "-"))

        return LanguageDisplay(inLocale.getDisplayLanguage(inLocale), inLocale.getDisplayCountry(inLocale), inLocale.getDisplayLanguage(appLocale), inLocale.getDisplayCountry(appLocale))
    }

    companion object
    {
        val it = LanguageTools()
    }

}
