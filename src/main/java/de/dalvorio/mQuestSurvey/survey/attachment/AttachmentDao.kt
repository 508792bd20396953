/*
 * Resolves an attachment name to a file in the app's private files directory, under
 * media/mqAttach/<questionnaire>/<task folder>/<name>, falling back to
 * media/mqAttach/<questionnaire>/<name>. attachmentFile is the public entry point and picks the
 * search by extension. Names ending in .png go through a density-based search for @Nx variants,
 * and other names are looked up directly. In both searches a file in the task folder wins over one
 * in the questionnaire folder.
 */
package de.dalvorio.mQuestSurvey.survey.attachment

import android.content.Context
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen
import java.io.File
import kotlin.math.ceil

/**
 * Utilities to check if an attachment exists and find its file.
 */
class AttachmentDao {

    companion object {
        /**
         * The class has no fields, so this one instance serves every caller.
         */
        val instance = AttachmentDao()
    }

    private fun attachmentsDirectory(context: Context): File {
        val mediaDir = File(context.filesDir, "media")
        return File(mediaDir, "mqAttach")
    }

    private fun questionnaireAttachmentsDirectory(
            context: Context,
            questionnaireName: String): File {
        return File(attachmentsDirectory(context), questionnaireName)
    }

    private fun taskAttachmentsDirectory(context: Context,
                                         taskId: String,
                                         questionnaireName: String): File {
        // The task id is passed through MQuestTaskBL.replaced_taskId before it is used as the
        // folder name, so lookups depend on that mapping.
        val replacedTaskId = MQuestTaskBL.replaced_taskId(taskId)
        return File(questionnaireAttachmentsDirectory(context, questionnaireName), replacedTaskId)
    }

    private fun questionnaireAttachment(
            context: Context,
            questionnaireName: String,
            attachmentName: String): File {
        return File(questionnaireAttachmentsDirectory(context, questionnaireName), attachmentName)
    }

    private fun taskAttachment(
            context: Context,
            taskId: String,
            questionnaireName: String,
            attachmentName: String): File {
        return File(taskAttachmentsDirectory(context, taskId, questionnaireName), attachmentName)
    }

    /**
     * Returns null for a null name or when no candidate exists; otherwise returns the first
     * existing file in the search order.
     */
    fun attachmentFile(
            context: Context,
            taskId: String,
            questionnaireName: String,
            attachmentName: String?): File? {
        if (attachmentName == null) {
            return null
        }
        return if (isImageAttachment(attachmentName)) {
            findImageAttachment(context, taskId, questionnaireName, attachmentName, Screen.getDensity(context))
        } else {
            findNonImageAttachment(context, taskId, questionnaireName, attachmentName)
        }
    }

    /**
     * The task folder is checked first, so a task-specific file overrides a questionnaire-wide one
     * with the same name.
     */
    private fun findNonImageAttachment(context: Context, taskId: String, questionnaireName: String, attachmentName: String): File? {
        val attachmentFile = taskAttachment(context, taskId, questionnaireName, attachmentName)

        if (attachmentFile.exists()) {
            return attachmentFile
        }

        val attachmentFileQuestionnaire = questionnaireAttachment(context, questionnaireName, attachmentName)

        if (attachmentFileQuestionnaire.exists()) {
            return attachmentFileQuestionnaire
        }

        return null
    }

    private fun findImageAttachment(context: Context, taskId: String, questionnaireName: String, attachmentName: String, targetScale: Float): File? {
        val targetScalePlusOne = ceil(targetScale.toDouble()).toFloat().toInt()

        for (currentScale in targetScalePlusOne downTo 1) {
            val scaledAttachmentFile = taskAttachment(
                    context, taskId, questionnaireName, fileNameWithScale(attachmentName, currentScale))
            if (scaledAttachmentFile.exists()) {
                return scaledAttachmentFile
            }
        }

        // This loop runs only after every scale is missing in the task folder. Any task-folder
        // variant, even a lower scale, therefore beats a higher-scale questionnaire file.
        for (currentScale in targetScalePlusOne downTo 1) {
            val scaledAttachmentFile = questionnaireAttachment(
                    context, questionnaireName, fileNameWithScale(attachmentName, currentScale))
            if (scaledAttachmentFile.exists()) {
                return scaledAttachmentFile
            }
        }

        return null
    }

    private fun fileNameWithScale(fileName: String, scale: Int): String {
        if (scale == 1) {
            return fileName
        }

        val suffixStartIndex = fileName.lastIndexOf(".")

        if (suffixStartIndex == 0 || suffixStartIndex >= fileName.length)
            return fileName

        val suffix = fileName.substring(suffixStartIndex + 1)
        return fileName.removeSuffix(".$suffix") + "@" + scale + "x." + suffix
    }

    private fun isImageAttachment(name: String?): Boolean {
        if (name == null) {
            return false
        }
        // The match ignores case, and other image types take the non-image path with no scale
        // search.
        return name.endsWith(".png", true)
    }
}
