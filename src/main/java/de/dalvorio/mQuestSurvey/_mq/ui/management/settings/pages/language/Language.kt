/*
 * Pairs a language key with its display text so it can serve as a Selectable option.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable

data class Language(
    val key: String,
    override val displayValue: String
): Selectable
