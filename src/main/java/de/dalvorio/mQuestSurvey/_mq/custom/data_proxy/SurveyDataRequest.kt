/*
 * Fetches survey data from the sync gateway's survey-data proxy for a caller-supplied callback,
 * using one shared instance. performRequest stores weak references to the context and callback,
 * then asks Authenticathor to prepare authentication. If that returns true, the request goes on at
 * once; otherwise the code relies on the token callbacks below to continue. proceedRequest builds
 * the URL, the auth headers and the expected result class, then runs a SyncTask.Get whose outcome
 * comes back through didGet or didGetFailed. The references are shared state, so a new
 * performRequest call replaces the caller that any later callback reaches.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import android.content.Context
import android.text.TextUtils
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.sync.Sync
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse
import de.dalvorio.mQuestSurvey.sync.SyncProxyControl
import java.lang.ref.WeakReference
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SurveyDataRequest : Sync.Callback.Get, AuthRequest.GetTokenCallback, AuthRequest.RefreshTokenCallback {

    /**
     * Implemented by the caller to describe the request and receive its outcome; only a weak
     * reference is kept, so the caller must stay alive elsewhere until a reply arrives.
     */
    interface SurveyDataRequestCallback {

        /**
         * Compared with "3" in prepareRequestUrl to choose the query-parameter layout.
         */
        fun surveyDataRequestVersion(): String

        /**
         * "list" selects SurveyDataListResponse; any other value selects SurveyDataObjectResponse.
         */
        fun surveyDataResponseType(): String

        /**
         * Appended after the proxy base path; null or empty adds no segment.
         */
        fun surveyDataRequestPath(): String?

        fun surveyDataRequestParameters(): Map<String, String>

        fun onSurveyDataListResponse(response: SurveyDataListResponse)

        fun onSurveyDataObjectResponse(response: SurveyDataObjectResponse)

        /**
         * Receives localized text for URL, parameter and HTTP errors, and plain text for
         * authentication failures.
         */
        fun onSurveyDataRequestFailed(details: String)

        fun surveyDataRequestEndpoint(): String
    }

    companion object {
        /**
         * Single instance shared by all callers; performRequest overwrites its callback and
         * context fields.
         */
        private val instance = SurveyDataRequest()
        fun getInstance(): SurveyDataRequest { return instance }
    }

    private val log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("SurveyDataRequest")

    /**
     * Set in performRequest, and reading it before the first call throws; being weak, a cleared
     * reference makes later steps drop the result.
     */
    private lateinit var callbackRef: WeakReference<SurveyDataRequestCallback>
    private lateinit var contextRef: WeakReference<Context>

    fun performRequest(context: Context,
                       callback: SurveyDataRequestCallback) {

        contextRef = WeakReference(context)
        callbackRef = WeakReference(callback)

        //Check for token validity and proceed with request if ok..
        val authenticator = Authenticathor.instance()
        // 224 is passed through unchanged; when this returns false, the request only continues
        // from didGetToken or didRefreshToken.
        if (authenticator.prepareAuth(context, 224, this)) {
            proceedRequest()
        }
    }

    private fun proceedRequest() {

        val callback = callbackRef.get()
        val context = contextRef.get()
        // proceedRequest can also run later from a token callback, by which time either reference
        // may have been cleared.
        if (callback == null || context == null) {
            log.error("Callback- or context reference got lost during survey-data-request!")
            return
        }

        // On failure, prepareRequestUrl has already reported to the callback, so this just stops.
        val url = prepareRequestUrl(context, callback) ?: return

        //Headers
        var headers: Map<String, String>
        // OIDC sends the stored access token and a tenant header; otherwise the basic-auth value
        // from Authenticathor is sent as is.
        if (ManagementControl.instance().authViaOidc(context)) {
            val accessToken = Authenticathor.getToken(context).accessToken
            headers = mapOf("Authorization" to "Bearer $accessToken", "x-tenant" to ManagementControl.instance().getTenantConfig(context))
        }
        else {
            val blackMagicToken = Authenticathor.basicAuthHeader(context)
            headers = mapOf("Authorization" to blackMagicToken)
        }
        // The sync layer is handed this class for the reply, and didGet dispatches on it.
        var cls : Class<out SyncResponse> = SurveyDataObjectResponse::class.java
        if ("list" == callback.surveyDataResponseType()) {
            cls = SurveyDataListResponse::class.java
        }
        val syncInput = SyncTask.Input.build(url, headers, cls)
        // The read timeout is raised to 90 seconds for this request.
        syncInput.readTimeoutSeconds = 90.toLong()

        // These are handed to the task but are not read by didGet or didGetFailed here.
        val syncType = 101
        val syncContext = 99
        // This object receives the result through didGet or didGetFailed.
        val task = SyncTask.Get(context, this@SurveyDataRequest, syncType, syncContext)
        task.execute(syncInput)
    }

    private fun prepareRequestUrl(context: Context,
                                  callback: SurveyDataRequestCallback): HttpUrl? {

        // The sync gateway address (protocol, host, port); none configured gives no endpoint.
        val server = runCatching { SyncProxyControl.getServerAddress(AbstractQuestioningBaseFactory.getInstance().mQuestPropertiesDAO) }.getOrDefault("")

        //Base Url
        val path = callback.surveyDataRequestPath() ?: ""
        val baseUrl = "${server}/SyncService/v1/survey-data-proxy" +
                (if (path.isNotEmpty()) "/$path" else "")
        // An unparseable address is reported as a missing endpoint.
        val parsedUrl = baseUrl.toHttpUrlOrNull()
        if (parsedUrl == null) {
            val i18nTerm = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NO_ENDPOINT")
            callback.onSurveyDataRequestFailed(i18nTerm)
            return null
        }

        //Query Terms
        val qParams = callback.surveyDataRequestParameters()
        // An empty parameter map is rejected for every version.
        if (qParams.isEmpty()) {
            val i18nTerm = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_INVALID_PARAM")
            callback.onSurveyDataRequestFailed(i18nTerm)
            return null
        }

        //Version 3 expects the terms as term1=value1&...
        //Other versions expect them as query_key=key&query_value=value
        val urlBuilder = parsedUrl.newBuilder()
        // Example: for {a=1, b=2}, version 3 gives ?a=1&b=2, and any other version gives
        // ?query_key=a&query_value=1&query_key=b&query_value=2, following the map's iteration
        // order.
        if ("3" == callback.surveyDataRequestVersion()) {
            for (entry in qParams.entries.iterator()) {
                val key = entry.key
                val value = entry.value
                urlBuilder.addQueryParameter(key, value)
            }
        } else {
            for (entry in qParams.entries.iterator()) {
                val key = entry.key
                val value = entry.value
                // Only this layout rejects an empty key or value, and the first such entry stops
                // the whole build.
                if (TextUtils.isEmpty(key)
                    || TextUtils.isEmpty(value)) {
                    val i18nTerm = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_INVALID_PARAM")
                    callback.onSurveyDataRequestFailed(i18nTerm)
                    return null
                }
                urlBuilder.addQueryParameter("query_key", key)
                urlBuilder.addQueryParameter("query_value", value)
            }
        }
        return urlBuilder.build()
    }

    /**
     * Dispatches on the runtime type of the response; a null response reaches the log branch, and
     * a cleared callback drops the result.
     */
    override fun didGet(context: Context?,
                        response: SyncResponse?,
                        syncType: Int,
                        syncContext: Int) {

        val callback = callbackRef.get()
        if (callback != null) {
            if (response is SurveyDataListResponse) {
                callback.onSurveyDataListResponse(response)
            } else if (response is SurveyDataObjectResponse) {
                callback.onSurveyDataObjectResponse(response)
            } else {
                log.error("Unknown SurveyDataRequest SyncResponse type!")
            }
        }
    }

    override fun didGetFailed(context: Context?,
                              response: SyncResponse,
                              syncType: Int,
                              syncContext: Int) {

        val detailText: String? =
            //Not found gets its own message, other errors are logged and reported with their code
            if (response.code == 404) {
                I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NOT_FOUND")
            } else {
                log.error("Survey-data-request failed: " + response.details)
                // The code-specific message goes after a blank line, below the generic error text.
                I18NTexts.getI18NText("SURVEY_DATA_REQUEST_ERROR") +
                "\n\n" + SyncResponse.Error.messageForCode(response.code)
            }

        val callback = callbackRef.get()
        callback?.onSurveyDataRequestFailed(detailText!!)
    }

    //AuthRequest.GetTokenCallback
    override fun didGetToken(status: Int, requestCode: Int, responseText: String?) {
        // The token is stored before proceedRequest reads it for the OIDC header.
        Authenticathor.storeToken(contextRef.get(), responseText)
        proceedRequest()
    }

    override fun didGetTokenFailed(status: Int,
                                   responseMessage: String?) {
        // Unlike the other failure paths, this message is not localized and includes the auth
        // status.
        log.error("Authentication for survey-data-request failed ($status): " + responseMessage)
        val callback = callbackRef.get() ?: return
        callback.onSurveyDataRequestFailed("Authentication failed ($status): " + responseMessage)
    }


    //AuthRequest.RefreshTokenCallback
    override fun didRefreshToken(status: Int,
                                 requestCode: Int,
                                 responseText: String?) {

        // Same continuation as didGetToken, after a token refresh.
        Authenticathor.storeToken(contextRef.get(), responseText)
        proceedRequest()
    }

    override fun didRefreshTokenFailed(status: Int,
                                       responseMessage: String?) {
        // Reported to the caller in the same way as a failed token fetch.
        log.error("Authentication for survey-data-request failed ($status): " + responseMessage)
        val callback = callbackRef.get() ?: return
        callback.onSurveyDataRequestFailed("Authentication failed ($status): " + responseMessage)
    }
}
