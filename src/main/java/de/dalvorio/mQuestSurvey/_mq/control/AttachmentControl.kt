/*
 * Opens a local file in whichever app can view it, with the file's MIME type guessed from its
 * extension. If the file is missing, or no app accepts the intent, it shows a short toast instead.
 */
package de.dalvorio.mQuestSurvey._mq.control

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController

import java.io.File
import java.util.Locale

class AttachmentControl {
    companion object {
        /**
         * A single shared instance, created with the companion object.
         */
        val instance = AttachmentControl()
    }

    fun presentFile(file: File, context: Activity) {
        if (!file.exists()) {
            val message = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE")
            Toast.makeText(context, "${file.name} $message", Toast.LENGTH_SHORT).show()
        } else {
            val uri = AttachmentController.getInstance().uriForFile(context, file)
            val fileName = file.name
            // "report.PDF" gives "PDF", which is lowercased to "pdf" before the lookup. A name
            // with no dot yields the whole name, so the MIME type may be null.
            val ending = fileName.substringAfterLast(".")
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ending.lowercase(Locale.ROOT))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mimeType)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // This grants the viewer temporary read access to the URI from AttachmentController.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Any failure to start the activity, such as no matching viewer, becomes a toast.
            try {
                context.startActivity(intent)
            } catch (t: Throwable) {
                Toast.makeText(
                    context,
                    "${I18NTexts.getI18NText("GENERIC_FILE_TYPE_NOT_SUPPORTED")} ${file.name}",
                    Toast.LENGTH_SHORT
                ).show()

            }
        }
    }
}
