/*
 * Maps each sync operation of the interface to one blocking HTTP call against the sync server.
 * Every method builds a relative path from its arguments and asks the shared RestSyncClient for a
 * request builder that adds the base address, the realm parameter and the device headers. It then
 * sets GET or a POST body and runs the call synchronously on that client's single OkHttpClient.
 * Object arguments are serialised to JSON with Jackson before posting, while ready-made
 * RequestBody arguments are sent as given. The Response is returned unread, so checking the status
 * and closing the body are left to the caller.
 */
package de.dalvorio.mQuestSurvey.sync;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.ResultSyncTO;
import de.dalvorio.mQuest.services.sync.to.SimpleStringListContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.RideWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MQuestClientSyncServiceClientSideOkHttpImpl implements MQuestClientSyncServiceOkHttp {

    /**
     * Path segments are joined with this and inserted as given, so a '/' inside an id or name adds
     * an extra path level instead of being escaped.
     */
    private static final String URL_SEPARATOR = "/";

    /**
     * Created once in the constructor and used by every call. It holds the connection pool, the
     * certificate pins and the auth interceptor, so credentials cannot change for the lifetime of
     * this object.
     */
    private RestSyncClient restSyncClient;

    /**
     * All arguments go unchanged to RestSyncClient. The timeout is in milliseconds, and the
     * profile decides whether the OIDC token or the name, mandator and password are sent.
     */
    public MQuestClientSyncServiceClientSideOkHttpImpl(
        int timeout,
        String serverAddress,
        String managedUserName,
        String managedUserMandator,
        String managedUserPassword,
        String selectedProfile,
        String openIdConnectAccessToken
    ) {
        restSyncClient = new RestSyncClient(
            timeout,
            serverAddress,
            managedUserName,
            managedUserMandator,
            managedUserPassword,
            selectedProfile,
            openIdConnectAccessToken
        );
    }

    /**
     * Uses an explicit GET. Like every method here, execute() blocks the calling thread until the
     * response headers arrive or the timeout expires.
     */
    @Override
    public Response getServerMetaData() throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient("getServerMetadata").get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * No method is set on the builder, so OkHttp sends a GET. For userId "u1" the path becomes
     * "u1/resultId", followed by the realm query parameter.
     */
    @Override
    public Response getResultId(String userId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "resultId").build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * The body is posted exactly as the caller built it, including its media type. Example: userId
     * "u1" and resultId "r7" give "u1/syncClientLog/r7?realm=<tenant>".
     */
    @Override
    public Response syncClientLog(RequestBody body, String userId, String resultId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncClientLog" + URL_SEPARATOR + resultId).post(body).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * The size travels as a header, separate from the body, so the caller must pass the length it
     * actually uploads. The marking header is added only when the flag is true; for false it is
     * left out rather than sent as "false".
     */
    @Override
    public Response syncMultipartMediaResponse(int mediaFileSize, RequestBody body, String userId, String mediaId, String resultId, boolean markingPhotoProcessed) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncMediaResponse" + URL_SEPARATOR + resultId + URL_SEPARATOR + mediaId);
        builder.addHeader("media-file-size", String.valueOf(mediaFileSize));
        if (markingPhotoProcessed) {
            builder.addHeader("X-Amz-Meta-B-Marking-Photo-Processed", "true");
        }
        Request request = builder.post(body).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Same posting scheme as the multipart upload but under "medias", with result id before media
     * id and without the size or marking headers.
     */
    @Override
    public Response syncBinaryMediaResponse(RequestBody body, String userId, String mediaId, String resultId) throws IOException {
        String userPart = userId + URL_SEPARATOR + "medias" + URL_SEPARATOR + resultId + URL_SEPARATOR + mediaId;
        Request request = restSyncClient.getRequestBuilderForHttpClient(userPart).post(body).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * The result object is serialised with Jackson, and a serialisation failure surfaces as
     * IOException before any request is sent.
     */
    @Override
    public Response syncResult(String userId, ResultSyncTO result) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncResult");
        String jsonValue = getObjectAsJsonString(result);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * The trailing separator is part of the path that is sent, so "u1/syncRejectedTasks/" is used
     * as written. The three sibling task methods below follow the same pattern with their own path
     * word.
     */
    @Override
    public Response synchronizeRejectedTasks(String userId, SimpleStringListContainer rejectedTaskIds) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncRejectedTasks" + URL_SEPARATOR);
        String jsonValue = getObjectAsJsonString(rejectedTaskIds);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeCanceledTasks(String userId, SimpleStringListContainer canceledTaskIds) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncCanceledTasks" + URL_SEPARATOR);
        String jsonValue = getObjectAsJsonString(canceledTaskIds);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeFinishedTasks(String userId, SimpleStringListContainer finishedTaskIds) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncFinishedTasks" + URL_SEPARATOR);
        String jsonValue = getObjectAsJsonString(finishedTaskIds);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeExpiredTasks(String userId, SimpleStringListContainer expiredTaskIds) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(userId + URL_SEPARATOR + "syncExpiredTasks" + URL_SEPARATOR);
        String jsonValue = getObjectAsJsonString(expiredTaskIds);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * GET under the managed user's id with the second user id as the last segment.
     */
    @Override
    @Deprecated
    public Response synchronizeTasksOfUser(String managedUserId, String userId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "tasksOfUser" + URL_SEPARATOR + userId).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * The path keeps its trailing separator, while the meta variant below has "meta" in that
     * position.
     */
    @Override
    public Response synchronizeTasks(String managedUserId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "tasks" + URL_SEPARATOR).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response synchronizeTasksMeta(String managedUserId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "tasks" + URL_SEPARATOR + "meta").get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Fetches a single task addressed by module id and task id, in that order, below "tasks".
     */
    @Override
    public Response synchronizeTask(String managedUserId, String managedUserModuleId, String taskId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "tasks" + URL_SEPARATOR + managedUserModuleId + URL_SEPARATOR + taskId).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Adds one "language" parameter per locale after the realm. For example, ["de","en"] gives
     * "&language=de&language=en". A null or empty array adds none.
     */
    @Override
    public Response getQuestionnaireByName(String managedUserId, String questionnaireName, String[] supportedClientLocales) throws IOException {
        List<RestSyncClient.QueryParam> queryParams = new ArrayList<>();
        if (supportedClientLocales != null) {
            for (String lang : supportedClientLocales) {
                queryParams.add(new RestSyncClient.QueryParam("language", lang));
            }
        }
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "questionnaire" + URL_SEPARATOR + questionnaireName, queryParams).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireInfoForQuestionnaire(String managedUserId, String questionnaireName) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "questionnaireInfo" + URL_SEPARATOR + questionnaireName).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireInfos(String managedUserId) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "questionnaireInfos" + URL_SEPARATOR).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Name, version and file name become three path segments in that order, so a file name
     * containing '/' would change the path.
     */
    @Override
    public Response getQuestionnaireAttachment(String managedUserId, String questionnaireName, String questionnaireVersion, String attachmentFileName) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "attachments" + URL_SEPARATOR + questionnaireName + URL_SEPARATOR + questionnaireVersion + URL_SEPARATOR + attachmentFileName).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public Response getQuestionnaireAcl(String managedUserId, String questionnaireName, String questionnaireVersion) throws IOException {
        Request request = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "acls" + URL_SEPARATOR + questionnaireName + URL_SEPARATOR + questionnaireVersion).get().build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * The device id is the last path segment, and the ride data is posted as JSON.
     */
    @Override
    public Response syncTrafficData(String managedUserId, String deviceId, RideWrapper rideWrapper) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "syncTrafficData" + URL_SEPARATOR + deviceId);
        String jsonValue = getObjectAsJsonString(rideWrapper);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Posts the registration as JSON to "<id>/push/registry/", trailing separator included.
     */
    @Override
    public Response registerPush(String managedUserId, PushRegistration pushRegistration) throws IOException {
        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "push" + URL_SEPARATOR + "registry" + URL_SEPARATOR);
        String jsonValue = getObjectAsJsonString(pushRegistration);
        Request request = builder.post(RequestBody.create(RestSyncClient.MEDIA_TYPE_JSON, jsonValue)).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Paging parameters are added first and then the caller's map entries in the map's iteration
     * order. For example, pageSize 50 and page 2 give "?realm=<tenant>&size=50&page=2&…". A null
     * map adds only the paging parameters. A null payload is serialised by Jackson as the JSON
     * text "null".
     */
    @Override
    public Response syncExtension(String managedUserId, String extensionName, Map<String, Object> payload, Map<String, String> queryParams, int pageSize, int page) throws IOException {
        List<RestSyncClient.QueryParam> params = new ArrayList<>();
        params.add(new RestSyncClient.QueryParam("size", String.valueOf(pageSize)));
        params.add(new RestSyncClient.QueryParam("page", String.valueOf(page)));
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                String value = queryParams.get(key);
                RestSyncClient.QueryParam param = new RestSyncClient.QueryParam(key, value);
                params.add(param);
            }
        }

        Request.Builder builder = restSyncClient.getRequestBuilderForHttpClient(managedUserId + URL_SEPARATOR + "ext" + URL_SEPARATOR + extensionName, params);
        RequestBody requestBody = RequestBody.create(getObjectAsJsonString(payload), RestSyncClient.MEDIA_TYPE_JSON);
        Request request = builder.post(requestBody).build();
        return restSyncClient.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Only evicts idle pooled connections. Calls in progress keep running, and later calls on this
     * object open new connections.
     */
    public void close() {
        restSyncClient.getOkHttpClient().connectionPool().evictAll();
    }

    /**
     * A fresh ObjectMapper per call, so no mapper configuration is shared between requests.
     * Jackson's JsonProcessingException is an IOException, which lets it pass through the declared
     * throws.
     */
    private String getObjectAsJsonString(Object object) throws IOException {
        return new ObjectMapper().writeValueAsString(object);
    }

}
