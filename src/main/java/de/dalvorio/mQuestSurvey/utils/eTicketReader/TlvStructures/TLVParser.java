package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures;

/**
 * Base for BER-TLV style fields whose value length is fixed per version. Subclasses map version to
 * length and back, and read or write the value bytes.
 */
public abstract class TLVParser {
	/**
	 * The default version when using parameters in constructor
	 */
	final public static int DEFAULT_VERSION = 1;
	
	/**
	 * Flag in case the parsed length matches no supported version
	 */
	public static final int UNSUPPORTED_LENGTH = 0x00000001;
	/**
	 * Flag in case of not displaying the correct tag value
	 */
	public static final int UNSUPPORTED_TAG = 0x00000002;
	/**
	 * Version value in case of not delivering the given version
	 */
	public static final int UNSUPPORTED_VERSION = 0xFFFFFFFF;
	/**
	 * Flag in case of running out of boundaries reached
	 */
	public static final int LENGTH_OUT_OF_BOUND = 0x00000004;
	
	/**
	 * Flag in case the tag byte cannot be read, i.e. the offset lies outside
	 * the array.
	 */
	public static final int NO_TAG_BYTE = 0x00000008;

	/**
	 * Flag in case the length bytes are expected but are not allocated.
	 */
	public static final int NO_LENGTH_BYTES = 0x00000010;

	/**
	 * Contains information wether the field should contain a tag/length at the beginning or not.
	 */
	protected boolean hasTagField;
	
	/**
	 * contains the length of the value part of the field
	 */
	protected int length;

	/**
	 * contains information about the tag of the BER/TLV given field
	 */
	public final byte tag;

	/**
	 * The version of the element in question, derived from its length
	 */
	protected int version;

	/**
	 * Only set by the three-argument constructor; null otherwise.
	 */
	protected Network network;
	
	/**
	 * flags, which indicate the type of faulty inputs i.e. wrong tag value
	 * or length.
	 */
	public static int flags;
	
	/**
	 * Constructor requesting the tag
	 * @param hasTagField
	 * @param tag
	 */
	public TLVParser(boolean hasTagField, byte tag) {
		this.hasTagField = hasTagField;
		this.tag = tag;
		this.version = DEFAULT_VERSION;
		// Runs the subclass override before the subclass constructor body, so overrides may only
		// use the base fields version and length.
		this.setLengthFromVersion();

	}

	/**
	 * Constructor which additionally stores the {@link Network} setting
	 * @param hasTagField
	 * @param tag
	 * @param network
	 */
	public TLVParser(boolean hasTagField, byte tag, Network network) {
		this.hasTagField = hasTagField;
		this.tag = tag;
		this.version = DEFAULT_VERSION;
		this.network = network;
		this.setLengthFromVersion();
	}

	/**
	 * indicates how much space (tag+byte length bytes) are needed for the
	 * current TLV field. This is dependent on the overall length of the fields
	 * within this value. As already it is reasoned that the maximum length of a
	 * field is 0xFFFF (16bit).
	 * 
	 * @return -1 if no settings were applied, otherwise bytes needed
	 */
	public int getHeaderLength() {
		// Resets length from the current version, overwriting any parsed length. Returns -1 while
		// version is UNSUPPORTED_VERSION.
		if(!this.setLengthFromVersion()) return -1; 
		// Tag byte plus one short-form length byte.
		int defLength = (this.hasTagField ? 2 : 0);
		// Lengths 128 to 255 need the 0x81 prefix byte: 3 in total.
		defLength+= (length > 127 ? 1 : 0);
		// Lengths 256 and above need 0x82 plus two length bytes: 4 in total, e.g. length 300.
		defLength+= (length > 255 ? 1 : 0);
		return defLength;
	}

