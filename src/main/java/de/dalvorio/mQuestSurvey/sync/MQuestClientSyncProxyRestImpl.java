/*
 * Carries the client side of survey synchronisation over HTTP, turning local results, media, logs
 * and task states into REST requests and storing questionnaires, tasks and attachments that the
 * server returns. initSync must run first: it builds the OkHttp-based proxy from stored settings
 * and loads the server metadata map, which most later calls read to choose an API level string for
 * their endpoint. Most requests pass their Response through getResponse, which parses a JSON
 * envelope with Jackson and throws unless both the HTTP status and the envelope code match.
 * Downloads that write to the database run between startTansaction, setTransactionSuccessful and
 * endTransaction on the shared transaction manager. Most public methods catch Throwable, log it
 * and pass it to SyncProxyControl.handleError.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy;
import de.dalvorio.mQuest.services.sync.to.AclInfoContainer;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireInfoContainer;
import de.dalvorio.mQuest.services.sync.to.ResultSyncTO;
import de.dalvorio.mQuest.services.sync.to.SimpleStringListContainer;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetEntryResponse;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetsExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetsExtensionPageable;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionPageable;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionResponse;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.CountWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.RideWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey._mq.control.AppVersionControl;
import de.dalvorio.mQuestSurvey.context.AppID;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireContainerResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireInfoListResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireInfoResponse;
import de.dalvorio.mQuestSurvey.sync.to.ResultIdResponse;
import de.dalvorio.mQuestSurvey.sync.to.ServerMetaDataTO;
import de.dalvorio.mQuestSurvey.sync.to.TaskMetaResponseTo;
import de.dalvorio.mQuestSurvey.sync.to.TaskResponseTO;
import de.dalvorio.mQuestSurvey.sync.to.TasksResponseTO;
import de.dalvorio.mQuestSurvey.utils.Device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

/**
 * Implements the {@link IMQuestClientSyncProxy}.
 */
public class MQuestClientSyncProxyRestImpl implements IMQuestClientSyncProxy {

    /**
     * Page size for the extension endpoints; the task-parameter sync uses it only when its config
     * asks for all content (maxCount of -1).
     */
    private static final int DEFAULT_SYNC_EXTENSION_PAGE_SIZE = 500;

