/*
 * Holds a language's name and optional country name, both in that language and in the app
 * language, and formats them as text.
 */
package de.dalvorio.mQuestSurvey._mq.tools

class LanguageDisplay(val languageNameInLanguage: String, val countryNameInLanguage: String?, val languageNameInAppLanguage: String, val countryNameInAppLanguage: String?)
{
    fun summary(): String
    {
        // The result reads "Name (Country) / Name (Country)", native form first; each part drops
        // the parentheses when its country is null or blank.
        return "${summaryInLanguage()} / ${summaryInAppLanguage()}"
    }

    fun summaryInLanguage(): String
    {
        return if (countryNameInLanguage.isNullOrBlank()) languageNameInLanguage else "$languageNameInLanguage ($countryNameInLanguage)"
    }

    fun summaryInAppLanguage(): String
    {
        return if (countryNameInAppLanguage.isNullOrBlank()) languageNameInAppLanguage else "$languageNameInAppLanguage ($countryNameInAppLanguage)"
    }
}
