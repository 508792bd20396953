package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.dalvorio.mQuestSurvey.ui.theme.SectionHeader

// "Composable" annotations are used by the compiler to find composable functions
// "ComposableSingletons" is a synthetic class that stores our lambdas
// each lambda does not capture any state so can be singletons
/* ktlint-disable */
internal object ComposableSingletonsGlobalVarsScreen {

    val topBarTitle: @Composable () -> Unit = {
        Text(i18n("CONFIG_GLOBALVARS_DIALOG_TITLE"))
    }

    /**
     * This uses topBarTitle as the title. Object properties initialize top to bottom, so topBarTitle must
     * stay declared above this one.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = topBarTitle,
            modifier = Modifier
                .shadow(elevation = 8.dp),
        )
    }

    /**
     * Unlike the texts in this object, this content description is a fixed string and does not go
     * through i18n.
     */
    val addButtonIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "FAB",
            tint = Color.White
        )
    }

    /**
     * Section header placed above the system global variables in the lazy list.
     */
    val systemSectionHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = i18n("CONFIG_SYSTEM_GLOBALVARS_DIALOG_TITLE"),
            modifier = Modifier.padding(horizontal = 16.dp),
            style = TextStyle.SectionHeader
        )
    }

    /**
     * Divider and 12dp gap set the custom section apart from the system items above it.
     */
    val customSectionHeader: @Composable LazyItemScope.() -> Unit = {
        Divider(thickness = Dp.Hairline)
        Spacer(Modifier.height(12.dp))
        Text(
            text = i18n("SETTINGS_GLOBAL_VARIABLES_SECTION_HEADER_CUSTOM"),
            modifier = Modifier.padding(horizontal = 16.dp),
            style = TextStyle.SectionHeader
        )
    }
}
