/*
 * Renders the project download flow from view model state. On first composition it requests
 * project infos. It then shows a loading indicator, an empty-list view with refresh, or a
 * selectable project list whose actions call back into the view model. A sync summary state drives
 * a dialog overlay, and its message type picks the icon, the button label, and whether confirming
 * hides the dialog or finishes the activity with a success result.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download

import android.app.Activity
import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.NoAccounts
import androidx.compose.material.icons.outlined.SecurityUpdateGood
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.base.components.ConfirmDialog
import de.dalvorio.mQuestSurvey._mq.ui.base.components.IndeterminateIndicator
import de.dalvorio.mQuestSurvey._mq.ui.management.download.components.EmptyProjectList
import de.dalvorio.mQuestSurvey._mq.ui.management.download.components.ProjectSelectionList

@Composable
fun DownloadProjectsScreen(viewModel: DownloadProjectsViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val uiState = viewModel.syncSummary.uiState().collectAsState()

    if (uiState.value.type == 4) {
    }

    // Keyed on Unit, so the load starts once when the screen enters composition, not on every
    // recomposition; later loads come only from the refresh and reload callbacks.
    LaunchedEffect(Unit) { viewModel.loadProjectInfos() }

    // Loading is checked first, so a reload hides even a non-empty list until it finishes.
    if (viewModel.isLoading()) {
        IndeterminateIndicator(label = viewModel.loadingLabel, modifier = modifier)
    } else if (viewModel.projects.isEmpty()) {
        EmptyProjectList(onRefresh = { viewModel.loadProjectInfos() }, modifier = modifier)
    } else {
        ProjectSelectionList(
            projectList = viewModel.projects,
            projectSelectionAction = { p, s -> viewModel.changeProjectSelection(p, s) },
            onReloadList = { viewModel.loadProjectInfos() },
            canDownload = viewModel.hasSelectedProjects(),
            onDownloadProjects = { viewModel.downloadSelectedProjects(context) },
            modifier = modifier
        )
    }

    if (uiState.value.visible) {
        // message type 4 marks a finished download: confirming closes the screen
        val onOK = if (uiState.value.type == 4) {
            { closeScreen(context) }
        } else {
            { viewModel.syncSummary.hide() }
        }

        // Dismissing only hides the summary, even for type 4, so just the confirm button closes
        // the screen.
        ConfirmDialog(
            onDismissRequest = { viewModel.syncSummary.hide() },
            onConfirm = onOK,
            text = uiState.value.message,
            heroIcon = iconForMessageType(uiState.value.type),
            title = uiState.value.title,
            buttonText = if (uiState.value.type == 4) {
                I18NTexts.getI18NText("DONE_COMMAND_TITLE")
            } else {
                "OK"
            }
        )
    }

}

/**
 * Requires the composition context to be an Activity; setting RESULT_OK before finish lets the
 * launching caller see the success result.
 */
private fun closeScreen(context: Context) {
    (context as Activity).let {
        it.setResult(Activity.RESULT_OK)
        it.finish()
    }
}

private fun iconForMessageType(messageType: Int): ImageVector {
    // Unlisted types, such as 0, fall back to the info icon.
    return when (messageType) {
        1 -> Icons.Outlined.Error
        4 -> Icons.Outlined.SecurityUpdateGood
        2 -> Icons.Outlined.NoAccounts
        3 -> Icons.Outlined.Warning
        else -> Icons.Outlined.Info
    }
}
