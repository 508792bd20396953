/*
 * Reads and writes the static part of a permission entry in a fixed order: permission id, product,
 * then the first and last day of validity. Version 1 stands for 14 bytes, of which the two
 * trailing dates take 2 each; any other version or length marks the part unsupported.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.DateCompact;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.EfmProductID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.PermissionID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/**
 * Static part of a permission entry (tag 0x83, version 1 = 14 bytes): permission id, product
 * (with the organisation that issued it), first and last day of validity.
 */
public class DirectoryEntryPermissionStaticPart extends TLVParser {
	public static final String NAME = "Verzeichniseintrag Berechtigung - statischer Teil";
	public static final byte TAG = (byte) 0x83;

	public PermissionID permissionID = new PermissionID();
	public EfmProductID efmProdID = new EfmProductID();
	public DateCompact validateBegin = new DateCompact();
	public DateCompact validateEnd = new DateCompact();

	public DirectoryEntryPermissionStaticPart() {
		super(true, TAG);
	}

	@Override
	protected boolean setLengthFromVersion() {
		if (this.version == 1) {
			this.length = 14;
			return true;
		}
		// Unknown versions leave the part with the unsupported marker and length 0, and false
		// reports that no layout applies.
		this.version = TLVParser.UNSUPPORTED_VERSION;
		this.length = 0;
		return false;
	}

	@Override
	protected boolean setVersionFromLength() {
		if (this.length == 14) {
			this.version = 1;
			return true;
		}
		// Only a length of exactly 14 is recognised; the read length is kept so the caller still
		// knows how far the part reaches.
		this.version = TLVParser.UNSUPPORTED_VERSION;
		return false;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		// The same four fields in the same order as internalFieldsIntoByteArray, each parse
		// returning the offset of the next field.
		offset = permissionID.parseField(bytes, offset);
		offset = efmProdID.parseField(bytes, offset);
		offset = validateBegin.parseField(bytes, offset);
		return validateEnd.parseField(bytes, offset);
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		offset = permissionID.fieldIntoByteArray(bytes, offset);
		offset = efmProdID.fieldIntoByteArray(bytes, offset);
		offset = validateBegin.fieldIntoByteArray(bytes, offset);
		return validateEnd.fieldIntoByteArray(bytes, offset);
	}
}
