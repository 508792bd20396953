/*
 * Holds one permission's directory entry (tag 0xE3): a mandatory static part and an optional
 * dynamic part. Parsing always resumes at the entry's end, and writing emits both parts.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission.DirectoryEntryPermissionDynamicPart;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/**
 * Directory entry of one permission (tag 0xE3): its static part and, if present, its dynamic part.
 */
public class DirectoryEntryPermissionData extends TLVParser {
	public static final String NAME = "Verzeichniseintrag Berechtigung";
	public static final byte TAG = (byte) 0xE3;

	public DirectoryEntryPermissionStaticPart verEinBerStaTeil = new DirectoryEntryPermissionStaticPart();
	public DirectoryEntryPermissionDynamicPart verEinBerDynTeil = new DirectoryEntryPermissionDynamicPart();

	public DirectoryEntryPermissionData() {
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
		// The end is fixed by the entry's parsed length before any part is read, because the
		// parts' own offsets may stop short of it.
		int end = offset + this.length;
		offset = verEinBerStaTeil.parseField(bytes, offset);
		// The dynamic part is parsed only when bytes remain inside the entry after the static
		// part; otherwise verEinBerDynTeil keeps its freshly constructed state.
		if (offset < end) {
			verEinBerDynTeil.parseField(bytes, offset);
		}
		// Returning the entry's end instead of the last part's offset keeps the permission loop in
		// ApplicationDirectory aligned even if the entry holds more than these two parts.
		return end;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		offset = verEinBerStaTeil.fieldIntoByteArray(bytes, offset);
		return verEinBerDynTeil.fieldIntoByteArray(bytes, offset);
	}
}
