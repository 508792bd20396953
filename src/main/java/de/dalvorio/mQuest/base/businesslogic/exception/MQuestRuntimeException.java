package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Unchecked exception of the survey business logic, e.g. for a business exception in thin
 * client mode or for a missing survey model.
 */
public class MQuestRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public MQuestRuntimeException() {
		super();
	}

	public MQuestRuntimeException(String message) {
		super(message);
	}

	/**
	 * Builds the exceptions for common faults.
	 */
	public static class Builder
	{
		public static MQuestRuntimeException modelNotAvailable() {
			return new MQuestRuntimeException("Survey model not available");
		}
	}
}
