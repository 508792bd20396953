package de.dalvorio.mQuest.core.mese.persist;

/**
 * A media response file to sync.
 */
public class MediaData {

	/** Status of a media response the server has received. */
	public static final int STATUS_SYNCED = 1;

	/** Absolute path of the file. */
	public String fileName;

	public MediaData() {
	}
}
