package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IMessage;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Message for the user: title, text, type and, for password dialogs, the password to check. A
 * message reporting a service call also carries its error code and named data values.
 */
public class BMessage implements IMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	private String title = null;
	private String message = null;
	private int messageType = -1;
	private String pwToCheck = null;
	private int errorCode = 0;
	private final Hashtable<String, String> data = new Hashtable<String, String>();

	public BMessage() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getPwToCheck() {
		return pwToCheck;
	}

	public void setPwToCheck(String pwToCheck) {
		this.pwToCheck = pwToCheck;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getString(String key, String defaultValue) {
		String value = data.get(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * Adds a named data value; a null value removes the key.
	 */
	public void putString(String key, String value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}
}