    /**
     * One logger shared by every instance of the class; each public method logs its failure here
     * before handing it to SyncProxyControl.handleError.
     */
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestClientSyncProxyRestImpl.class.getName());
    /**
     * Raw map filled by initServerMetaData during initSync and read by the API-level checks,
     * getServerSyncApi and getServerMessage; it stays null until initSync has loaded it, so those
     * callers depend on that order.
     */
    private Map serverMetaData;
    /**
     * Parsed once when the class loads; the requests built below use the media types of
     * RestSyncClient or an image type.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * HTTP client built in initSync with the credentials and timeout; every request method goes
     * through it and syncDone closes it.
     */
    private MQuestClientSyncServiceClientSideOkHttpImpl proxy;
    /**
     * Properties DAO kept from initSync; syncTasks reads the gateway user from it and syncMedia
     * reads a localized wait text from it.
     */
    private IMQuestPropertiesDAO propDAO;


    /**
     * Delegates to the three-argument initSync with the fixed timeout value 30000.
     */
    @Override
    public void initSync(IMQuestPropertiesDAO propDAO, String fwcSessionKey) throws MQuestServiceException {
        initSync(propDAO, fwcSessionKey, 30000);
    }

    /**
     * See {@link IMQuestClientSyncProxy#initSync(IMQuestPropertiesDAO, String)}.
     *
     * @param propDAO
     * @param fwcSessionKey
     * @param providedTimeout
     * @throws MQuestServiceException
     */
    @Override
    public void initSync(IMQuestPropertiesDAO propDAO, String fwcSessionKey, int providedTimeout) throws MQuestServiceException {

        // A GeneralSecurityException raised in this block becomes a service exception with fixed
        // codes; any other failure, including a failed metadata request, is logged and passed to
        // handleError.
        try {
            // Stored first so that the later methods that read this field work with the same DAO
            // used to build the connection.
            this.propDAO = propDAO;

            /*
             * Wire data layer and sync service
             */
            String serverAddress = SyncProxyControl.getServerAddress(this.propDAO);
            // The settings profile selects the login mode: "oidc" sends a token, any other value
            // sends the gateway user and password.
            String settingsProfile = this.propDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true);
            String mandator = this.propDAO.getMandator();
            String username = null;
            String password = null;
            // For the "oidc" profile username and password stay null and are passed to the client
            // as null.
            if (!"oidc".equals(settingsProfile)) {
                username = this.propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
                String savedEncryptedPassword = this.propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true);
                CxStringEncoder encoder = new CxStringEncoder();
                // The password is kept encrypted in the properties and decrypted here just for
                // building the client.
                password = encoder.decrypt(savedEncryptedPassword);
            }

            // Empty token for every profile other than "oidc", so the client always receives a
            // non-null token string.
            String oidcAuthToken = "";
            if("oidc".equals(settingsProfile)) {
                oidcAuthToken = AbstractEnvAdaptorFactory.getInstance().getOpenIDConnectAuthToken();
            }

            // Each call creates a new client, replacing any earlier one held in the field.
            proxy = new MQuestClientSyncServiceClientSideOkHttpImpl(providedTimeout, serverAddress, username, mandator, password, settingsProfile, oidcAuthToken);
            // Has to follow the client construction, as it issues the first request; every
            // API-level decision later reads the map it fills.
            initServerMetaData();

            // check if the app version of the client is supported by the server
            String serverMetaMinAppVersion =  (String) serverMetaData.get("minAppVersion");
            // The minimum app version from the server metadata is handed with the DAO to
            // AppVersionControl, which records the requirement.
            AppVersionControl.INSTANCE.saveAppVersionRequirement(serverMetaMinAppVersion, propDAO);
        } catch (GeneralSecurityException e) {
            // The numeric codes are passed as they are to the exception handler, with no response
            // and -1 as the last argument.
            throw MQuestServiceExceptionHandler.handleCxNetException(9004, //
                    2018, //
                    null, -1);

        } catch (Throwable e) {
            // Logged before handleError so the cause stays in the client log even if handleError
            // rethrows.
            logger.error("could not init sync", e);
            SyncProxyControl.handleError(e);
        }
    }
    
    /**
     * See javadoc for {@link IMQuestClientSyncProxy#getServerSyncApi()}.
     */
    @Override
    public String getServerSyncApi() {
        // Reads the "currentApiLevel" entry; before initSync has loaded the map this call ends in
        // a NullPointerException.
        return (String) serverMetaData.get("currentApiLevel");
    }

    /**
     * See {@link IMQuestClientSyncProxy#getServerSideGeneratedResultIdOffset(String, int, int)}.
     *
     * @param nativeDeviceId
     * @param userId
     * @param groupId
     * @return
     * @throws MQuestServiceException
     */
    @Override
    public long getServerSideGeneratedResultIdOffset(String nativeDeviceId, int userId, int groupId) throws MQuestServiceException {
        // Boxed so that a response without content can be told apart and mapped to 0 below.
        Long serverGeneratedResultId = null;

        try {
            // Only the API level "v900" goes into the request; none of the three parameters is
            // sent to the server.
            ResultIdResponse resultIdResponse = (ResultIdResponse) getResponse(proxy.getResultId("v900"), ResultIdResponse.class);
            serverGeneratedResultId = resultIdResponse.getContent();
        } catch (Throwable e) {
            logger.error("could not get serverside generated result id offset", e);
            SyncProxyControl.handleError(e);
        }

        // Unboxes the server id, or gives 0 when no id came back, for example when handleError
        // returned without throwing.
        return serverGeneratedResultId == null ? 0 : serverGeneratedResultId;
    }

    /**
     * See {@link IMQuestClientSyncProxy#getServerSideGeneratedResultIdList(String, int, int)}.
     *
     * @param nativeDeviceId
     * @param userId
     * @param count
     * @return
     * @throws MQuestServiceException
     */
    @Override
    public long[] getServerSideGeneratedResultIdList(String nativeDeviceId, int userId, int count) throws MQuestServiceException {
        // The array size is the requested count: zero gives an empty array with no request, a
        // negative count throws NegativeArraySizeException before the try.
        long[] resultIds = new long[count];

        try {
            int i = 0;

            // One request per slot: a count of 3 issues three separate offset requests and fills
            // indexes 0, 1 and 2.
            while (i < count) {
                // Passes userId and the literal 1 along, but the offset method sends neither; a
                // slot whose request gave no id holds 0.
                resultIds[i] = this.getServerSideGeneratedResultIdOffset(nativeDeviceId, userId, 1);

                i++;
            }
        } catch (Throwable e) {
            logger.error("could not get server side generated result id list", e);
            SyncProxyControl.handleError(e);
        }

        return resultIds;
    }

    /**
     * See {@link IMQuestClientSyncProxy#syncResult(IBResults, IBResult, boolean)}.
     *
     * @param results
     * @param result
     * @param resultsOpen
     * @throws MQuestServiceException
     */
    @Override
    public Long syncResult(IBResults results, IBResult result, boolean resultsOpen) throws MQuestServiceException {
        // Stays null when anything below fails and handleError returns instead of throwing.
        Long resultId = null;

        try {
            // The three DAOs come from the shared factory on every call rather than from fields.
            IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
            IQuestionnaireDAO qDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
            ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

            List<IBResponse> toResponses = new ArrayList<IBResponse>();

            ResultInformationBL rbl = new ResultInformationBL(resultsDAO, result);
            // Ids of the responses belonging to this result; null means the result is sent with an
            // empty response list.
            int[] responseIds = rbl.getResponseIds();

            if (responseIds != null) {
                // Checked once per result so the loop does not repeat the metadata lookup for each
                // response.
                boolean serverApiOlderThan1135 = SyncProxyControl.isServerApiLevelOlderThan("v1135", serverMetaData);
                IBQuestionnaire q = null;
                // The questionnaire is loaded only for servers older than v1135, because only the
                // compatibility step below needs it.
                if (serverApiOlderThan1135) {
                    q = qDAO.getQuestionnaire(results.getQuestionnaireId(), null);
                }

                for (int i = 0; i < responseIds.length; i++) {
                    IBResponse fromResponse = resultsDAO.getResponse(responseIds[i]);

                    if (serverApiOlderThan1135) {
                        // Adjusts the response text for older servers before it is sent; newer
                        // servers receive the text as stored.
                        SyncCompatibility.prepareResponseTextCompatibility(qDAO, q, fromResponse);
                    }

                    // Every response is cleaned of characters before being added, whatever the
                    // server level.
                    SyncCompatibility.removeInvalidCharacters(fromResponse);

                    // The DAO objects themselves go into the list, so the changes made above
                    // travel with them in the transfer object.
                    toResponses.add(fromResponse);
                }
            }

            // the results and the result with its responses as one transfer object
            ResultSyncTO resultSyncTO = new ResultSyncTO(results, result, toResponses);
            // The device id from the questioning environment adaptor identifies the sending
            // client.
            resultSyncTO.setClientId(AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId());
            IBTask task = taskDAO.getTaskById(result.getCorrespondingTaskId(), null);
            // The task version is attached only when a task exists for the result and its type
            // equals 100; otherwise it is left unset.
            if (task != null && task.getTaskType() == 100) {
                resultSyncTO.setTaskVersion(task.getVersion());
            }

            // The reply is parsed only to check HTTP 200 and the envelope code; its content is not
            // read.
            getResponse(proxy.syncResult("v900", resultSyncTO), MQuestClientResponse.class);

            // The id returned comes from the local result object, not from the server reply.
            resultId = result.getServersideGeneratedId();
        } catch (Throwable e) {
            logger.error("could not sync result", e);
            SyncProxyControl.handleError(e);
        }

        return resultId;
    }

    /**
     * See {@link IMQuestClientSyncProxy#getQuestionnaireHeadTO(String)}.
     *
     * @param questionnaireName
     * @return
     * @throws MQuestServiceException
     */
    @Override
    public QuestionnaireTransferObject getQuestionnaireHeadTO(String questionnaireName) throws MQuestServiceException {

        try {
            // SyncProxyControl picks the API level for this endpoint from the server metadata.
            QuestionnaireInfoResponse response = (QuestionnaireInfoResponse) getResponse(
                    proxy.getQuestionnaireInfoForQuestionnaire(SyncProxyControl.getApiForGetQuestionnaireInfo(serverMetaData), questionnaireName),
                    QuestionnaireInfoResponse.class);

            // A missing response or missing content yields null instead of a transfer object.
            if (response != null && response.getContent() != null) {
                // Builds a head-only object with id 0 and no data: just the name, version and
                // attachment metadata from the server.
                QuestionnaireTransferObject to = new QuestionnaireTransferObject(0, response.getContent().getName(), response.getContent().getVersion(),
                        null);
                to.setAttachmentMetaData(response.getContent().getAttachmentMetaData());
                return to;
            }

            return null;
        } catch (Throwable e) {
            logger.error("could not get questionnaire head", e);
            SyncProxyControl.handleError(e);
            // After handleError returns, the caller receives null just as when the server sends no
            // content.
            return null;
        }
    }

    /**
     * See {@link IMQuestClientSyncProxy#getQuestionnaireList()}.
     *
     * @return
     * @throws MQuestServiceException
     */
    @Override
    public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException {

        // Remains null when the response has no content list.
        QuestionnaireTransferObject[] result = null;

        try {
            QuestionnaireInfoListResponse response = (QuestionnaireInfoListResponse) getResponse(proxy.getQuestionnaireInfos("v900"),
                    QuestionnaireInfoListResponse.class);

            // A null content list leaves the result null; an empty list gives an empty array.
            if (response.getContent() != null) {
                result = new QuestionnaireTransferObject[response.getContent().size()];

                // One transfer object per info container, each with id 0 and only name and version
                // filled.
                for (int i = 0; i < response.getContent().size(); i++) {
                    QuestionnaireInfoContainer infoContainer = (QuestionnaireInfoContainer) response.getContent().get(i);
                    result[i] = new QuestionnaireTransferObject(0, infoContainer.getName(), infoContainer.getVersion(), null);
                }
            }
        } catch (Throwable e) {
            logger.error("could not get questionnaire list", e);
            SyncProxyControl.handleError(e);
            // Errors give null as well, so callers cannot tell an empty server answer from a
            // handled failure by the return value.
            return null;
        }

        return result;
    }

    /**
     * Downloads a full questionnaire by name, stores it in serialized form with its chapters,
     * legacy ACLs and attachments, and reports progress, all inside one transaction.
     */
    @Override
    public void loadQuestionnaireHead(String questionnaireName, IProgressCallbackClient progressCallback) throws MQuestServiceException {

        /*
         * Sync and store of data is made in safe mode, so the db can be rolled back if something went wrong.
         */
        IMQuestTransactionManager txManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        // Started before the first request so that every store below, including attachment writes
        // through the DAO, belongs to the same transaction.
        txManager.startTansaction();

        DataOutputStream dataOut = null;
        DataInputStream dataIn = null;

        try {
            // The preferred form languages are sent so the server can pick the localized texts.
            String[] preferredLocales = AppConfig.preferredFormLanguages();
            // Passing the deserializer provider sends this call through mapJsonResponse, which
            // maps the abstract model types to concrete classes.
            QuestionnaireContainerResponse response = (QuestionnaireContainerResponse) getResponse(
                    proxy.getQuestionnaireByName(SyncProxyControl.getApiForGetQuestionnaireByName(serverMetaData), questionnaireName, preferredLocales),
                    QuestionnaireContainerResponse.class, new MQuestDeserializerProvider());

            /*
             * Store the questionnaire.
             */
            SyncProxyControl.updateProgress(progressCallback, I18NTexts.getI18NText("SYNC_WAIT_STORE_QNNAIRE") + ": " + questionnaireName);

            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bOut);

            // Serializes the received content into an in-memory buffer in the format the
            // questionnaire DAO stores.
            MQuestObjectSerializer.serializeQuestionnaire(response.getContent(), dataOut);

            dataIn = new DataInputStream(new ByteArrayInputStream(bOut.toByteArray()));
            IQuestionnaireDAO qDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
            String elementProperties = response.getContent().getQuestionnaire().getElementproperties();
            ElementPropertiesReader epHelper = new ElementPropertiesReader(elementProperties);
            // The category id comes from the element properties, with "none" when the property is
            // absent.
            String categoryId = epHelper.getElementProperty("category_id", "none");

            // Stores the questionnaire from a fresh stream over the same serialized bytes.
            qDAO.storeQuestionnaire(questionnaireName, new DataInputStream(new ByteArrayInputStream(bOut.toByteArray())), categoryId);
            // The cast relies on the deserializer provider having produced a BQuestionnaireWrapper
            // for the questionnaire.
            qDAO.storeChapterOfQuestionnaire(questionnaireName, ((BQuestionnaireWrapper) response.getContent().getQuestionnaire()).getChapterEntities());

            /*
             * Older servers deliver the ACLs in the legacy format, which must be converted and stored.
             */
            if (SyncProxyControl.isServerApiLevelOlderThan("v1010", serverMetaData)) {
                loadAndStoreLegacyAcls(questionnaireName, response.getContent().getAcls());
            }

            /*
             * Store questionnaire attachments (ACLs, media or images). Only new or changed attachments are loaded, images always.
             */
            List<AttachmentInfoContainer> attachmentInfos = response.getContent().getAttachments();
            // Locally stored attachment metadata, keyed by attachment name, compared with the
            // server list below.
            Map<String, AttachmentMetaData> loadedAttachmentMetaDatas = qDAO.getQuestionnaireAttachmentsMetaData(questionnaireName);
            // Runs before any download, with both the stored metadata and the server's current
            // list.
            SyncProxyControl.deleteAttachments(questionnaireName, loadedAttachmentMetaDatas, attachmentInfos);

            // Position for the progress report; it also advances for skipped entries so the
            // reported count matches the list size.
            int i = 0;
            for (AttachmentInfoContainer attachmentInfoContainer : attachmentInfos) {
                // Reports item i of the list size with the fixed code 103.
                SyncProxyControl.updateLoadQuestionnaireProgress(progressCallback, 103, i, attachmentInfos.size());

                String attachmentName = attachmentInfoContainer.getName();

                // Entries without a name cannot be stored or compared, so they are skipped but
                // still counted.
                if (attachmentName == null || attachmentName.equals("")) {
                    i++;
                    continue;
                }

                AttachmentMetaData loadedMetaData = loadedAttachmentMetaDatas.get(attachmentName);
                boolean syncNewAttachment = false;

                // Download decision: unknown name, differing hash or type "image" trigger it; e.g.
                // stored hash 5 against server hash 7 downloads, while equal hashes on an "acl"
                // entry skip it.
                if (loadedMetaData == null) {
                    syncNewAttachment = true;
                } else if (loadedMetaData.getHash() != attachmentInfoContainer.getHash().longValue()) {
                    syncNewAttachment = true;
                } else if (attachmentInfoContainer.getType().equals("image")) {
                    syncNewAttachment = true;
                }

                if (syncNewAttachment) {
                    // syncAttachment deletes the old metadata, fetches the content by type and
                    // stores the new metadata.
                    syncAttachment(attachmentInfoContainer, questionnaireName, qDAO, elementProperties);
                }

                i++;
            }

            SyncProxyControl.updateProgress(progressCallback, I18NTexts.getI18NText("SYNC_WAIT_DONE_LABEL"));

            // Reached only when every step above succeeded; without it endTransaction does not
            // commit the work.
            txManager.setTransactionSuccessful();
        } catch (Throwable e) {
            logger.error("could not load questionnaire head", e);
            SyncProxyControl.handleError(e);
        } finally {
            // Ends the transaction on every path, then closes the data streams quietly.
            txManager.endTransaction();
            IOUtils.closeQuietly(dataIn);
            IOUtils.closeQuietly(dataOut);
        }
    }

    /**
     * Brings a task's attachments in line with the server list and returns how many were inserted,
     * updated or deleted, with each attachment in its own transaction.
     */
    @Override
    public int loadTaskAttachments(List<AttachmentInfoContainer> attachmentInfos, String questionnaireName, String taskId, IProgressCallbackClient progressCallback)
            throws MQuestServiceException {
        // Servers below v923 have no task attachments; the method returns 0 without touching local
        // data.
        if (!SyncProxyControl.isApiLevelCompatibleWithServer("v923", serverMetaData)) {
            return 0;
        }

        int numUpdates = 0;
        IMQuestTransactionManager txManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        try {
            IQuestionnaireDAO qDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
            ITaskDAO tDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
            Map<String, AttachmentMetaData> loadedTaskAttachmentMetaDatas = tDAO.getTaskAttachmentsMetaDataForTask(taskId);
            // Starts as a copy of every stored name; each name the server still lists is removed,
            // and whatever remains is deleted afterwards.
            HashMap<String, AttachmentMetaData> obsoletefiles = new HashMap<String, AttachmentMetaData>(loadedTaskAttachmentMetaDatas);

            // Without attachment infos all stored task attachments are obsolete
            if (attachmentInfos != null) {
                // A failure inside the loop leaves it and reaches the outer catch, while
                // attachments already committed keep their changes.
                for (int i = 0; i < attachmentInfos.size(); i++) {
                    InputStream binaryAttachmentStream = null;
                    txManager.startTansaction();
                    try {
                        SyncProxyControl.updateLoadQuestionnaireProgress(progressCallback, 103, i, attachmentInfos.size());

                        AttachmentInfoContainer attachmentInfoContainer = attachmentInfos.get(i);
                        String attachmentType = attachmentInfoContainer.getType();
                        String attachmentName = attachmentInfoContainer.getName();

                        // The continue still runs the finally block, which ends the transaction
                        // without marking it successful.
                        if (attachmentName == null || attachmentName.equals("")) {
                            continue;
                        }

                        // if this fileName is no longer obsolete then remove it
                        obsoletefiles.remove(attachmentName);

                        AttachmentMetaData loadedMetaData = loadedTaskAttachmentMetaDatas.get(attachmentName);
                        boolean insertTaskAttachmentMetaData = false;
                        boolean updateTaskAttachmentMetaData = false;

                        // Unknown names are inserted, names with a differing hash are updated, and
                        // equal hashes cause no download and no count.
                        if (loadedMetaData == null) {
                            insertTaskAttachmentMetaData = true;
                        } else if (loadedMetaData.getHash() != attachmentInfoContainer.getHash().longValue()) {
                            updateTaskAttachmentMetaData = true;
                        }

                        if (updateTaskAttachmentMetaData) {
                            // The old metadata row goes before the new one is written, so each
                            // task and name keeps one row.
                            tDAO.deleteTaskAttachmentMetaData(taskId, attachmentName);
                        }
                        if (insertTaskAttachmentMetaData || updateTaskAttachmentMetaData) {

                            // Metadata is written before the download; both share this
                            // attachment's transaction.
                            tDAO.storeTaskAttachmentMetaData(taskId, attachmentName, attachmentType, attachmentInfoContainer.getHash());

                            // The server-side task id comes from SyncProxyControl, and the type
                            // sent is always "taskAttachment".
                            Response attachmentResponse = proxy.getQuestionnaireAttachment("v900", SyncProxyControl.getServerSideTaskId(taskId),
                                    "taskAttachment", attachmentName);
                            if ("mediaAttachment".equals(attachmentType)) {
                                // The caller owns this stream; the finally block below closes it
                                // quietly.
                                binaryAttachmentStream = (InputStream) getResponse(attachmentResponse, InputStream.class);
                                AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeTaskAttachment(taskId, questionnaireName, attachmentName, binaryAttachmentStream);
                            } else if ("acl".equals(attachmentType) || "macl".equals(attachmentType)) {
                                IBQuestionnaire questionnaire = qDAO.getQuestionnaire(questionnaireName, null);
                                String elementProperties = null;
                                if (questionnaire != null) {
                                    elementProperties = questionnaire.getElementproperties();
                                }
                                storeAcl(taskId, questionnaireName, elementProperties, attachmentName, attachmentResponse);
                            } else {
                                // Other types are not stored as content; the response is closed,
                                // but the metadata stays and the update is counted.
                                attachmentResponse.close();
                            }
                            numUpdates++;
                        }
                        txManager.setTransactionSuccessful();
                    } finally {
                        txManager.endTransaction();
                        // Closes the media stream of this iteration; it is null for ACL and other
                        // types.
                        IOUtils.closeQuietly(binaryAttachmentStream);
                    }
                }
            }

            /*
             * Remove all remaining obsolete task attachments. Each file has to be deleted.
             */
            Iterator<String> iter = obsoletefiles.keySet().iterator();
            // Each obsolete attachment is removed in its own transaction.
            while (iter.hasNext()) {
                // file name
                String key = iter.next();

                // attachment meta data
                AttachmentMetaData metaData = obsoletefiles.get(key);
                try {
                    txManager.startTansaction();

                    tDAO.deleteTaskAttachmentMetaData(taskId, key);

                    // ACL types are deleted from the autocompletion store; every other type is
                    // deleted as a file.
                    if ("acl".equals(metaData.getType()) || ("macl".equals(metaData.getType()))) {
                        IAutoCompletionDAO autoCompletionDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
                        autoCompletionDAO.deleteAcl(taskId, questionnaireName, key);
                    } else {
                        AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteTaskAttachment(taskId, questionnaireName, key);
                    }
                    txManager.setTransactionSuccessful();
                } finally {
                    txManager.endTransaction();
                }

                // Example: stored B and C, server lists A (new) and B (same hash): A inserts one,
                // C deletes one, so the result is 2.
                numUpdates++;
            }

            return numUpdates;

        } catch (Throwable e) {
            logger.error("could not load task attachments", e);
            SyncProxyControl.handleError(e);
            // After a handled failure the count of updates done so far is returned.
            return numUpdates;
        }
    }

    /**
     * See {@link IMQuestClientSyncProxy#syncDone()}.
     *
     * @throws MQuestServiceException
     */
    @Override
    public void syncDone() throws MQuestServiceException {
        // Closing is guarded as well, so a failure here goes through the same logging and
        // handleError path.
        try {
            /*
             * Ensure that the proxy-connection is closed.
             */
            proxy.close();
        } catch (Throwable e) {
            logger.error("error while closing http-connection", e);
            SyncProxyControl.handleError(e);
        }
    }

    /**
     * See {@link IMQuestClientSyncProxy#syncLog(String, String, String, String, Hashtable)}.
     *
     * @param nativeDeviceId
     * @param errorCode
     * @param errorMsg
     * @param stacktrace
     * @param globalVariables
     * @throws MQuestServiceException
     */
    @Override
    public void syncLog(String nativeDeviceId, String errorCode, String errorMsg, String stacktrace, Hashtable globalVariables) throws MQuestServiceException {

        try {
            // Builds one plain-text report: message, device data, user, global variables and then
            // the client log.
            StringBuffer logInfo = new StringBuffer();

            logInfo.append(errorMsg + "\n");
            logInfo.append("Native DeviceId: " + nativeDeviceId + "\n");
            logInfo.append("Timezone: " + Device.getTimeZoneString() + "\n");
            logInfo.append("Interviewer: " + stacktrace + "\n"); // the interviewer is passed in the stacktrace parameter

            // The errorCode parameter is used as the user id source; prepareUserId supplies a
            // fallback when it is empty.
            logInfo.append("User ID: " + prepareUserId(errorCode) + "\n");

            if (globalVariables != null) {
                logInfo.append("Global variables:\n");

                // Hashtable enumeration order is not defined, so the variables may appear in any
                // order.
                Enumeration variableKeys = globalVariables.keys();

                while (variableKeys.hasMoreElements()) {
                    String varKey = (String) variableKeys.nextElement();
                    // The login user variable "gvUser" is left out of the report.
                    if ("gvUser".equals(varKey)) {
                        /*
                         * The login user variable is not sent.
                         */
                        continue;
                    }
                    // Each value is cast to String, so a non-String value throws
                    // ClassCastException and the log is not sent.
                    logInfo.append(varKey + "=" + (String) globalVariables.get(varKey) + "\n");
                }
            }

            /*
             * Add the client log to the information string.
             */
            AbstractEnvAdaptorFactory.getInstance().writeLogToStringBuffer(logInfo);

            // Encodes with the platform default charset.
            byte[] binary_file = logInfo.toString().getBytes();
            RequestBody requestFile = RequestBody.create(RestSyncClient.MEDIA_TYPE_TEXT_PLAIN, binary_file);
            // A multipart form with one part named "filename" carrying the text as
            // "mQuestClient.log".
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("filename", "mQuestClient.log", requestFile)
                    .build();
            
            getResponse(proxy.syncClientLog(body, "v900", nativeDeviceId), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize log", e);
            SyncProxyControl.handleError(e);
        }
    }

    /**
     * Returns errorCode when it is non-empty; TextUtils.isEmpty treats null and "" as empty, which
     * gives the gateway user in the Dichter app and "n/a" otherwise.
     */
    private String prepareUserId(String errorCode) {
        String result = errorCode;

        if (TextUtils.isEmpty(result)) {
            if (AppID.isDichterApp()) {
                IMQuestPropertiesDAO propsDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
                result = propsDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
            } else {
                result = "n/a";
            }
        }

        return result;
    }

    /**
     * See javadoc {@link IMQuestClientSyncProxy#syncMedia(String, MediaData[], Vector, boolean, IProgressCallbackClient)}.
     *
     * @param nativeDeviceId
     * @param mediaData
     * @param syncedFiles
     * @param syncSuccessful
     * @param progressCallback
     * @throws MQuestServiceException
     */
    @Override
    public void syncMedia(String nativeDeviceId, MediaData[] mediaData, Vector syncedFiles, boolean syncSuccessful, IProgressCallbackClient progressCallback)
            throws MQuestServiceException {

        // A null media array makes the method do nothing, with no request and no change to
        // syncedFiles.
        if (mediaData != null) {
            boolean sendLegacy = false;
            FileInputStream fis = null;
            try {
                AbstractQuestioningBaseFactory dataFactory = AbstractQuestioningBaseFactory.getInstance();
                IMQuestPropertiesDAO propDao = dataFactory.getMQuestPropertiesDAO();
                // Read once per call with a default of false; only the legacy multipart upload
                // passes it on.
                boolean addPhotoProcessedHeader = AppConfig.get(MQuestConfigurationKeys.SYNC_MEDIA_ADD_PHOTO_PROCESSED_HEADER, false, propDao);

                // The original wait label is kept so each file replaces the counter instead of
                // appending to it, e.g. the label "Sync" with 3 files shows "Sync", a newline and
                // the media text with "(2/3)".
                String callbackMsg = (progressCallback != null ? progressCallback.getWaitLabel() : null);
                for (int i = 0; i < mediaData.length; i++) {
                    if (progressCallback != null) {
                        // The text comes from the field DAO set in initSync, not from the local
                        // propDao above.
                        progressCallback.setWaitLabel(callbackMsg + "\n" + propDAO.getI18NText("SYNC_WAIT_MEDIA_LABEL") + " (" + (i + 1) + "/" + mediaData.length + ")");
                    }

                    MediaData md = mediaData[i];
                    File mediaFile = new File(md.fileName);
                    // Decided per file from the server metadata: servers below v2400 get the
                    // legacy multipart upload.
                    sendLegacy = SyncProxyControl.isServerApiLevelOlderThan("v2400", serverMetaData);

                    if (!sendLegacy) {
                        // Newer servers receive the raw file as the body with the type image/jpeg.
                        final RequestBody requestBody = RequestBody.create(mediaFile, MediaType.parse("image/jpeg"));
                        Response response = proxy.syncBinaryMediaResponse(requestBody, "v2400", mediaFile.getName(), nativeDeviceId);
                        getResponse(response, MQuestClientResponse.class);
                    } else {
                        // Legacy path: the file is streamed through RequestBodyStream inside a
                        // multipart form.
                        fis = new FileInputStream(mediaFile);
                        // Long.intValue keeps only the low 32 bits, so the size sent stays exact
                        // only up to Integer.MAX_VALUE bytes.
                        int fileSize = Long.valueOf(mediaFile.length()).intValue();
                        RequestBody fileRequestBody = new RequestBodyStream(RestSyncClient.MEDIA_TYPE_OCTET_STREAM, fis);
                        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("filename", "mediaData", fileRequestBody)
                                .build();
                        Response response = proxy.syncMultipartMediaResponse(fileSize, requestBody, "v910",  mediaFile.getName(), nativeDeviceId, addPhotoProcessedHeader);
                        
                        getResponse(response, MQuestClientResponse.class);
                        // Closed after each legacy upload; the finally block closes the last
                        // stream again quietly.
                        IOUtils.closeQuietly(fis);
                    }
                    ITaskDAO tDAO = dataFactory.getTaskDAO();
                    // The response id is the media file name without its extension.
                    String responseId = de.dalvorio.mQuest.mese.types.MediaType.getFileNameWithoutExtension(mediaFile.getName());
                    // The status written is 204 when the caller reports the sync as successful,
                    // else 203.
                    tDAO.updateMediaResponseStatus(responseId, syncSuccessful ? 204 : 203);
                    // The file is added to the caller's vector only after upload and status
                    // update; on a failure the files added earlier stay in it.
                    syncedFiles.addElement(mediaFile);
                }
            } catch (Throwable e) {
                logger.error("could not synchronize media reponses for: " + nativeDeviceId, e);
                SyncProxyControl.handleError(e);
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
    }

    /**
     * See {@link IMQuestClientSyncProxy#isSyncAllMandatorQnnairesEnabled()}.
     *
     * @return
     *
     * @throws MQuestServiceException
     */
    @Override
    public boolean isSyncAllMandatorQnnairesEnabled() throws MQuestServiceException {
        // Delegates to SyncProxyControl with the server metadata loaded in initSync.
        return SyncProxyControl.isSyncAllMandatorQnnairesEnabled(serverMetaData);
    }

    /**
     * Sends no request and does nothing.
     */
    @Override
    public void syncTest() throws MQuestServiceException {
    }

    @Override
    public void syncTrafficRideData(String questionnaireId, IRide ride, ICount[] counts) throws MQuestServiceException {

        try {
            // The ride and each count are wrapped; null counts yield an empty count list on the
            // ride.
            RideWrapper rideWrapper = new RideWrapper(ride);
            List<CountWrapper> countWrapperList = new ArrayList<CountWrapper>();

            if (counts != null) {
                for (ICount count : counts) {
                    CountWrapper wrapper = new CountWrapper(count);
                    countWrapperList.add(wrapper);
                }
            }

            rideWrapper.setCounts(countWrapperList);

            // Posted at level v1000 under the questionnaire id; only the reply status and envelope
            // code are checked.
            getResponse(proxy.syncTrafficData("v1000", questionnaireId, rideWrapper), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize traffic data for questionnaire [" + questionnaireId + "]", e);
            SyncProxyControl.handleError(e);
        }

    }


    @Override
    public TaskTransferObject[] syncTasks() throws MQuestServiceException {

        TaskTransferObject[] tTOs = null;

        try {
            // The highest API level supported by the server picks both the endpoint and the
            // argument list below.
            String api = getSyncTasksRequestsApi();

            Response response;
            switch (api) {
                // The two older levels send the gateway user with the request; v1100 and v1190
                // call the endpoint without it.
                case "v900":
                case "v923":
                    String gatewayUser = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
                    response = proxy.synchronizeTasksOfUser(api, gatewayUser);
                    break;
                default:
                    response = proxy.synchronizeTasks(api);
            }

            TasksResponseTO response2 = (TasksResponseTO) getResponse(response, TasksResponseTO.class);
            // Null when handleError returns after a failure, or when the server sends no content.
            tTOs = response2.getContent();
        } catch (Throwable e) {
            logger.error("could not synchronize tasks", e);
            SyncProxyControl.handleError(e);
        }

        return tTOs;
    }

    /**
     * Checks levels from highest to lowest: a server that supports v1100 but not v1190 gets
     * "v1100", one supporting none of them gets "v900".
     */
    private String getSyncTasksRequestsApi() {
        String api;

        if (SyncProxyControl.isApiLevelCompatibleWithServer("v1190", serverMetaData)) {
            api = "v1190";
        } else if (SyncProxyControl.isApiLevelCompatibleWithServer("v1100", serverMetaData)) {
            api = "v1100";
        } else if (SyncProxyControl.isApiLevelCompatibleWithServer("v923", serverMetaData)) {
            api = "v923";
        } else {
            api = "v900";
        }

        return api;
    }

    /**
     * Load the available tasks in short form. See: {@link IMQuestClientSyncProxy#syncTasksMeta()}.
     *
     * @return
     * @throws MQuestServiceException
     */
    @Override
    public TaskMetaTO[] syncTasksMeta() throws MQuestServiceException {
        TaskMetaTO[] tTOs = null;

        try {
            // Only servers at v1191 or above have this endpoint; below that the method returns
            // null without a request.
            if (SyncProxyControl.isApiLevelCompatibleWithServer("v1191", serverMetaData)) {

                Response response = proxy.synchronizeTasksMeta("v1191");

                TaskMetaResponseTo response2 = (TaskMetaResponseTo) getResponse(response, TaskMetaResponseTo.class);
                tTOs = response2.getContent();
            } else {
                // The server does not support the new endpoint yet!
            }
        } catch (Throwable e) {
            logger.error("could not synchronize tasks meta data", e);
            SyncProxyControl.handleError(e);
        }

        return tTOs;
    }

    @Override
    public TaskTransferObject syncTask(String taskId, String requestMode) throws MQuestServiceException {
        TaskTransferObject tto = null;

        try {
            // Same v1191 gate as syncTasksMeta; older servers give null without a request.
            if (SyncProxyControl.isApiLevelCompatibleWithServer("v1191", serverMetaData)) {

                // The request mode is passed to the server as given.
                Response response = proxy.synchronizeTask("v1191", taskId, requestMode);

                TaskResponseTO response2 = (TaskResponseTO) getResponse(response, TaskResponseTO.class);
                tto = response2.getContent();
            } else {
                // The server does not support the new endpoint yet!
            }
        } catch (Throwable e) {
            logger.error("could not synchronize tasks meta data", e);
            SyncProxyControl.handleError(e);
        }

        return tto;
    }

    @Override
    public void syncRejectedTasks(String[] taskIds) throws MQuestServiceException {

        // Wraps the ids in a list container; a null array throws inside the try and goes to
        // handleError.
        try {
            SimpleStringListContainer taskIdList = new SimpleStringListContainer(Arrays.asList(taskIds));
            getResponse(proxy.synchronizeRejectedTasks("v900", taskIdList), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize rejected tasks", e);
            SyncProxyControl.handleError(e);
        }

    }

    @Override
    public void syncCanceledTasks(String[] taskIds) throws MQuestServiceException {

        try {
            // Same pattern as for rejected tasks, sent to the canceled-task endpoint at v900.
            SimpleStringListContainer taskIdList = new SimpleStringListContainer(Arrays.asList(taskIds));
            getResponse(proxy.synchronizeCanceledTasks("v900", taskIdList), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize canceled tasks", e);
            SyncProxyControl.handleError(e);
        }

    }

    @Override
    public void syncFinishedTasks(String[] taskIds) throws MQuestServiceException {

        try {
            // Finished tasks use the v2390 endpoint; only status and envelope code are checked.
            SimpleStringListContainer taskIdList = new SimpleStringListContainer(Arrays.asList(taskIds));
            getResponse(proxy.synchronizeFinishedTasks("v2390", taskIdList), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize finished tasks", e);
            SyncProxyControl.handleError(e);
        }

    }

    @Override
    public void syncExpiredTasks(String[] taskIds) throws MQuestServiceException {

        try {
            // Expired tasks use the v1100 endpoint with the same list container.
            SimpleStringListContainer taskIdList = new SimpleStringListContainer(Arrays.asList(taskIds));
            getResponse(proxy.synchronizeExpiredTasks("v1100", taskIdList), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize expired tasks", e);
            SyncProxyControl.handleError(e);
        }

    }

    @Override
    public String getServerMessage() {
        // Reads the message from the server metadata loaded in initSync.
        return SyncProxyControl.getServerMessage(serverMetaData);
    }

    /**
     * Downloads a list of questionnaire attachments, each in its own transaction; a failure goes
     * to handleError inside the loop, so later attachments are still tried unless handleError
     * throws.
     */
    @Override
    public void syncAttachmentUpdates(String questionnaireId, List<AttachmentInfoContainer> attachments) throws MQuestServiceException {
        IMQuestTransactionManager txManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        IQuestionnaireDAO qDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        // The questionnaire is loaded once; its element properties are passed to every ACL
        // attachment.
        IBQuestionnaire dbq = qDAO.getQuestionnaire(questionnaireId, null);
        for (AttachmentInfoContainer infoContainer : attachments) {
            try {
                txManager.startTansaction();

                syncAttachment(infoContainer, questionnaireId, qDAO, dbq.getElementproperties());
                txManager.setTransactionSuccessful();
            } catch (Throwable e) {
                logger.error("Error while synchronizing attachment updates!", e);
                SyncProxyControl.handleError(e);
            } finally {
                txManager.endTransaction();
            }
        }
    }

    /**
     * See {@link IMQuestClientSyncProxy#registerPush(PushRegistration)}.
     *
     * @param pushRegistrationContainer
     * @throws MQuestServiceException
     */
    @Override
    public void registerPush(PushRegistration pushRegistrationContainer) throws MQuestServiceException {
        try {
            // Sends the push registration at level v1910; the reply is only checked.
            getResponse(proxy.registerPush("v1910", pushRegistrationContainer), MQuestClientResponse.class);
        } catch (Throwable e) {
            logger.error("could not synchronize canceled tasks", e);
            SyncProxyControl.handleError(e);
        }
    }

    /**
     * Collects chapter presets page by page, starting at page 0 with size 500, until the server
     * marks a page as last.
     */
    @Override
    public TaskChapterPresetEntryResponse[] syncTaskChapterPresetsExtension(TaskChapterPresetsExtensionConfig extensionConfig) throws MQuestServiceException {
        List<TaskChapterPresetEntryResponse> entries = new ArrayList<>();
        int page = 0;
        try {
            do {
                // page++ sends the current page number and then advances it, so the requests go 0,
                // 1, 2 and so on.
                Response response = proxy.syncExtension(
                        "v2500",
                        extensionConfig.getSource(),
                        extensionConfig.getFilter(),
                        extensionConfig.getQueryParams(),
                        DEFAULT_SYNC_EXTENSION_PAGE_SIZE,
                        page++);

                // Fails with the source name in the details when the HTTP call is unsuccessful or
                // has no body.
                ResponseBody responseBody = checkResponse(response, extensionConfig.getSource());

                TaskChapterPresetsExtensionPageable pageable;
                // The stream of each page is closed when its block ends, even when parsing fails.
                try (InputStream inputStream = responseBody.byteStream()){
                    pageable = mapper().readValue(inputStream, TaskChapterPresetsExtensionPageable.class);
                    // A page without content ends the method with null, dropping the entries of
                    // earlier pages.
                    if (pageable == null || pageable.getContent() == null) {
                        return null;
                    }
                    entries.addAll(pageable.getContent());
                } catch (JsonProcessingException e) {
                    // onErrorResponse throws, so the outer catch logs the error and the method
                    // ends with null unless handleError throws.
                    onErrorResponse(response.code(), "Cannot process response: " + e.getMessage());
                    return null;
                }
                // Example: 1200 entries at 500 per page take pages 0, 1 and 2 (500, 500, 200), and
                // the third, marked last, returns all 1200.
                if (pageable.isLast()) {
                    return entries.toArray(new TaskChapterPresetEntryResponse[0]);
                }
            } while (true);
        } catch (Throwable e) {
            logger.error("Error while synchronizing task-chapter-presets extension", e);
            SyncProxyControl.handleError(e);
        }
        return null;
    }

    @Override
    public TaskParameterExtensionResponse[] syncTaskParameterExtension(TaskParameterExtensionConfig extensionConfig) throws MQuestServiceException {
        List<TaskParameterExtensionResponse> entries = new ArrayList<>();
        try {
            // A maxCount of -1 means load every page at 500 each; any other value fetches a single
            // page of that size, e.g. 20 gives one request for page 0 of size 20.
            boolean loadAllContent = extensionConfig.getMaxCount() == -1;
            int page = 0;
            do {
                Response response = proxy.syncExtension(
                        "v2520",
                        extensionConfig.getSource(),
                        extensionConfig.getFilter(),
                        extensionConfig.getQueryParams(),
                        loadAllContent ? DEFAULT_SYNC_EXTENSION_PAGE_SIZE : extensionConfig.getMaxCount(),
                        page++);

                // Same status and body checks as the preset sync, with the source as the detail
                // prefix.
                ResponseBody responseBody = checkResponse(response, extensionConfig.getSource());

                TaskParameterExtensionPageable pageable;
                try (InputStream inputStream = responseBody.byteStream()) {
                    // Parsed with a mapper that ignores unknown fields.
                    pageable = mapper().readValue(inputStream, TaskParameterExtensionPageable.class);
                    if (pageable == null || pageable.getContent() == null) {
                        return null;
                    }
                    entries.addAll(pageable.getContent());
                } catch (JsonProcessingException e) {
                    // Throws through onErrorResponse; the outer catch then handles it.
                    onErrorResponse(response.code(), "Cannot process response: " + e.getMessage());
                    return null;
                }

                // if we already received all needed items, or if we received last page, return to the client
                if (!loadAllContent || pageable.isLast()) {
                    return entries.toArray(new TaskParameterExtensionResponse[0]);
                }
            } while (true);
        } catch (Throwable e) {
            logger.error("Error while synchronizing task-parameter extension", e);
            SyncProxyControl.handleError(e);
        }
        return null;
    }

    /**
     * A new mapper on each call, configured so that extra fields from the server do not fail
     * parsing.
     */
    private ObjectMapper mapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    /**
     * Takes code and message from the response and throws through the two-argument overload.
     */
    private void onErrorResponse(Response response) throws MQuestServiceException {
        onErrorResponse(response.code(), response.message());
    }

    /**
     * Always throws: it builds an envelope with the given code and details and raises it with the
     * same code as status.
     */
    private void onErrorResponse(int code, String details) throws MQuestServiceException {
        MQuestClientResponse mQuestClientResponse = new MQuestClientResponse();
        mQuestClientResponse.setCode(code);
        mQuestClientResponse.setDetails(details);
        throw new MQuestClientRestProxyException(mQuestClientResponse, code);
    }

    /**
     * Same checks with an empty prefix, so details hold just the server message.
     */
    private ResponseBody checkResponse(Response response) throws MQuestServiceException {
        return checkResponse(response, "");
    }

    /**
     * Returns the body only after three checks: a non-null response, a successful status and a
     * non-null body.
     */
    private ResponseBody checkResponse(Response response, String sourcePrefix) throws MQuestServiceException {
        if (response == null) {
            // onErrorResponse throws, so a null response never reaches the status check.
            onErrorResponse(-1, "Null response");
        }
        if (!response.isSuccessful()) {
            // An empty message gives just the prefix; otherwise "prefix: message", e.g. source
            // "presets" and message "Not Found" gives "presets: Not Found".
            String details = TextUtils.isEmpty(response.message()) ? sourcePrefix : sourcePrefix + ": " + response.message();
            onErrorResponse(response.code(), details);
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            onErrorResponse(response.code(), "Empty response body!");
        }
        return responseBody;
    }

    /**
     * Downloads one questionnaire attachment by type and stores its metadata; callers run it
     * inside a transaction so the deletion below and the new store commit together.
     */
    private void syncAttachment(AttachmentInfoContainer attachmentInfoContainer, String questionnaireId, IQuestionnaireDAO qDAO, String elementproperties) throws Exception {
        String attachmentName = attachmentInfoContainer.getName();
        // The old metadata row is removed before the download, so the store at the end replaces
        // it.
        qDAO.deleteQuestionnaireAttachmentMetaData(questionnaireId, attachmentName);
        Response attachmentResponse =
                proxy.getQuestionnaireAttachment("v900", questionnaireId, attachmentInfoContainer.getType(), attachmentName);
        InputStream binaryAttachmentStream = null;
        try {
            if ("acl".equals(attachmentInfoContainer.getType())) {
                // The fixed task id used for ACLs that belong to a questionnaire and not to a
                // task.
                String taskId = "- none -"; // questionnaire sync
                storeAcl(taskId, questionnaireId, elementproperties, attachmentName, attachmentResponse);
            } else if ("mediaAttachment".equals(attachmentInfoContainer.getType())) {
                // Media content is streamed straight to file storage; the stream is closed in the
                // finally block.
                binaryAttachmentStream = (InputStream) getResponse(attachmentResponse, InputStream.class);
                AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeQuestionnaireAttachment(questionnaireId, attachmentName, binaryAttachmentStream);
            } else if ("image".equals(attachmentInfoContainer.getType())) {
                // Image bytes are kept in the container, and its name becomes the attachment id as
                // text, e.g. id 42 gives the name "42".
                byte[] binaryImageBytes = (byte[]) getResponse(attachmentResponse, byte[].class);
                attachmentInfoContainer.setData(binaryImageBytes);
                attachmentInfoContainer.setName(String.valueOf(attachmentInfoContainer.getAttachmentId()));
            } else {
                // Unknown types are not downloaded; the response is closed and only the metadata
                // is stored.
                attachmentResponse.close();
            }
            // Runs for every type, so the metadata is stored even when the content was not.
            qDAO.storeQuestionnaireAttachment(questionnaireId, attachmentInfoContainer);
        } finally {
            IOUtils.closeQuietly(binaryAttachmentStream);
        }
    }

    /**
     * Replaces one ACL: substitution rules come from the element properties, then the old list is
     * deleted and the new one stored from the response stream.
     */
    private void storeAcl(String taskId, String questionnaireId, String elementproperties, String attachmentName, Response aclResponse) throws Exception {
        List<SubstitutionRule> richRules = AclBL.getCustomSubstitutionMapping(elementproperties, attachmentName);
        // An InputStream result checks only the HTTP status, so a non-200 answer throws before
        // anything is deleted.
        InputStream binaryAttachmentStream = (InputStream) getResponse(aclResponse, InputStream.class);
        try {
            IAutoCompletionDAO acDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
            acDAO.deleteAcl(taskId, questionnaireId, attachmentName);
            acDAO.storeAutoCompletionList(taskId, questionnaireId, attachmentName, binaryAttachmentStream, richRules);
        } finally {
            IOUtils.closeQuietly(binaryAttachmentStream);
        }
    }

    /**
     * Convert and write "old" ACL format into "new" ACL meta format.
     *
     * @param questionnaireName
     * @param aclInfos
     * @throws IOException
     * @throws Exception
     */
    private void loadAndStoreLegacyAcls(String questionnaireName, List<AclInfoContainer> aclInfos) throws IOException, Exception {
        // Each named legacy ACL is fetched as bytes at v910 and collected by name, then all are
        // stored in one call.
        Map<String, byte[]> aclsByteArrayAndNames = new HashMap<String, byte[]>();
        for (AclInfoContainer infoContainer : aclInfos) {
            String aclName = infoContainer.getAclName();
            if (aclName != null && !infoContainer.getAclName().equals("")) {
                byte[] aclStream = (byte[]) getResponse(proxy.getQuestionnaireAcl("v910", questionnaireName, infoContainer.getAclName()), byte[].class);
                aclsByteArrayAndNames.put(infoContainer.getAclName(), aclStream);
            }
            // Runs for every info container, including those whose name is null or empty and that
            // were not downloaded.
            AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO().deleteAcl(questionnaireName, aclName);
        }
        AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO().storeAutoCompletionLists(questionnaireName, aclsByteArrayAndNames);
    }

    /**
     * Goes through getResponse, so the metadata request must return HTTP 200 with the expected
     * envelope code or initSync fails.
     */
    private void initServerMetaData() throws IOException {
        serverMetaData = ((ServerMetaDataTO) getResponse(proxy.getServerMetaData(), ServerMetaDataTO.class)).getContent();
    }

    /**
     * Get the content of a server response as a specific class.
     *
     * @param resp  data stream to retrieve the content from
     * @param theClazz result object is converted to this class
     * @return result object is typed with this class and loaded with the given stream content
     * @throws IOException
     */
    private Object getResponse(Response resp, Class theClazz) throws IOException {
        return getResponse(resp, theClazz, null);
    }

    /**
     * Get content from response.
     *
     * @param resp
     * @param theClazz
     * @param resolver
     * @return
     * @throws IOException
     */
    private Object getResponse(Response resp, Class theClazz, SimpleAbstractTypeResolver resolver) throws IOException {
        // Without a resolver, stream and byte targets are returned raw and other targets are
        // parsed with the default mapper; with a resolver, mapJsonResponse does the parsing.
        MQuestClientResponse mqResp = null;
        if (resolver == null) {
            // Raw stream and byte results have no envelope: only the HTTP status is checked, so that
            // an error answer is not stored as content. The caller owns the returned stream and
            // must close it.
            if ((InputStream.class.equals(theClazz) || byte[].class.equals(theClazz)) && resp.code() != 200) {
                try {
                    // The error body is read as an envelope so the server's code and details reach
                    // the exception; a body that is not JSON falls back to the HTTP code and
                    // message.
                    mqResp = mapper().readValue(resp.body().byteStream(), MQuestClientResponse.class);
                } catch (JsonProcessingException e) {
                    mqResp = new MQuestClientResponse();
                    mqResp.setCode(resp.code());
                    mqResp.setDetails(resp.message());
                }
                throw new MQuestClientRestProxyException(mqResp, resp.code());
            }
            if (InputStream.class.equals(theClazz)) {
                return resp.body().byteStream();
            }
            if(byte[].class.equals(theClazz)){
                // bytes() reads the whole body into memory, so this suits small content such as
                // images and legacy ACLs.
                return resp.body().bytes();
            }
            InputStream inputStream = resp.body().byteStream();
            try {
                // The cast requires theClazz to be MQuestClientResponse or one of its subclasses.
                mqResp = (MQuestClientResponse) mapper().readValue(inputStream, theClazz);
            } catch (JsonProcessingException e) {
                mqResp = new MQuestClientResponse();
                mqResp.setCode(resp.code());
                mqResp.setDetails("Cannot parse response: " + resp.message());
                throw new MQuestClientRestProxyException(mqResp, resp.code());
            }
        } else {
            mqResp = (MQuestClientResponse) mapJsonResponse(resp, theClazz, resolver);
        }
        // Both must match: HTTP 200 with an envelope code other than 1001 throws, and so does any
        // other HTTP status.
        if (resp.code() != 200 || mqResp.getCode() != 1001) {
            throw new MQuestClientRestProxyException(mqResp, resp.code());
        }
        return mqResp;
    }

    /**
     * Parses with a mapper that maps abstract types through the given resolver and ignores unknown
     * fields; the body stream is closed afterwards.
     */
    private Object mapJsonResponse(Response resp, Class theClazz, SimpleAbstractTypeResolver resolver) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = resp.body().byteStream();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            SimpleModule module = new SimpleModule();
            // Registering the resolver lets Jackson create concrete classes for interface-typed
            // fields of the questionnaire model.
            module.setAbstractTypes(resolver);
            mapper.registerModule(module);
            return mapper.readValue(inputStream, theClazz);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Request body that copies an input stream to the sink; it reports no content length, so
     * OkHttp treats the length as unknown.
     */
    private static class RequestBodyStream extends RequestBody {

        private final MediaType contentType;
        private final InputStream inputStream;

        RequestBodyStream(MediaType contentType, InputStream inputStream) {
            this.contentType = contentType;
            this.inputStream = inputStream;
        }

        @Override public MediaType contentType() {
            return contentType;
        }

        /**
         * Copies in 4096-byte chunks until read returns -1; the stream is consumed and not closed
         * here, as syncMedia closes it.
         */
        @Override public void writeTo(BufferedSink sink) throws IOException {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                sink.write(buffer, 0, bytesRead);
            }
        }
    }
}
