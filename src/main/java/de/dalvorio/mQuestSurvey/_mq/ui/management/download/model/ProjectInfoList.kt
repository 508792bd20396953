/*
 * Builds the list of server projects for the download screen and marks each with how it relates to
 * what is already on the device. load first refreshes authentication and asks the sync service for
 * the questionnaires only when that succeeds. It then compares each remote entry with the local
 * questionnaires and with locally generated tasks. Authentication failures and service exceptions
 * both become an Error result carrying readable text instead of propagating.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download.model

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject
import de.dalvorio.mQuestSurvey._mq.auth.AuthResult
import de.dalvorio.mQuestSurvey._mq.auth.Authentication
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

class ProjectInfoList {

    fun load(): ProjectInfoListResult {
        return when (val authenticationResult = Authentication.getInstance().refreshAuthentication()) {
            is AuthResult.Valid -> {
                try {
                    val projectInfoTransferObjects: Array<QuestionnaireTransferObject>? = MQuestAdminBaseFactory.getInstance().mQuestClientSyncBD.listQuestionnaires()
                    ProjectInfoListResult.Success(initProjectList(projectInfoTransferObjects))
                } catch (e: MQuestServiceException) {
                    ProjectInfoListResult.Error(e.message ?: "n/a")
                }
            }
            is AuthResult.Error -> ProjectInfoListResult.Error("${SyncResponse.Error.messageForCode(authenticationResult.code)}\n\n${authenticationResult.details}")
        }
    }

    private fun initProjectList(array: Array<QuestionnaireTransferObject>?): List<Project> {
        // A null response gives an empty list, so load reports Success with no entries rather than
        // Empty.
        val list = array?.toList() ?: return emptyList()
        // Local questionnaires are read once per call and looked up by name; only names found on
        // both sides get a conflict check.
        val localProjects = initializeLocalProjects()
        return list.map { projectInfoTransferObject ->
            val project = Project(
                name = projectInfoTransferObject.name,
                version = projectInfoTransferObject.version
            )
            val localProject = localProjects[project.name]
            // This task query runs for every remote project, even those with no local copy.
            val generatedTaskOnDevice = generatedTaskOnDevice(project.name)
            if (localProject != null) {
                // A version mismatch takes precedence: remote 3 against local 2 gives
                // DIFFERENT_VERSION_ON_DEVICE whatever tasks exist. Equal versions give
                // SAME_VERSION_ON_DEVICE only when generated tasks exist, otherwise NONE.
                val conflict = when {
                    localProject.version != project.version -> Project.ConflictType.DIFFERENT_VERSION_ON_DEVICE
                    generatedTaskOnDevice -> Project.ConflictType.SAME_VERSION_ON_DEVICE
                    else -> Project.ConflictType.NONE
                }
                project.conflict = conflict
            }
            project
        }
    }

    private fun initializeLocalProjects(): Map<String, Project> {
        val questionnaireDAO = AbstractQuestioningBaseFactory.getInstance().qnnaireDAO
        val questionnaireList = questionnaireDAO.questionnaireList
        val projects = questionnaireList.map { questionnaireName ->
            val questionnaire = questionnaireDAO.getQuestionnaire(questionnaireName, null)
            Project(questionnaireName, questionnaire.version)
        }
        // If a name occurs twice, associateBy keeps the last project.
        return projects.associateBy { it.name }
    }

    private fun generatedTaskOnDevice(questionnaireName: String): Boolean {
        // 101: task type of generated tasks
        val generatedTasks = AbstractQuestioningBaseFactory.getInstance().taskDAO.loadTaskForQuestionnaireWithTaskType(questionnaireName, 101)
        // A null result and an empty result both count as no generated tasks.
        return generatedTasks != null && !generatedTasks.isEmpty()
    }
}
