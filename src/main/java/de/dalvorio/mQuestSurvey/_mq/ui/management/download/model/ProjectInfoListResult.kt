/*
 * Outcome of loading projects: nothing yet, a loaded list, or an error message;
 * ProjectInfoList.load never returns Empty.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download.model

sealed interface ProjectInfoListResult {
    data object Empty : ProjectInfoListResult
    data class Success(val list: List<Project>) : ProjectInfoListResult
    data class Error(val details: String) : ProjectInfoListResult
}
