/*
 * Builds a locale-to-text map that keeps locales in insertion order. Seed locales with put or the
 * map form of append before appending plain text, because plain text only reaches locales already
 * present; getResult returns the backing map itself.
 */
package de.dalvorio.mqp.qep.eval.function.std

import de.dalvorio.mqp.qep.eval.function.support.requireLocalizationMap

class LocalizedTextBuilder {

    private val result: MutableMap<String, String> = LinkedHashMap()

    fun getResult(): Map<String, String> = result

    fun put(locale: String, text: String) {
        result[locale] = text
    }

    fun append(localized: Map<String, String>) {
        for ((locale, text) in localized) {
            if (result.containsKey(locale)) {
                result[locale] = result[locale] + text
            } else {
                result[locale] = text
            }
        }
    }

    fun append(text: String) {
        // Only locales already present get the text, so on an empty builder this does nothing.
        for (locale in result.keys) {
            if (result.containsKey(locale)) {
                result[locale] = result[locale] + text
            } else {
                result[locale] = text
            }
        }
    }

    /**
     * Replaces every "{idx}" in each locale's text, so substitute(0, 5) turns "Hi {0}" into "Hi
     * 5".
     */
    fun substitute(idx: Int, value: Any) {
        if (value is Map<*, *>) {
            val localized = value.requireLocalizationMap()
            for ((locale, text) in result) {
                // A locale missing from the given map gets its placeholder replaced by an empty
                // string.
                val repl = localized[locale] ?: ""
                val newText = text.replace("{$idx}", repl)
                result[locale] = newText
            }
        } else {
            val repl = value.toString()
            for ((locale, text) in result) {
                val newText = text.replace("{$idx}", repl)
                result[locale] = newText
            }
        }
    }
}
