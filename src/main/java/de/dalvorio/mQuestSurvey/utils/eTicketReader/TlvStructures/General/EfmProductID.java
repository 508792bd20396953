/*
 * Reads and writes a fixed 4-byte value with no tag or length header: a big-endian unsigned 16-bit
 * product number followed by an organisation number. Only version 1 maps to length 4; any other
 * length sets the version to unsupported, so TLVParser.parseField skips the field. The name
 * strings are never read or written.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class EfmProductID extends TLVParser {
	public static final String NAME = "EFM-ProduktID";
	public int productNumber, organisationsNumber;
	public String productName, organisationsName ;

	public EfmProductID() {		
		// With no tag field, parseField uses the length set here from version 1, which is 4.
		super(false, (byte)0x00);
		productNumber = 0; organisationsNumber = 0;
		productName = ""; organisationsName = ""; 
	}

	@Override
	public String toString() {
		return NAME +"\nProduktNummer: "+this.productNumber +
		"\nOrganisationsNummer: "+this.organisationsNumber+"\n";
	}

	@Override
	protected boolean setLengthFromVersion() {
		if(this.version==1){
			this.length = 4;
			return true;
		}
		this.version = TLVParser.UNSUPPORTED_VERSION;
		this.length = 0;
		return false;
	}

	@Override
	protected boolean setVersionFromLength() {
		if (this.length == 4) {
			this.version = 1;
			return true;
		}
		this.version = TLVParser.UNSUPPORTED_VERSION;
		return false;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		//4 bytes are given
		this.productNumber = Converters.getUnsignedIntFromByte2(bytes, offset);
		// Example: bytes 00 2A 01 F4 give productNumber 42 and organisationsNumber 500.
		offset+=2;
		this.organisationsNumber = Converters.getUnsignedIntFromByte2(bytes, offset);
		offset+=2;
		//return the offset behind this field
		return offset;
	}

	/**
	 * Each number is written as two bytes, so only its low 16 bits survive.
	 */
	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		//first element allocation
		offset = Converters.getIntIntoByteArray(this.productNumber, bytes, offset, 2);
		//second element allocation:
		offset = Converters.getIntIntoByteArray(this.organisationsNumber, bytes, offset, 2);
		return offset;
	}
	
}
