package de.dalvorio.mQuest.attachments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An attachment of a questionnaire or task as the server describes it. Types: "image",
 * "mediaAttachment", "acl", "macl".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentInfoContainer {

	private long attachmentId;
	private String name;
	private String type;
	private Long hash;
	private byte[] data;

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the hash of the content, which changes when the content does
	 */
	public Long getHash() {
		return hash;
	}

	public void setHash(Long hash) {
		this.hash = hash;
	}

	/**
	 * @return the content if it is held inline (images), else null
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
