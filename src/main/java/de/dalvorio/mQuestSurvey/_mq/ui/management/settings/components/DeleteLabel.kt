/*
 * Composable that renders the text i18n returns for the DELETE_COMMAND_LABEL key.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun DeleteLabel() {
    Text(i18n("DELETE_COMMAND_LABEL"))
}
