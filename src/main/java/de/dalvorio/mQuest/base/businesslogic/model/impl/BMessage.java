package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IMessage;

import java.io.Serializable;

/**
 * Message for the user: title, text, type and, for password dialogs, the password to check.
 */
public class BMessage implements IMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	private String title = null;
	private String message = null;
	private int messageType = -1;
	private String pwToCheck = null;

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
}
