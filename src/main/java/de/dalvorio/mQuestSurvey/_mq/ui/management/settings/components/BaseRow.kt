/*
 * Lays out one settings line, with a title and an optional subtitle on the left and
 * caller-supplied content at the right end. The enabled flag only switches the text colours to
 * Disabled and is not passed to the content.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import de.dalvorio.mQuestSurvey.ui.theme.Disabled
import de.dalvorio.mQuestSurvey.ui.theme.TextPrimary
import de.dalvorio.mQuestSurvey.ui.theme.TextSecondary

/**
 * Base row for settings
 *
 * @param modifier          modifier
 * @param title             Title of the line as String
 * @param subtitle          Subtitle of the line as String, optional
 * @param enabled           Toggles if line is enabled or not, affects the colors
 * @param content           Content of the line, right aligned
 */
@Composable
fun BaseRow(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String? = null,
    enabled: Boolean = true,
    content: @Composable () -> Unit = {}
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width left after the content is measured, so long
        // titles wrap instead of pushing the content off the row.
        Column (
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = when {
                    // An enabled title uses TextPrimary. A disabled title uses Disabled, the same
                    // colour the subtitle falls back to.
                    enabled -> TextPrimary
                    else -> Disabled
                },
                fontSize = 17.sp
            )
            // A null or empty subtitle adds no second Text, so the row stays at single-line
            // height.
            subtitle?.let {
                if (it.isNotEmpty()) {
                    Text(
                        text = it,
                        color = when {
                            enabled -> TextSecondary
                            else -> Disabled
                        },
                        fontSize = 15.sp,
                        lineHeight = 17.sp
                    )
                }
            }
        }

        // The content is placed after the weighted column, so it sits at the right edge, 8.dp from
        // the text.
        content()
    }
}

@Preview(showBackground = true)
@Composable
fun BaseRowPreview() {
    MQuestTheme {

    }
}
