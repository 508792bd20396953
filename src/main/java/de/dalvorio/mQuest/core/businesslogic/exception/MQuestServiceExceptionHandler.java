/*
 * Turns the network failure codes of CXNetException (a transport type such as 9001 to 9005, plus
 * an optional server-side number) into an MQuestServiceException that carries a localized title, a
 * message, a code and behaviour flags. The three shorter overloads all funnel into the
 * six-argument one. The CXNetException overload unpacks the exception and logs. The four-argument
 * one does not log. The five-argument one looks up the text source from the factory. Logging goes
 * through one static logger shared by all calls.
 */
package de.dalvorio.mQuest.core.businesslogic.exception;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.I18nAccess;

/**
 * The MQuestServiceExceptionHandler is used to translate network and server
 * error codes to human readable messages.
 */
public class MQuestServiceExceptionHandler {

	/**
	 * Service id that makes the final message get a second, media-sync-specific line appended.
	 */
	private final static int MEDIA_SYNC_SERVICE = 104;

	/**
	 * We need a logger in this class ...
	 */
	static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("QuestServer-Communication:");

	/**
	 * Delivers an MQuestServiceException for the given CXNetException.
	 * 
	 * @param cxNetEx
	 *            The exception that is handled.
	 * @param concernedQuestionnaire
	 * @param serviceId
	 * @return The exception transformed to an MQuestServiceException.
	 */
	public static MQuestServiceException handleCxNetException(
			CXNetException cxNetEx, String concernedQuestionnaire,
			int serviceId) {

		// Unpacks both codes from the exception; this path always logs the result because doLog is
		// passed as true.
		return handleCxNetException(cxNetEx.getExceptionType(), cxNetEx
				.getServerSideExceptionNumber(), concernedQuestionnaire,
				serviceId, true);

	}

	/**
	 * Delivers an MQuestServiceException for the given error codes.
	 * 
	 * @param cxNetExType
	 * @param cxNetExServerSideExceptionNumber
	 * @param concernedQuestionnaire
	 * @param serviceId
	 * @return The exception transformed to an MQuestServiceException.
	 */
	public static MQuestServiceException handleCxNetException(
			int cxNetExType, int cxNetExServerSideExceptionNumber,
			String concernedQuestionnaire, int serviceId) {

		// Same translation as the five-argument overload, but with logging switched off.
		return handleCxNetException(cxNetExType,
				cxNetExServerSideExceptionNumber, concernedQuestionnaire,
				serviceId, false);

	}

	/**
	 * Delivers an MQuestServiceException for the given error codes.
	 * 
	 * @param cxNetExType
	 * @param cxNetExServerSideExceptionNumber
	 * @param concernedQuestionnaire
	 * @param serviceId
	 * @return The exception transformed to an MQuestServiceException.
	 */
	public static MQuestServiceException handleCxNetException(
			int cxNetExType, int cxNetExServerSideExceptionNumber,
			String concernedQuestionnaire, int serviceId, boolean doLog) {

		// Takes the localized texts from the singleton factory's properties DAO; callers that
		// already hold an I18nAccess can call the six-argument overload directly and skip this
		// lookup.
		return handleCxNetException(cxNetExType,
				cxNetExServerSideExceptionNumber, concernedQuestionnaire,
				serviceId, doLog, AbstractQuestioningBaseFactory.getInstance()
						.getMQuestPropertiesDAO());

	}

