package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.system

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/**
 * Each lambda is created once and shared, so every composition gets the same instance; topBar
 * uses topBarTitle as the top bar title.
 */
@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletonsSystemOverview {

    // Title text of the system overview top bar
    val topBarTitle: @Composable () -> Unit = {
        Text(i18n("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL"))
    }

    // Top bar with a shadow, using the title above
    @OptIn(ExperimentalMaterial3Api::class)
    val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = topBarTitle,
            modifier = Modifier.shadow(8.dp)
        )
    }
}
