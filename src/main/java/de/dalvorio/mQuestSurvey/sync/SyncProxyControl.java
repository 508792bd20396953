/*
 * Static helpers used by synchronization code to talk to the server's service gateway.
 * getServerAddress builds the gateway URL from the configured host plus the properties DAO's SSL
 * flag and port, and handleError turns any exception from a sync call into an
 * MQuestServiceException, mostly through MQuestServiceExceptionHandler codes. Several methods read
 * server metadata from a response-header map to pick which API version to call. Others escape
 * identifiers, report progress to an optional callback client, and delete questionnaire
 * attachments that a new download no longer lists. No instance state is kept; only the logger and
 * constants are shared.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.text.TextUtils;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.APILevel;
import de.dalvorio.mQuestSurvey._mq.sync.Host;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class SyncProxyControl {

    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(SyncProxyControl.class.getName());

    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;
    private static final String AT_CHARACTER_ESCAPED = "&#64;";

    public static final int SOCKET_TIMEOUT = 30000;

    /*
     * Attachment Progress Labels
     */
    public static final String loadAttachmentProgressLabel = 
            I18NTexts.getI18NText("SYNC_WAIT_LOAD_QNNAIRE_ATTACHMENT");
    public static final int ATTACHMENTS_PROGRESS = 103;
    
    public static final String SERVER_METADATA_CURRENT_API_LEVEL_KEY = "currentApiLevel";
    
    public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    
    public static final String DEVICE_ID_HEADER_KEY = "X-Device-Id";
    public static final String UTC_OFFSET_HEADER_KEY = "X-Utc-Offset";
    public static final String ZONE_ID_HEADER_KEY = "X-Zone-Id";
    public static final String APP_VERSION_INFO_HEADER_KEY = "X-App-Version";
    public static final String APP_BUILD_NUMBER_HEADER_KEY = "X-App-Build-Number";
    public static final String BUNDLE_IDENTIFIER_HEADER_KEY = "X-Bundle-Id";
    public static final String OP_SYS_HEADER_KEY = "X-Op-Sys";
    public static final String OP_SYS_VERSION_HEADER_KEY = "X-Op-Sys-Version";
    
    public static final String USER_AGENT_HEADER_KEY = "User-Agent";
    public static final String SERVICE_GATEWAY_PATH = "ServiceGateway";
    public static final String SSL_URL_PREFIX = "https";
    public static final String NO_SSL_URL_PREFIX = "http";

    public static final String PARTICIPATION_KEY_PARAM = "participation-key";

    public static final Pattern serverAddressPattern = Pattern.compile("^(.*://)?([^/]*)(.*?)?/?$");

    public static String getServerAddress(IMQuestPropertiesDAO pDAO) throws MQuestServiceException {
        String env_server_address = Host.INSTANCE.get();
        if (TextUtils.isEmpty(env_server_address)) {
            throw new MQuestServiceException(
                    I18NTexts.getI18NText("GENERIC_WARNING"),
                    I18NTexts.getI18NText("NO_URL_CONFIGURED_MSG")
            );
        }
        Matcher serverAddressMatcher = serverAddressPattern.matcher(env_server_address);
        if (!serverAddressMatcher.
                find())
        {
            throw MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
        }
        String scheme;
        String port;
        if (pDAO.isSSLEnabled()) {
            port = (pDAO.getServiceGatewayPort() != DEFAULT_HTTPS_PORT) ? ":" + pDAO.getServiceGatewayPort() : "";
            scheme = SSL_URL_PREFIX;
        } else {
            port = (pDAO.getServiceGatewayPort() != DEFAULT_HTTP_PORT) ? ":" + pDAO.getServiceGatewayPort() : "";
            scheme = NO_SSL_URL_PREFIX;
        }
        // The anchored pattern matches the whole address once, so replaceAll rewrites it in a
        // single substitution that keeps host ($2) and path ($3).
        return serverAddressMatcher.replaceAll(scheme + "://$2" + port + "$3" + '/' + SERVICE_GATEWAY_PATH);
    }

    
    /**
     * Handles the client REST-Proxy exception. Tries to find additional info from the body
     * and use data provided there to call the most suitable handler action.
     *
     * @param pTWSException MQuestClientRestProxyException to process.
     * @throws MQuestServiceException
     */
    public static void handleError(Throwable pTWSException) throws MQuestServiceException {
        // Service exceptions pass through unchanged, so errors a caller has already translated are
        // not wrapped a second time.
        if (pTWSException instanceof MQuestServiceException) {
            throw (MQuestServiceException) pTWSException;
        }
        // The REST proxy exception is checked first, and its HTTP status code picks the handler
        // arguments; every case except a 202 without a body throws inside the switch.
        if (pTWSException instanceof MQuestClientRestProxyException) {
            MQuestClientRestProxyException tWSException = (MQuestClientRestProxyException)pTWSException;
            int statusCode = tWSException.getStatusCode();
            logger.error("Error during synchronization - HTTP-Code: " + statusCode);
            switch (statusCode) {
                case HttpURLConnection.HTTP_ACCEPTED:
                    // A 202 carries a response body whose code picks the handler arguments; codes
                    // 2001, 2002 and 2003 are remapped, and any other code is passed on unchanged.
                    MQuestClientResponse mQuestResponse = tWSException.getEntity();
                    if (mQuestResponse != null) {
                        switch (mQuestResponse.getCode()) {
                            case 2001:
                                throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2025, null, -1);
                            case 2002: 
                                throw MQuestServiceExceptionHandler.handleCxNetException(9004, -1, null, -1);
                            case 2003:
                                throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2018, null, -1);
                            default:
                                throw MQuestServiceExceptionHandler.handleCxNetException(9004, mQuestResponse.getCode(), null, -1);
                        }
                    }
                    // without a response body the generic error below is thrown
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2083, null, -1);
                case HttpURLConnection.HTTP_FORBIDDEN:
                    throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2018, null, -1);
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    throw MQuestServiceExceptionHandler.handleCxNetException(9005, -1, null, -1);
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // A 500 is not routed through the handler but becomes a plain service
                    // exception that keeps the status code and uses the server's details, or the
                    // exception message when no body came back.
                    MQuestClientResponse errorResponse = tWSException.getEntity();
                    String details = "Server error: " + (errorResponse != null ? errorResponse.getDetails() : pTWSException.getMessage());
                    throw new MQuestServiceException("Server error", details, statusCode);
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2084,
                            null, -1);
                default:
                    throw MQuestServiceExceptionHandler.handleCxNetException(9003, statusCode, null, -1);
            }
        } else if (pTWSException instanceof IllegalArgumentException) {
            // Tested ahead of the RuntimeException branch below, which would otherwise take this
            // subclass.
            throw MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
        } else if (pTWSException instanceof RuntimeException) {
            RuntimeException runtimeException = (RuntimeException)pTWSException;
            // Runtime exceptions are sorted by their cause: socket timeout, other socket error,
            // SSL failure, or anything else.
            if (runtimeException.getCause() instanceof java.net.SocketTimeoutException) {
                throw MQuestServiceExceptionHandler.handleCxNetException(9005, -1, null, -1);
            } else if (runtimeException.getCause() instanceof java.net.SocketException) {
                throw MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
            } else if (runtimeException.getCause() instanceof SSLException) {
                throw MQuestServiceExceptionHandler.handleCxNetException(9006, -1, null, -1);
            } else {
                throw MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
            }
        } else if (pTWSException instanceof IOException) {
            // Any other throwable falls through to the generic error below.
            throw MQuestServiceExceptionHandler.handleCxNetException(9003, -1, null, -1);
        }
        // throw a more generic error
        throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2003, null, -1);
    }

    /**
     * Thresholds are tested from the lowest upward, so the first one the server level is below
     * selects the previous version; a server between v910 and v920 gets "v910", and one at v1010
     * or higher gets "v1010".
     */
    public static String getApiForGetQuestionnaireByName(Map<String,String> headers) {
        if (isServerApiLevelOlderThan("v910", headers)) {
            return "v900";
        }
        if (isServerApiLevelOlderThan("v920", headers)) {
            return "v910";
        }
        if (isServerApiLevelOlderThan("v1010", headers)) {
            return "v920";
        }
        return "v1010";
    }
    
    /**
     * Replaces each "@" with its HTML numeric entity, so "a@b" becomes "a&#64;b"; null input
     * returns null.
     */
    public static String escapeAtCharacter(String text){
        return text != null ? text.replace("@", AT_CHARACTER_ESCAPED) : null;
    }

    /**
     * @param headers
     *        provides access to the global api level of the server 
     * @return true <=> the server's global api level is greater than or equal to the specified one  
     */
    public static boolean isApiLevelCompatibleWithServer(String apiLevel, Map<String, String> headers) {
        // Mirror of isServerApiLevelOlderThan: for the same arguments, one returns true exactly
        // when the other returns false.
        APILevel expectedApiLevel = new APILevel(apiLevel);
        APILevel serverApiLevel = new APILevel(headers.get(SyncProxyControl.SERVER_METADATA_CURRENT_API_LEVEL_KEY));
        return serverApiLevel.compareTo(expectedApiLevel) >= 0;
    }

    /**
     * Only two versions exist for this call: servers below v1010 get "v900", and all others get
     * "v1010".
     */
    public static String getApiForGetQuestionnaireInfo(Map<String, String> headers) {
        if (isServerApiLevelOlderThan("v1010", headers)) {
            return "v900";
        }
        
        return "v1010";
    }
    
    /**
     * @param headers
     *        provides access to the global api level of the server 
     * @return true <=> the server's global api level is smaller than the specified one  
     */
    public static boolean isServerApiLevelOlderThan(String apiLevel, Map<String,String> headers) {
        APILevel serverApiLevel = new APILevel(headers.get(SyncProxyControl.SERVER_METADATA_CURRENT_API_LEVEL_KEY));
        return serverApiLevel.compareTo(new APILevel(apiLevel)) < 0;
    }

    /**
     * Replaces each slash with "@", so "a/b/c" becomes "a@b@c"; a null task id throws
     * NullPointerException.
     */
    public static String getServerSideTaskId(String taskId) {
        return taskId.replace("/", "@");
    }

    /**
     * A missing header means disabled; otherwise Boolean.parseBoolean gives true only for "true"
     * in any letter case.
     */
    public static boolean isSyncAllMandatorQnnairesEnabled(Map<String, String> headers) throws MQuestServiceException {
        String value = headers.get("isFullMandatorSyncEnabled");
        return value == null ? false : Boolean.parseBoolean(value);
    }

    /**
     * Returns the server message from the headers
     *
     * @param headers
     *        all http-headers
     * @return serverMessage value, may be null
     */
    public static String getServerMessage(Map<String, String> headers) {
        return headers.get("serverMessage");
    }
    
    /**
     * current is zero-based and shown one-based, so current 0 of count 5 shows "1/5" under the
     * attachment label. Nothing happens for a null client or for any progress type other than
     * ATTACHMENTS_PROGRESS.
     */
    public static void updateLoadQuestionnaireProgress(IProgressCallbackClient pClient, int progressType, int current, int count){
        if(pClient != null){
            StringBuffer sbProgress = new StringBuffer();
            sbProgress.append(current + 1).append("/").append(count);
            
            if(progressType == ATTACHMENTS_PROGRESS){
                pClient.setWaitLabel(loadAttachmentProgressLabel + "\n" + sbProgress.toString());
            }
        }
    }
    
    /**
     * updates the progress bar using the IProgressCallbackClient, 
     * @param pClient
     * @param pTxt
     */
    public static void updateProgress(IProgressCallbackClient pClient, String pTxt){
        if(pClient != null){
           pClient.setWaitLabel(pTxt); 
        }
    }

    /**
     * Deletes all attachments that aren't in the new Q-DUOS
     * 
     * @param questionnaireName
     *        the questionnaire name
     * @param oldExplicitAttachments
     *        old attachments
     * @param newExplicitAttachments
     */
    public static void deleteAttachments(String questionnaireName, Map<String, AttachmentMetaData> oldExplicitAttachments, List
        newExplicitAttachments) throws MQuestServiceException {
        IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        IAutoCompletionDAO autoCompeletionDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();

        // Works on a copy so the caller's map keeps its entries; once every name still in the new
        // list is removed, only attachments dropped from the questionnaire remain to be deleted.
        Map<String, AttachmentMetaData> oldAttachments = new HashMap<String,AttachmentMetaData>();
        oldAttachments.putAll(oldExplicitAttachments);
        // The raw list is cast element by element, so each element must be an
        // AttachmentInfoContainer or a ClassCastException is thrown.
        for(AttachmentInfoContainer ai : (List<AttachmentInfoContainer>) newExplicitAttachments) {
            oldAttachments.remove(ai.getName());
        }

        IMQuestTransactionManager mQuestTransactionManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();

        for(AttachmentMetaData am : oldAttachments.values()){
            try {
                // Each attachment gets its own transaction, and endTransaction runs in finally.
                // setTransactionSuccessful is reached only if both deletions succeed, so a failure
                // ends that transaction without marking it successful, and the exception stops the
                // loop.
                mQuestTransactionManager.startTansaction();

                String attachmentName = am.getName();
                qnnaireDAO.deleteQuestionnaireAttachmentMetaData(questionnaireName, attachmentName);
                // ACL attachments are deleted through the auto-completion DAO and all other types
                // through the attachment file adaptor; the metadata row is removed in both cases.
                if ("acl".equals(am.getType())) {
                    autoCompeletionDAO.deleteAcl(questionnaireName, attachmentName);
                } else {
                    AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteExistingQuestionnaireAttachment(questionnaireName, attachmentName);
                }
                mQuestTransactionManager.setTransactionSuccessful();
            } finally {
                mQuestTransactionManager.endTransaction();
            }
        }
    }

    
    public static String getUserAgentHeader() {
        String deviceType = AbstractEnvAdaptorFactory.getInstance().getDeviceType();
        String osVersion = AbstractEnvAdaptorFactory.getInstance().getOSVersion();
        // Produces a string of the form "mQuest/250400(<device type>; Android <OS version>)", with
        // both values taken from the environment adaptor.
        return "mQuest/" + String.valueOf(250400) + "(" + deviceType + "; Android " + osVersion + ")";
    }
}
