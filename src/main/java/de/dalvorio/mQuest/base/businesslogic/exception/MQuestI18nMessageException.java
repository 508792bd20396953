package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Business exception with localized title and message and a message type, shown to the user
 * as message (e.g. type 2 for a validation message).
 */
public class MQuestI18nMessageException extends MQuestBusinessException
{
	private static final long serialVersionUID = 1L;

	private final int type;

	public MQuestI18nMessageException(String title, String message, int type) {
		super(title, message);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
