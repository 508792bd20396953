package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun ButtonRow(
    enabled: Boolean = true,
    onClick: () -> Unit,
    text: String,
    description: String? = null
) {
    // One enabled flag both blocks clicks and goes to BaseRow as enabled, so the two never
    // disagree.
    BaseRow(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        title = text,
        subtitle = description,
        enabled = enabled
    )
}

@Preview
@Composable
fun ButtonRowPreview() {
    ButtonRow(
        onClick = {},
        text = "Click me",
        description = "Lorem ipsum"
    )
}
