/*
 * A service exception whose constructor replaces the inherited error code with
 * SYNC_CONFLICT_APP_UPDATE_REQUIRED (99999), so callers can tell this case apart through
 * getErrorCode().
 */
package de.dalvorio.mQuest.base.businesslogic.exception;

public class AppUpdateRequiredException extends MQuestServiceException{
	
	public static final int SYNC_CONFLICT_APP_UPDATE_REQUIRED = 99999;

	public AppUpdateRequiredException(String title, String message) {
		super(title, message);
		this.errorCode = SYNC_CONFLICT_APP_UPDATE_REQUIRED;
	}
	
	

}
