/*
 * Renders the I18NTexts text for CANCEL_COMMAND_LABEL, the same key InputCancelLabel uses;
 * callable only inside a RowScope.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.dalvorio.mQuest.base.I18NTexts

@Composable
fun RowScope.SelectionCancelLabel() {
    Text(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"))
}
