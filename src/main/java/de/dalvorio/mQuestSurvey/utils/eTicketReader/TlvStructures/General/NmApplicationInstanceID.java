package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/**
 * Implements TLVParser for the baseInformationelement NmApplicationInstanceID
 * Version 1
 * nmAppInstanceNumber - long
 * organisationsNumber - existing as int
 * organisationsName - loaded manually after parsing
 * 
 *
 */
public class NmApplicationInstanceID extends TLVParser {
	public static final String NAME = "NM-Application - InstanceID";
	
	/**
	 * A long holds the unsigned 4-byte value, 0 to 4294967295.
	 */
	public long nmAppInstanceNumber;
	public int organisationsNumber;
	public String organisationsName ;

	public NmApplicationInstanceID() {		
		super(false, (byte)0x00);
		this.nmAppInstanceNumber = 0; this.organisationsNumber = 0;
		this.organisationsName = ""; 
	}

	@Override
	public String toString() {
		return NAME +"\nNM-ApplicationInstanceNr: "+this.nmAppInstanceNumber +
		"\norganisationsNumber: "+this.organisationsNumber+"\n";
	}

	@Override
	protected boolean setLengthFromVersion() {
		if(this.version==1){
			// 4 bytes instance number plus 2 bytes organisation number.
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
		this.nmAppInstanceNumber = Converters.getUnsignedLongFromByte4(bytes, offset);
		// getUnsignedLongFromByte4 masks the value, so a high bit does not make the number
		// negative.
		offset+=4;
		this.organisationsNumber = Converters.getUnsignedIntFromByte2(bytes, offset);
		offset+=2;
		//return the offset behind this field
		return offset;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		//first element allocation
		offset = Converters.getLongIntoByteArray(this.nmAppInstanceNumber, bytes, offset, 4);
		//second element allocation:
		offset = Converters.getIntIntoByteArray(this.organisationsNumber, bytes, offset, 2);
		// getLongIntoByteArray with 4 bytes keeps only the low 32 bits of nmAppInstanceNumber.
		return offset;
	}

	/**
	 * checks if the NM-Application-Instance-ID is the same (used for check the entry authorization)
	 * @param id, compared ID
	 * @return true if both IDs are the same
	 */
	public boolean Equals(NmApplicationInstanceID id) {
		// This does not override Object.equals, so collections and equals() calls do not use it.
		// organisationsName is not compared, and a null id throws NullPointerException.
		return (this.nmAppInstanceNumber==id.nmAppInstanceNumber && this.organisationsNumber==id.organisationsNumber);
				}
}
