/*
 * Renders the I18NTexts text for OK_COMMAND_LABEL as a RowScope extension, so it is callable only
 * inside a row scope.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.dalvorio.mQuest.base.I18NTexts

@Composable
fun RowScope.SelectionOkLabel() {
    Text(I18NTexts.getI18NText("OK_COMMAND_LABEL"))
}
