package de.dalvorio.mQuestSurvey._mq.sync.response;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;

/**
 * The answer of a sync server request: the server's JSON envelope (subclasses add the fields of their answer), the
 * HTTP status, and whether the request failed on the client side (no connection, no encryption, an unreadable or
 * missing answer).
 */
public class SyncResponse extends MQuestClientResponse {

	/** Client-side codes: outside the HTTP range, shared with the codes of the sign-in requests. */
	public static final int CONNECTION_ERROR = 10001;
	public static final int ENCRYPTION_ERROR = 10002;
	public static final int RESPONSE_ERROR = 10003;
	public static final int ILLEGAL_STATE_ERROR = 10004;

	private int httpCode;

	private boolean error;

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	/**
	 * @return true if the request failed before the server's answer could be read
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * A response that is no client-side error; whether it is a success is told by its HTTP status.
	 */
	public static SyncResponse build(int code, int httpCode, String details) {
		SyncResponse response = new SyncResponse();
		response.setCode(code);
		response.httpCode = httpCode;
		response.setDetails(details);
		return response;
	}

	public static SyncResponse error(int code, int httpCode, String details) {
		SyncResponse response = build(code, httpCode, details);
		response.error = true;
		return response;
	}

	public static SyncResponse error(int code, String details) {
		return error(code, 0, details);
	}

	public static SyncResponse connectionError(String details) {
		return error(CONNECTION_ERROR, details);
	}

	public static SyncResponse encryptionError(String details) {
		return error(ENCRYPTION_ERROR, details);
	}

	public static SyncResponse responseError(String details) {
		return error(RESPONSE_ERROR, details);
	}

	public static SyncResponse illegalStateError(String details) {
		return error(ILLEGAL_STATE_ERROR, details);
	}

	/**
	 * The texts shown for the codes of failed sync and sign-in requests.
	 */
	public static class Error {

		/**
		 * @return the user message for an HTTP status, a server code or a client-side code
		 */
		public static String messageForCode(int code) {
			switch (code) {
			case 401:
			case 403:
			case 2018:
			case 2083:
				return I18NTexts.getI18NText("SYNC_AUTH_ERROR");
			case 503:
			case 2084:
				return I18NTexts.getI18NText("SYNC_ERROR_MAINTENANCE");
			case 408:
			case 9005:
				return I18NTexts.getI18NText("CONNECTION_TIMEOUT_MSG");
			case 9001:
			case CONNECTION_ERROR:
			case ENCRYPTION_ERROR:
				return I18NTexts.getI18NText("CONNECTION_ERROR_MSG");
			default:
				return I18NTexts.getI18NText("CONNECTION_BROKEN_MSG") + " (" + code + ")";
			}
		}
	}
}