	/**
	 * First switches on the transport type. Only for the service-failed type does a second switch
	 * on the server-side number choose the texts. Afterwards it adds the media sync suffix, builds
	 * the exception and optionally logs it.
	 */
	public static MQuestServiceException handleCxNetException(
			int cxNetExType, int cxNetExServerSideExceptionNumber,
			String concernedQuestionnaire, int serviceId, boolean doLog,
			I18nAccess i18nAccess) {

		// Must be a compile-time constant so it can serve as a case label; its value equals
		// CXNetException.CXEX_SERVICE_FAILED (BASE 9000 + 4).
		final int cxNETEXCEPTION_SERVICE_FAILED = 9004;

		// Stays true unless the server code is 2005, 2023, 2026 or an unlisted one, which set it
		// to false.
		boolean stopMultipleServiceCall = true;

		String title = "";
		String message = "";
		// Holds the transport type for the connection cases, but the server-side number for
		// service failures.
		int exceptionCode = 0;

		// Only the three connection cases (9001, 9003, 9005) set this to true.
		boolean detailsPossible = false;

		switch (cxNetExType) {
		case 9001: { // CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION:
			title = i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
			message = i18nAccess.getI18NText("CONNECTION_ERROR_MSG");
			exceptionCode = cxNetExType;
			detailsPossible = true;
			break;
		}
		case 9003: { // CXNetException.CXEX_CONNECTION_BROKEN:
			title = i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
			// The server-side number is shown as an HTTP status, e.g. 503 gives the
			// broken-connection text followed by a blank line and "HTTP 503".
			message = i18nAccess.getI18NText("CONNECTION_BROKEN_MSG")
					+ "\n\nHTTP "
					+ cxNetExServerSideExceptionNumber;
			exceptionCode = cxNetExType;
			detailsPossible = true;
			break;
		}
		case 9005: { // CXNetException.CXEX_CONNECTION_TIMEOUT:
			title = i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
			message = i18nAccess.getI18NText("CONNECTION_TIMEOUT_MSG");
			exceptionCode = cxNetExType;
			detailsPossible = true;
			break;
		}
		case cxNETEXCEPTION_SERVICE_FAILED: {

			// Several server codes share texts, e.g. 2061, 2063, 2065, 2078, 2085 and 2086 all
			// report the test version limit.
			switch (cxNetExServerSideExceptionNumber) {
			case 2005:
					title = i18nAccess.getI18NText("FILE_DOES_NOT_EXIST_TITLE");
					message = i18nAccess.getI18NText("FILE_DOES_NOT_EXIST_MSG");
					stopMultipleServiceCall = false;
					break;
			case 2018:
					title = i18nAccess.getI18NText("UNKOWN_USER_TITLE");
					message = i18nAccess.getI18NText("UNKOWN_USER_MSG");
					break;
			case 2020:
					title = i18nAccess.getI18NText("GENERIC_WARNING");
					message = i18nAccess.getI18NText("MISSING_USER_RIGHT_MSG");
					break;
			case 2023:
					title = i18nAccess.getI18NText("GENERIC_WARNING");
					message = i18nAccess.getI18NText("INCORRECT_QUESTIONNAIRE_VERSION_MSG");
					stopMultipleServiceCall = false;
					break;
			case 2025:
					title = i18nAccess.getI18NText("GENERIC_WARNING");
					message = i18nAccess.getI18NText("INCORRECT_APP_VERSION_MSG");
					break;
			case 2026: // QNING_VERSION_DOES_NOT_MATCH (MQuest and Server)
					title = i18nAccess.getI18NText("GENERIC_WARNING");
					message = i18nAccess.getI18NText("INCORRECT_QNING_VERSION_ONSERVER_MSG");
					stopMultipleServiceCall = false;
					break;
			case 2061:
			case 2063:
				title = i18nAccess.getI18NText("NO_UPLOAD_TITLE");
				message = i18nAccess.getI18NText("TEST_VERSION_LIMIT_EXCEEDED_MSG");
				break;
			case 2064:
				title = i18nAccess.getI18NText("NO_UPLOAD_TITLE");
				message = i18nAccess.getI18NText("ACCOUNT_TICKET_LIMIT_EXCEEDED_MSG");
				break;
			case 2065:
					title = i18nAccess.getI18NText("NO_UPLOAD_TITLE");
					message = i18nAccess.getI18NText("TEST_VERSION_LIMIT_EXCEEDED_MSG");
					break;
			case 2076:
				title = i18nAccess.getI18NText("GENERIC_WARNING");
				message = i18nAccess.getI18NText("APP_VERSION_CONFLICT_CLIENT_NEWER");
				break;
			case 2077: // APP_VERSION_CONFLICT_SERVER_NEWER
				
				// environment 7 is Android
				if(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7){
					title = i18nAccess.getI18NText("GENERIC_WARNING");
					message = i18nAccess.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_ANDROID");
				}
				else{
					title = i18nAccess.getI18NText("GENERIC_WARNING");
					message = i18nAccess.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_NON_ANDROID");
				}
								
				break;
			case 2078:
			case 2085:
			case 2086:
				title = i18nAccess.getI18NText("NO_UPLOAD_TITLE");
				message = i18nAccess.getI18NText("TEST_VERSION_LIMIT_EXCEEDED_MSG");
				break;
			case 2081:
				title = i18nAccess.getI18NText("GENERIC_WARNING");
				message = i18nAccess.getI18NText("APP_VERSION_CONFLICT_HTTP_NOT_SUPPORTED");
				break;
			case 2082: // ACCOUNT TICKET LIMIT OF TEST MODE REACHED
				title = i18nAccess.getI18NText("NO_UPLOAD_TITLE");
				message = i18nAccess.getI18NText("ACCOUNT_TICKET_TEST_MODE_LIMIT_EXCEEDED_MSG");
				break;
			case 2083:
				title = i18nAccess.getI18NText("SYNC_AUTH_ERROR");
				message = i18nAccess.getI18NText("SYNC_AUTH_ERROR");
				break;
			case 2084:
				title = i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
				message = i18nAccess.getI18NText("SYNC_ERROR_MAINTENANCE");
				break;
			// Unlisted server codes get the generic text with the number in brackets, e.g. 2099
			// gives "<SERVICE_FAILED_MSG> [2099]".
			default: 
				title = i18nAccess.getI18NText("GENERIC_WARNING");
				message = new StringBuffer(i18nAccess.getI18NText("SERVICE_FAILED_MSG")).append(" [")
						.append(cxNetExServerSideExceptionNumber).append("]").toString();
				stopMultipleServiceCall = false;
			}

			// Replaces the transport type, so the caller sees e.g. 2018 rather than 9004.
			exceptionCode = cxNetExServerSideExceptionNumber;
			break;

		}

		// Every other type, including 9002 (error response code), 9006 and 9007 (SSL), falls back
		// to the upload-results error texts.
		default:
			title = i18nAccess.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_TITLE");
			message = i18nAccess.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_MSG");
			exceptionCode = cxNetExType;
			break;
		}
		
		// Runs after the switch, so the suffix is added in every case, whichever texts were
		// chosen.
		if(serviceId == MEDIA_SYNC_SERVICE){
			message = new StringBuffer(message)
							.append("\n")
							.append(i18nAccess.getI18NText("MEDIA_SYNC_PREFIX_ERROR_MSG"))
						.toString();
		}

		MQuestServiceException mqse = new MQuestServiceException(title,
				message, exceptionCode);
		// The questionnaire name is passed through unchanged and may be null.
		mqse.setConcernedQuestionnaire(concernedQuestionnaire);
		mqse.setStopMultipleServiceCall(stopMultipleServiceCall);
		mqse.setDetailsPossible(detailsPossible);

		// Newlines are turned into spaces so each failure stays on one log line. For example, type
		// 9004 with server code 2018 logs "[<text> (CXNetExceptionType:9004) -
		// (ServersideCode:2018) ]".
		if (doLog) {
			String logMessage = mqse.getMessage();

			if (logMessage != null) {
				logMessage = logMessage.replace('\n', ' ');
			} else {
				logMessage = "";
			}

			logger.info("[" + logMessage + " (CXNetExceptionType:"
					+ cxNetExType + ") - (ServersideCode:"
					+ cxNetExServerSideExceptionNumber + ")" + " ]");

		}

		// The exception is returned, not thrown, so the caller decides whether to throw or display
		// it.
		return mqse;

	}

}
