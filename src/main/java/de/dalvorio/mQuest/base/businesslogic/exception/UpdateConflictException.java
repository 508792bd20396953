package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Sync exception: a questionnaire cannot be updated because of local data sets (e.g. paused
 * results).
 */
public class UpdateConflictException extends MQuestServiceException
{
	private static final long serialVersionUID = 1L;

	public UpdateConflictException(String title, String message) {
		super(title, message);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
