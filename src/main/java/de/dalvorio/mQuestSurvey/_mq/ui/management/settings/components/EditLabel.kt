/*
 * Composable that renders the text i18n returns for the GENERIC_EDIT key.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun EditLabel() {
    Text(i18n("GENERIC_EDIT"))
}
