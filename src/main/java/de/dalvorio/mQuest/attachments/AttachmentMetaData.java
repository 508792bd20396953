/*
 * Holds the name, type and content hash of a loaded attachment, each fixed in the constructor and
 * read through getters.
 */
package de.dalvorio.mQuest.attachments;

/**
 * What the client stores about a loaded attachment.
 */
public class AttachmentMetaData {

	private final String name;
	private final String type;
	private final long hash;

	public AttachmentMetaData(String name, String type, long hash) {
		this.name = name;
		this.type = type;
		this.hash = hash;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public long getHash() {
		return hash;
	}
}
