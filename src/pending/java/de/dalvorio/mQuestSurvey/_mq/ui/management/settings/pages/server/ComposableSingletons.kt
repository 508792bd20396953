/*
 * Holds composable lambdas as single shared instances for the server settings screen. lambda2
 * builds a TopAppBar that uses lambda1 as its title, and lambda3 is a white test settings label
 * for a RowScope such as a button's content.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    internal val lambda1: @Composable () -> Unit = {
        Text(questServerSettingsTitle)
    }

    /**
     * TopAppBar is experimental in Material3, hence the opt-in; the 8 dp shadow sets the bar apart
     * from the content below.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val lambda2: @Composable () -> Unit = {
        TopAppBar(
            title = lambda1,
            modifier = Modifier.shadow(8.dp)
        )
    }

    internal val lambda3: @Composable RowScope.() -> Unit = {
        Text(testSettingsLabel, color = Color.White)
    }
}
