package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.system

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/**
 * Each lambda is created once and shared, so every composition gets the same instance; lambda-2
 * uses lambda-1 as the top bar title.
 */
@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletonsSystemOverview {

    // Title text of the system overview top bar
    val `lambda-1`: @Composable () -> Unit = {
        Text(i18n("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL"))
    }

    // Top bar with a shadow, using the title above
    @OptIn(ExperimentalMaterial3Api::class)
    val `lambda-2`: @Composable () -> Unit = {
        TopAppBar(
            title = `lambda-1`,
            modifier = Modifier.shadow(8.dp)
        )
    }
}
