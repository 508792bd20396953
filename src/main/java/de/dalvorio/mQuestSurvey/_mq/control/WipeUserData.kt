/*
 * Deletes every stored task, its questionnaire and its attachments on a background thread, then
 * passes true or false back on the main thread. Each task is removed inside its own transaction.
 */
package de.dalvorio.mQuestSurvey._mq.control

import android.os.AsyncTask

import de.dalvorio.mQuest.base.businesslogic.model.IBTask
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory

class WipeUserData(private val callbackFun: (Boolean) -> Unit) : AsyncTask<Void, Void, Boolean>() {
    private val log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("WipeUserData")
    override fun doInBackground(vararg params: Void?): Boolean {
        val instance = AbstractQuestioningBaseFactory.getInstance()
        val taskDAO = instance.taskDAO
        val qnnaireDAO = instance.qnnaireDAO
        val transactionManager = instance.mQuestTransactionManager
        taskDAO
            .loadAllTasks(null)
            .forEach {
                // Every loaded task must be an IBTask, otherwise the cast throws.
                val bTask = it as IBTask
                try {
                    transactionManager.startTansaction()
                    taskDAO.deleteTask(bTask.id)
                    qnnaireDAO.deleteQuestionnaire(bTask.questionnaire)
                    AbstractEnvAdaptorFactory.getAttachmentFileAdaptor()
                        .deleteExistingQuestionnaireAttachments(bTask.questionnaire)
                    transactionManager.setTransactionSuccessful()
                } catch (e: Exception) {
                    log.error("Cannot delete project on logout: ${bTask.id}/${bTask.questionnaire}", e)
                    // Because forEach is inlined, this returns from doInBackground and stops at
                    // the first failure. The finally block still closes that task's transaction,
                    // and tasks handled before it are not revisited.
                    return false
                } finally {
                    transactionManager.endTransaction()
                }
            }
        return true
    }

    /**
     * AsyncTask runs this on the main thread, so the callback may touch the UI.
     */
    override fun onPostExecute(result: Boolean) {
        callbackFun(result)
    }
}
