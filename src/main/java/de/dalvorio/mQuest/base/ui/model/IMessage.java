package de.dalvorio.mQuest.base.ui.model;

/**
 * A message shown with a survey element (validation, hint, password prompt).
 */
public interface IMessage {

	String getTitle();

	void setTitle(String title);

	String getMessage();

	void setMessage(String message);

	int getMessageType();

	void setMessageType(int messageType);

	String getPwToCheck();

	/**
	 * @return the error code of the service call the message reports, 0 if none
	 */
	int getErrorCode();

	/**
	 * @return a data value the message carries, or the default
	 */
	String getString(String key, String defaultValue);
}
