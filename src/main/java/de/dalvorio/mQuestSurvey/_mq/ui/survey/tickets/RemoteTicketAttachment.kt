/*
 * Downloads a ticket attachment from the sync server into a local file, then opens it in a PDF,
 * image or generic viewer. load stores the URI, target path and a weak context, then asks
 * Authenticathor to prepare authentication; on true it runs the request at once. On false, the
 * request runs only if a token callback later calls proceedRequest with the stored fields; the
 * failure callbacks show a toast instead. proceedRequest shows a wait screen on Main, downloads
 * and writes on IO, then on Main hides the screen and opens a viewer or reports the code. The
 * fields hold only the latest load call's values, so callbacks arriving after a second load use
 * the second call's URI and path.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.tickets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.control.AttachmentControl
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController
import de.dalvorio.mQuestSurvey.sync.SyncProxyControl
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class RemoteTicketAttachment : AuthRequest.GetTokenCallback, AuthRequest.RefreshTokenCallback {

    companion object {
        val instance: RemoteTicketAttachment = RemoteTicketAttachment()

        private val job = Job()
        /**
         * The job and scope live in the companion, so every launch from any instance shares one
         * Job; with no dispatcher given, blocks start on Dispatchers.Default and switch explicitly
         * with withContext.
         */
        private val scope = CoroutineScope(job)
    }

    private val log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("RemoteTicketAttachment")

    /**
     * Weak, so a long-lived instance does not keep an Activity alive; callbacks read it back and
     * do nothing if it has been collected.
     */
    lateinit var contextRef: WeakReference<Context>
    private lateinit var attachmentUri: String
    private lateinit var localFilePath: String

    fun load(attachmentUri: String, localFilePath: String, context: Context) {
        contextRef = WeakReference(context)
        this.attachmentUri = attachmentUri
        this.localFilePath = localFilePath

        // A false result returns here and leaves the download to the token callbacks below.
        val isAuth = Authenticathor.instance().prepareAuth(context, 224, this)
        if (!isAuth) {
            return
        }

        proceedRequest(attachmentUri, localFilePath, context)
    }

    private fun proceedRequest(attachmentUri: String, localFilePath: String, context: Context) {
        val attachmentFile = File(localFilePath)
        // Stays 0 if the download or write throws, so the error toast then reads "(0)"; -1 means a
        // successful response without a body.
        var responseCode = 0
        scope.launch {
            withContext(Dispatchers.Main) {
                LocalBroadcastUtils.startWaitScreen(context, "Loading ...")
            }
            withContext(Dispatchers.IO) {
                try {
                    // use closes the response, and with it the body stream, after saving.
                    downloadAttachment(attachmentUri, context).use { response ->
                        responseCode = saveAttachment(response, attachmentFile)
                    }
                } catch (e: Exception) {
                    log.error("Loading ticket-attachment failed: $attachmentUri", e)
                }
            }
            withContext(Dispatchers.Main) {
                LocalBroadcastUtils.stopWaitScreen(context)
                // Only saveAttachment's 200 reaches the viewers; it returns 200 for any successful
                // status once the body is written, 204 included.
                if (responseCode == 200) {
                    val fileType =
                        FilePersistence().getFileType(attachmentFile)
                    // 104: PDF, 102: image, anything else is handed to the generic file viewer
                    if (fileType == 104.toShort()) {
                        presentPdf(attachmentFile, context)
                    } else if (fileType == 102.toShort()) {
                        presentImage(attachmentFile, context)
                    } else {
                        presentFile(attachmentFile, context)
                    }
                } else {
                    Toast.makeText(context, "Error saving attachment ($responseCode)", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    fun downloadAttachment(attachmentUri: String, context: Context): Response {
        val server = SyncProxyControl.getServerAddress(AbstractQuestioningBaseFactory.getInstance().mQuestPropertiesDAO)
        val url = server + "/SyncService/v1/" + attachmentUri.removePrefix("mta://")

        val client = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()

        request.addHeader("Authorization", getAuthHeader(context))
        val tenant = ManagementControl.instance().getTenantConfig(context)
        request.addHeader("x-tenant", tenant)

        // execute blocks, so callers must stay off the main thread, as proceedRequest does with
        // Dispatchers.IO, and must close the returned response.
        return client.newCall(request.build()).execute()
    }

    /**
     * Returns the HTTP code for statuses outside 200–299, -1 for a missing body, otherwise
     * overwrites the file with the body and returns 200; write errors propagate to the caller.
     */
    fun saveAttachment(response: Response, attachmentFile: File): Int {
        if (!response.isSuccessful) {
            return response.code
        }
        if (response.body == null) {
            return -1
        }
        response.body?.let { body ->
            attachmentFile.outputStream().use { file ->
                body.byteStream().use { bytes ->
                    bytes.copyTo(file)
                }
            }
        }
        return 200
    }

    fun presentImage(imageFile: File, context: Context) {
        val intent = Intent(context, ImageWebviewActivity::class.java).apply {
            putExtra("screen-title", "")
            // A content URI from FileProvider lets the viewer read the file; the authority must
            // match the provider declared for this package, or getUriForFile throws.
            putExtra("image-uri", uriForFile(context, imageFile))
            putExtra("optimal-zoom", true)
        }
        context.startActivity(intent)
    }

    fun presentPdf(pdfFile: File, context: Context) {
        // The context must be an Activity; any other non-null context fails the cast.
        AttachmentController.getInstance().presentPdf(pdfFile, context as Activity?)
    }

    fun presentFile(file: File, context: Context) {
        AttachmentControl.instance.presentFile(file, context as Activity)
    }

    private fun uriForFile(context: Context, file: File?): Uri {
        val authority = context.packageName + ".fileprovider"
        return FileProvider.getUriForFile(context, authority, file!!)
    }

    private fun getAuthHeader(context: Context): String {
        // With OIDC the stored access token is sent as a Bearer token; otherwise the basic header
        // is used, and a null one throws inside the download's try block, ending as a logged
        // failure with code 0.
        return if (ManagementControl.instance().authViaOidc(context)) {
            "Bearer " + Authenticathor.getToken(context).accessToken
        } else {
            Authenticathor.basicAuthHeader(context)!!
        }
    }

    private fun showError(message: String) {
        scope.launch {
            withContext(Dispatchers.Main) {
                // The context is read when the block runs on Main; if it is gone, no toast is
                // shown.
                val context = contextRef.get() ?: return@withContext
                LocalBroadcastUtils.stopWaitScreen(context)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // #########################
    // check Authentication
    // #########################
    override fun didGetToken(status: Int, requestCode: Int, responseText: String?) {
        // The status is not checked: any reply is stored as the token and the stored request is
        // retried.
        val context = contextRef.get()
        if (context != null){
            Authenticathor.storeToken(context, responseText)
            proceedRequest(attachmentUri, localFilePath, context)
        }
    }

    override fun didGetTokenFailed(status: Int, responseMessage: String?) {
        log.error("Authentication for loading ticket-attachment failed (${status}): $responseMessage")
        showError("Authentication failed (${status}): $responseMessage")
    }

    /**
     * Same path as didGetToken, reached after a token refresh.
     */
    override fun didRefreshToken(status: Int, requestCode: Int, responseText: String?) {
        val context = contextRef.get()
        if (context != null){
            Authenticathor.storeToken(context, responseText)
            proceedRequest(attachmentUri, localFilePath, context)
        }
    }

    override fun didRefreshTokenFailed(status: Int, responseMessage: String?) {
        log.error("Authentication for loading ticket-attachment failed (${status}): $responseMessage")
        showError("Authentication failed (${status}): $responseMessage")
    }
}
