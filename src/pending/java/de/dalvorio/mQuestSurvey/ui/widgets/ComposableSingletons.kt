/*
 * Holds two reusable composable lambdas that render the OK and Cancel labels, looked up from
 * I18NTexts by key each time they compose.
 */
package de.dalvorio.mQuestSurvey.ui.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import de.dalvorio.mQuest.base.I18NTexts

// Button contents of the confirmation dialog
object `ComposableSingletons$ConfirmationDialogKt` {
    /**
     * The RowScope receiver lets either lambda be passed straight to a Material 3 button's content
     * slot.
     */
    internal var lambda_1: @Composable (RowScope.() -> Unit) = { Text(I18NTexts.getI18NText("OK_COMMAND_LABEL")) }
    internal var lambda_2: @Composable (RowScope.() -> Unit) = { Text(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL")) }
}
