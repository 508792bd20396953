/*
 * Requires implementers to expose displayValue, a read-only string for display.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

interface Selectable {
    val displayValue: String

}