	/**
	 * The complete field gets parsed into the correct inner elements. The
	 * offset denominated the index in the array where the parsing is started.
	 * All inner elements are filled in correspondence to the given offset,
	 * and the offset behind the field is returned after the parsing. The flag
	 * values indicate errors in the parsing process. version is indicating the
	 * type of structure is given, which is interpreted in necessary sub types.
	 * 
	 * @param bytes
	 *            is an non-null array with values
	 * @param offset
	 *            (array index range, and that the given byte positions are
	 *            allocated.
	 * @return Returns the next array offset value; if the length matches no
	 *         version, the field is skipped.
	 * @throws IllegalArgumentException
	 *             if bytes or offset are not following the rules, i.e. not null
	 *             or <0.
	 */
	public int parseField(byte[] bytes, int offset) throws IllegalArgumentException {
		//check byte array
		if(bytes==null){
			//flag set to indicate this fault.
			flags |= NO_TAG_BYTE |NO_LENGTH_BYTES|LENGTH_OUT_OF_BOUND;
			// flags is static and shared by all instances and is only ever OR-ed here. Bits
			// accumulate across parses until a caller clears them. Flags are set before each throw
			// so callers can tell which check failed.
			throw new IllegalArgumentException();
		}//if here, byte available 

		//check for offset issues
		if(!(bytes.length>offset && offset>=0)){
			flags |= NO_TAG_BYTE;
			throw new IllegalArgumentException();
		}
		// if here, not out of bounds.
		
		if (this.hasTagField) {
			//check if tag is okay
			if (bytes[offset++] == this.tag)
				; // status for checking if TLV is okay; overall ok, subroutine might call erros...
			else
				flags |= UNSUPPORTED_TAG; // TLV failed checking!
			//check if index is allowed:
			if(bytes.length<=offset){
				//array access seems to run out of allocated bounds
				flags |= NO_LENGTH_BYTES;
				throw new IllegalArgumentException();
			}//if here, order is okay
			//if here, tag set. Check if length entries are there. So rotate index now
			length = ((int) bytes[offset++]) & 0x000000FF;
			// Long form: a first byte of 0x80 to 0x8F gives, in its low nibble, how many length
			// bytes follow. Any other value, including 0x90 to 0xFF, is taken as the length
			// itself.
			if ((length & 0x000000F0) == 0x00000080) { // nothing to be done, when length value is less then 128
				int bytesToAllocate = ((int) length) & 0x0000000F;
				
				// bytes array has allocate length positions between current
				// offset and current offset +bytesToAllocate
				if (bytes.length < offset + bytesToAllocate) {
					// Uses < so length bytes that end exactly at the array end are accepted.
					flags |= NO_LENGTH_BYTES;
					throw new IllegalArgumentException();
				}//else here, allocation possible

				// for each byte, dependent on their allocated significance
				// value, presented in bits of 8, the return length, i.e. field
				// length, is determined
				length = 0;
				while (bytesToAllocate > 0) {
					// Big-endian accumulation: 0x82 0x01 0x2C gives length 0x012C = 300.
					length = (length << 8) | (((int) bytes[offset]) & 0x000000FF);
					bytesToAllocate--;
					offset++;
				}
			}

		}
		/* from now on, only the length is given, and is therefore accessible. 
		 * the next offset is known. currently, at offset length is allocated 
		 * with index from 0 to length-1. check if not out of bounds! Read only 
		 * until the last byte and return the offset of the next still existing 
		 * field disregarding its purity.
		 */
		if (bytes.length<length+offset){
			// Without a tag field, length is still the fixed value set for the current version, so
			// this checks the expected size.
			flags|=LENGTH_OUT_OF_BOUND;
			throw new IllegalArgumentException();
		}

		//version is set according to the current length received
		if(!this.setVersionFromLength()) {
			// An unknown length is flagged but does not throw. The value bytes are skipped
			// unparsed and version stays UNSUPPORTED_VERSION.
			flags|= UNSUPPORTED_LENGTH;
			return offset+length;
		}
		// offset now points at the first value byte.
		return this.parseInternalFields(bytes, offset);
	}

	
	/**
	 * Converts the field into a byte stream which is written into the given
	 * byte array, starting at given offset position.
	 * 
	 * @param bytes
	 *            non-null with enough allocated bytes
	 * @param offset
	 *            start position of the field, new offset is returned
	 * @return new offset at the end of the new element, or -1 if the header
	 *         length is not supported
	 * @throws IllegalArgumentException
	 *             if bytes is null or does not provide enough room for the
	 *             field
	 */
	public int fieldIntoByteArray(byte[] bytes, int offset)
			throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		
		// Also resets length from version, so the size check and the written length come from the
		// version, not from the last parse. An unsupported version gives -1, which reaches the
		// default case below without writing.
		int headerNumber= this.getHeaderLength();

		//check if enough space is left
		if(!(bytes.length>=offset+this.length+headerNumber))
		{
			throw new IllegalArgumentException();
		}
		
		//if here, array is not out of bounds. number of bytes is known,
		//which are available for writing.;
		
		switch(headerNumber){
		case 0: 
			break;
		case 2:
			bytes[offset++] = (byte)this.tag;
			bytes[offset++] = Converters.getIntAsByte(this.length);
			break;
		case 3: 
			bytes[offset++] = (byte)this.tag;
			// 0x81 announces one following length byte.
			bytes[offset++] = (byte) 0x81;
			bytes[offset++] = Converters.getIntAsByte(this.length);
			break;
		case 4: 
			bytes[offset++] = (byte)this.tag;
			bytes[offset++] = (byte) 0x82;
			// 0x82 announces two big-endian length bytes, enough for up to 65535.
			offset = Converters.getIntIntoByteArray(length, bytes, offset, 2);
			break;
		default: return -1;
		}
		
		// The value follows the header directly; the subclass returns the offset behind it.
		return this.internalFieldsIntoByteArray(bytes, offset);
	}

	/**
	 * sets the length depending on the version 
	 * @return true if the version is supported (else length is set to 0 and version to UNSUPPORTED_VERSION)
	 */
	protected abstract boolean setLengthFromVersion();
	/**
	 * sets the version depending on the length
	 * @return true if it matches the given internal settings
	 */
	protected abstract boolean setVersionFromLength();

	/**
	 * Gets the offset of the first value byte and must return the offset behind the value.
	 */
	protected abstract int parseInternalFields(byte[] bytes, int offset);

	/**
	 * Must write exactly length bytes and return the offset behind them.
	 */
	protected abstract int internalFieldsIntoByteArray(byte[] bytes, int offset);

}
