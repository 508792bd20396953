package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/**
 * The TlvStructures.General implements the first TLV-Structure: PermissionID.
 * This has the Version number 1.
 * The structure has a length count of 6 Bytes
 * permissionsNumber	4 Byte (unsigned Long)
 * organizationsNumber	2 Byte (unsigned Integer)
 * 
 *
 */
public class PermissionID extends TLVParser{
	
	/**
	 * PermissionID is a fixed 6-byte value without tag or length header.
	 */
	public static final String NAME = "PermissionID";
	
	/**
	 * A long holds the unsigned 4-byte value, 0 to 4294967295.
	 */
	public long permissionsNumber;
	public int organisationsNumber;
	public String organisationsName ;

	public PermissionID() {		
		super(false, (byte)0x00);
		this.permissionsNumber = 0; this.organisationsNumber = 0;
		this.organisationsName = ""; 
	}

	@Override
	public String toString() {
		return NAME +"\nPermissionsNumber: "+this.permissionsNumber +
		"\nOrganisationsNumber: "+this.organisationsNumber+"\n";
	}

	@Override
	protected boolean setLengthFromVersion() {
		if(this.version==1){
			// 4 bytes permission number plus 2 bytes organisation number.
			this.length = 6;
			return true;
		}
		this.version = TLVParser.UNSUPPORTED_VERSION;
		this.length = 0;
		return false;
	}

	@Override
	protected boolean setVersionFromLength() {
		if (this.length == 6) {
			this.version = 1;
			return true;
		}
		this.version = TLVParser.UNSUPPORTED_VERSION;
		return false;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		//6 bytes are given
		this.permissionsNumber = Converters.getUnsignedLongFromByte4(bytes, offset);
		// The number is read unsigned, so bytes FF FF FF FF give 4294967295.
		offset+=4;
		this.organisationsNumber = Converters.getUnsignedIntFromByte2(bytes, offset);
		offset+=2;
		//return the offset behind this field
		return offset;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		//first element allocation
		offset = Converters.getLongIntoByteArray(this.permissionsNumber, bytes, offset, 4);
		//second element allocation:
		offset = Converters.getIntIntoByteArray(this.organisationsNumber, bytes, offset, 2);
		// Only the low 32 bits of permissionsNumber and the low 16 bits of organisationsNumber are
		// written.
		return offset;
	}

	
}
