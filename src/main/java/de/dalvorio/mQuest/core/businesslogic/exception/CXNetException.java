package de.dalvorio.mQuest.core.businesslogic.exception;

import java.io.IOException;

/**
 * A instance of this class is thrown when something went wrong in the NetLayer
 * of mQuest. It is a wrapper for different internal network exceptions.
 */

public class CXNetException extends IOException {

	/**
	 * The different error codes which base on the constant BASE.
	 */
	private static final int BASE = 9000;

	/**
	 * Codes run from 9001 to 9007. The handler matches them by literal value, so changing BASE or
	 * an offset silently breaks that mapping.
	 */
	public static final int CXEX_COULD_NOT_ESTABLISH_CONNECTION = CXNetException.BASE + 1;

	public static final int CXEX_RESPONSE_CODE_INDICATING_ERROR = CXNetException.BASE + 2;

	public static final int CXEX_CONNECTION_BROKEN = CXNetException.BASE + 3;

	public static final int CXEX_SERVICE_FAILED = CXNetException.BASE + 4;

	public static final int CXEX_CONNECTION_TIMEOUT = CXNetException.BASE + 5;

	public static final int CXEX_SSL_ERROR = CXNetException.BASE + 6;
	
	public static final int CXEX_SSL_MISCONFIGURED = CXNetException.BASE + 7;

	/**
	 * Stays -1 unless the setter is called. For a broken connection the handler prints this value
	 * after "HTTP", so an unset number shows as "HTTP -1".
	 */
	private int serverSideExceptionNumber = -1;

	/**
	 * The choosen exception type by using the constants.
	 */
	private int exceptionType;

	/**
	 * A default message which is shown by most of the exceptions. It is shown
	 * when no decent error message is available.
	 */
	private String defaultMessage;

	/**
	 * Creates a new CXNetException. It assigns the choosen constant for the
	 * error code to an attribute which is accesible via the
	 * getExceptionType() method.
	 */
	public CXNetException(int exceptionType) {
		// The type is not checked here. getMessage falls back to the default text for an unknown
		// value.
		this.exceptionType = exceptionType;
		this.defaultMessage = "Net Exception";
	}

	/**
	 * This method delivers an int as return value which must be compared with
	 * defined constants.
	 * 
	 * @return int with the error code.
	 */
	public int getExceptionType() {
		return this.exceptionType;
	}

	/**
	 * Deliver the serverSideExceptionNumber, if it exists for this
	 * CXNetException.
	 * 
	 * @return The server side exception number, -1 if none was set.
	 */
	public int getServerSideExceptionNumber() {
		return this.serverSideExceptionNumber;
	}

	/**
	 * This setter sets the serverSideExceptionNumber. It is used in the class
	 * where it is produced. It should not be used in others classes!
	 */
	public void setServerSideExceptionNumber(int serverSideExceptionNumber) {
		this.serverSideExceptionNumber = serverSideExceptionNumber;
	}

	/**
	 * This method delivers a message according to the exceptionType
	 * 
	 * @return String which corresponds with the exceptionType.
	 */
	@Override
	public String getMessage() {

		switch (exceptionType) {
		case CXEX_COULD_NOT_ESTABLISH_CONNECTION: {
			return "Could not establish connection to server.";
		}
		case CXEX_RESPONSE_CODE_INDICATING_ERROR: {
			return "Service not available on server.";
		}
		case CXEX_CONNECTION_BROKEN: {
			return "Connection broke down. Please retry.";
		}
		case CXEX_SERVICE_FAILED: {
			return "Service could not be executed.";
		}
		case CXEX_CONNECTION_TIMEOUT: {
			return "Timeout. Connection broke down. Please retry.";
		}
		case CXEX_SSL_ERROR: {
			return "Problem with the SSL certificate.";
		}
		case CXEX_SSL_MISCONFIGURED: {
			return "SSL handshake failed, probably misconfigured?";
		}
		}

		// Any type outside 9001 to 9007 ends up here, including values passed to the constructor
		// without using these constants.
		return this.defaultMessage;
	}

}
