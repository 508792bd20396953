/*
 * Runs the project download screen. loadProjectInfos fills an observable project list on an IO
 * coroutine, and the UI toggles each Project's checked flag. downloadSelectedProjects then sends
 * the names of the checked projects to RetrieveQuestionnairesCommando. Both operations wrap their
 * work in startLoading and stopLoading, and report errors or results through the shared
 * syncSummary dialog model.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.base.viewModel.DialogViewModel
import de.dalvorio.mQuestSurvey._mq.ui.base.viewModel.ProgressViewModel
import de.dalvorio.mQuestSurvey._mq.ui.management.download.model.Project
import de.dalvorio.mQuestSurvey._mq.ui.management.download.model.ProjectInfoList
import de.dalvorio.mQuestSurvey._mq.ui.management.download.model.ProjectInfoListResult
import de.dalvorio.mQuestSurvey.ui.commands.RetrieveQuestionnairesCommando
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadProjectsViewModel: ProgressViewModel(true) {

    /**
     * A Compose snapshot list, so composables that read projects recompose when it is cleared or
     * refilled; outside code only sees it as a read-only List.
     */
    private val _projects = SnapshotStateList<Project>()
    val projects: List<Project>
        get() = _projects

    var syncSummary = DialogViewModel()

    fun loadProjectInfos() {
        startLoading(I18NTexts.getI18NText("DOWNLOAD_PROJECTS_LOADING_PROJECTS") + " ...")

        viewModelScope.launch(context = Dispatchers.IO) {
            // Cleared first so that an Error or Empty result leaves no stale projects, and any
            // previous selection is dropped along with the old Project objects.
            _projects.clear()

            when(val loadResult = ProjectInfoList().load()) {
                is ProjectInfoListResult.Error -> {
                    syncSummary.show("Error loading project information.\n\n${(loadResult as ProjectInfoListResult.Error).details}")
                }
                ProjectInfoListResult.Empty -> { /* no data available */ }
                is ProjectInfoListResult.Success -> {
                    _projects.addAll(loadResult.list)
                }
            }

            stopLoading()
        }
    }

    fun changeProjectSelection(project: Project, checked: Boolean) {
        // Matches by uuid rather than by object identity, and does nothing if no loaded project
        // has that uuid.
        projects.firstOrNull { it.uuid ==  project.uuid }?.checked = checked
    }

    fun hasSelectedProjects(): Boolean {
        // True as soon as any project is checked; an empty list yields false.
        return projects.firstOrNull { it.checked }?.checked ?: false
    }

    fun downloadSelectedProjects(context: Context) {
        val selectedProjects = projects.filter { it.checked }
        if (selectedProjects.isEmpty()) return

        startLoading(I18NTexts.getI18NText("DOWNLOAD_PROJECTS_LOADING_PROJECTS") + " ...")

        viewModelScope.launch(context = Dispatchers.IO) {
            val result = RetrieveQuestionnairesCommando.downloadProjects(selectedProjects.map { it.name }.toTypedArray(), context) {
                // The callback's argument is appended to the generic loading text, so the progress
                // message changes while the download runs.
                updateLoading(I18NTexts.getI18NText("GENERIC_LOADING") + " ... $it")
            }

            stopLoading()

            syncSummary.show(result)
        }
    }
}
