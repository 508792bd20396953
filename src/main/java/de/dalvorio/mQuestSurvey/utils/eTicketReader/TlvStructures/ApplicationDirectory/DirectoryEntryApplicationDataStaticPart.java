/*
 * Reads and writes the fixed static part of the application entry, one field after another: the
 * instance id, then the first and the last day of validity. Version and length map one to one,
 * version 1 to 10 bytes, of which the two trailing dates take 2 each; any other value marks the
 * part unsupported.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.DateCompact;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.NmApplicationInstanceID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/**
 * Static part of the application entry (tag 0x82, version 1 = 10 bytes): application instance id,
 * first and last day of validity.
 */
public class DirectoryEntryApplicationDataStaticPart extends TLVParser {
	public static final String NAME = "Verzeichniseintrag Applikationsdaten - statischer Teil";
	public static final byte TAG = (byte) 0x82;

	public NmApplicationInstanceID appInstanceId = new NmApplicationInstanceID();
	public DateCompact appValidityDateBegin = new DateCompact();
	public DateCompact appValidityDateEnd = new DateCompact();

	public DirectoryEntryApplicationDataStaticPart() {
		super(true, TAG);
	}

	@Override
	protected boolean setLengthFromVersion() {
		if (this.version == 1) {
			this.length = 10;
			return true;
		}
		// Any other version is refused: the version becomes the unsupported marker, the length 0,
		// and false reports the failure.
		this.version = TLVParser.UNSUPPORTED_VERSION;
		this.length = 0;
		return false;
	}

	@Override
	protected boolean setVersionFromLength() {
		if (this.length == 10) {
			this.version = 1;
			return true;
		}
		// A length other than 10 fits no known layout, so the version becomes the unsupported
		// marker while the length stays as read.
		this.version = TLVParser.UNSUPPORTED_VERSION;
		return false;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		// Each parse returns the offset after its field, so the order here must match the order in
		// internalFieldsIntoByteArray or the fields would swap bytes.
		offset = appInstanceId.parseField(bytes, offset);
		offset = appValidityDateBegin.parseField(bytes, offset);
		return appValidityDateEnd.parseField(bytes, offset);
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		offset = appInstanceId.fieldIntoByteArray(bytes, offset);
		offset = appValidityDateBegin.fieldIntoByteArray(bytes, offset);
		return appValidityDateEnd.fieldIntoByteArray(bytes, offset);
	}
}
