package de.dalvorio.mQuest.core.model;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.List;

/**
 * The head of a questionnaire on the server: name, version and attachments.
 */
public class QuestionnaireTransferObject {

	private final int id;
	private final String name;
	private final int version;
	private final Object data;
	private List<AttachmentInfoContainer> attachmentMetaData;

	/**
	 * @param id the persistent id (0 if not stored)
	 * @param data further data of the questionnaire, or null
	 */
	public QuestionnaireTransferObject(int id, String name, int version, Object data) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public List<AttachmentInfoContainer> getAttachmentMetaData() {
		return attachmentMetaData;
	}

	public void setAttachmentMetaData(List<AttachmentInfoContainer> attachmentMetaData) {
		this.attachmentMetaData = attachmentMetaData;
	}
}
