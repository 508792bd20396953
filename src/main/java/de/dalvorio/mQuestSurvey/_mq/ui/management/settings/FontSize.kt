/*
 * Wraps an integer font size as a Selectable labelled with its number, and supplies the fixed list
 * of choices.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable

data class FontSize(val value: Int) : Selectable {
    override val displayValue: String
        get() = value.toString()

    companion object {
        // Even sizes from 10 to 34
        fun getAllAvailable(): List<FontSize> {
            // Index 0 maps to (0+5)*2 = 10 and index 12 to 34, in ascending order.
            return (0 until 13).map { FontSize((it + 5) * 2) }
        }
    }
}
