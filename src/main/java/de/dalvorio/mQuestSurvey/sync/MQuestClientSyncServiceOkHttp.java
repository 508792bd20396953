/*
 * Declares the client-side sync contract: one method per server operation, each returning the raw
 * OkHttp Response of a blocking call. Implementations build the request path from the ids passed
 * in and send either a JSON-serialised object or a prepared RequestBody. Callers must check the
 * status and close the returned Response themselves.
 */
package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.ResultSyncTO;
import de.dalvorio.mQuest.services.sync.to.SimpleStringListContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.RideWrapper;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

public interface MQuestClientSyncServiceOkHttp {

    String APP_VERSION_INFO_HEADER_KEY = "APP_VERSION";

    Response getServerMetaData() throws IOException;

    Response getResultId(String userId) throws IOException;

    Response syncResult(String userId, ResultSyncTO result) throws IOException;

    /**
     * The third argument is placed in the path after "syncClientLog"; the OkHttp implementation
     * calls it resultId.
     */
    Response syncClientLog(RequestBody body, String userId, String patientId) throws IOException;

    /**
     * mediaFileSize is sent as a header, and markingPhotoProcessed adds a header only when true.
     */
    Response syncMultipartMediaResponse(int mediaFileSize, RequestBody body, String userId, String mediaId, String resultId, boolean markingPhotoProcessed) throws IOException;

    Response syncBinaryMediaResponse(RequestBody body, String userId, String mediaId, String resultId) throws IOException;

    Response synchronizeTasks(String userId) throws IOException;

    Response synchronizeExpiredTasks(String userId, SimpleStringListContainer expiredTaskIds) throws IOException;

    Response synchronizeRejectedTasks(String userId, SimpleStringListContainer rejectedTaskIds) throws IOException;

    Response synchronizeCanceledTasks(String userId, SimpleStringListContainer canceledTaskIds) throws IOException;

    Response synchronizeFinishedTasks(String userId, SimpleStringListContainer finishedTaskIds) throws IOException;

    /**
     * The OkHttp implementation marks this method deprecated; synchronizeTasks covers the managed
     * user's task list.
     */
    Response synchronizeTasksOfUser(String managedUserId, String userId) throws IOException;

    Response synchronizeTasksMeta(String managedUserId) throws IOException;

    Response synchronizeTask(String managedUserId, String managedUserModuleId, String taskId) throws IOException;

    /**
     * Each locale is sent as its own "language" query parameter, and null means no locale
     * parameter is sent.
     */
    Response getQuestionnaireByName(String userId, String questionnaireName, String[] supportedClientLocales) throws IOException;

    Response getQuestionnaireInfoForQuestionnaire(String userId, String questionnaireName) throws IOException;

    Response getQuestionnaireInfos(String userId) throws IOException;

    Response getQuestionnaireAttachment(String userId, String questionnaireName, String questionnaireVersion, String attachmentName) throws IOException;

    Response getQuestionnaireAcl(String managedUserId, String questionnaireName, String questionnaireVersion) throws IOException;

    Response syncTrafficData(String managedUserId, String deviceId, RideWrapper rideWrapper) throws IOException;

    Response registerPush(String managedUserId, PushRegistration pushRegistration) throws IOException;

    /**
     * pageSize and page are sent as "size" and "page" query parameters ahead of the caller's map
     * entries.
     */
    Response syncExtension(String managedUserId, String extensionName, Map<String, Object> payload, Map<String, String> queryParams, int pageSize, int page) throws IOException;

}
