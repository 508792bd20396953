package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Checked exception of the survey business logic. Carries a title and a message for the user.
 */
public class MQuestBusinessException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String title;

	public MQuestBusinessException(String title, String message) {
		super(message);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return the message type, which selects the dialog's icon (see ResourceUtils.getResourceId): 1, an error
	 */
	public int getType() {
		return 1;
	}
}
