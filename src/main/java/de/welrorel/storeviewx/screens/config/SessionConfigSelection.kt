package de.welrorel.storeviewx.screens.config

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.welrorel.storeviewx.R

// Label shown inside the confirm selection button
internal val confirmSelectionButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.config_screen__confirm_selection_button),
        modifier = Modifier.padding(8.dp),
        color = MaterialTheme.colorScheme.onPrimary
    )
}
