/*
 * Sample composables: an empty slot filler and a BaseRow given fixed text.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.runtime.Composable

// Empty slot content
@Composable
fun EmptyContent() {
}

@Composable
fun BaseRowPreview() {
    // The subtitle has an embedded newline to exercise multi-line text.
    BaseRow(title = "Title", subtitle = "Description\nNew line", enabled = true)
}
