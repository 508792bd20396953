package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Exception thrown when results cannot be deleted.
 */
public class DeleteResultsException extends MQuestServiceException
{
	private static final long serialVersionUID = 1L;

	public DeleteResultsException(String title, String message) {
		super(title, message);
	}
}
