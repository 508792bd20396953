/*
 * Wraps the application's directory entry (tag 0xE2) around its static part: parsing reads that
 * part and then jumps to the end of the entry, and writing emits the static part alone.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/**
 * Directory entry of the application itself (tag 0xE2); holds its static part.
 */
public class DirectoryEntryApplicationData extends TLVParser {
	public static final String NAME = "Verzeichniseintrag Applikationsdaten";
	public static final byte TAG = (byte) 0xE2;

	public DirectoryEntryApplicationDataStaticPart dirEn_AppDatStaPart = new DirectoryEntryApplicationDataStaticPart();

	public DirectoryEntryApplicationData() {
		super(true, TAG);
	}

	@Override
	protected boolean setLengthFromVersion() {
		return true;
	}

	@Override
	protected boolean setVersionFromLength() {
		this.version = 1;
		return true;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		// The end comes from the entry's own parsed length, so anything after the static part
		// inside this entry is passed over and the next directory entry in ApplicationDirectory
		// starts at the right offset.
		int end = offset + this.length;
		dirEn_AppDatStaPart.parseField(bytes, offset);
		// parts this version does not know are skipped
		return end;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		return dirEn_AppDatStaPart.fieldIntoByteArray(bytes, offset);
	}
}
