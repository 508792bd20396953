package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures;

import java.text.Normalizer;

/**
 * Static helpers that convert between big-endian byte runs and int/long values. Readers throw
 * IllegalArgumentException on bad input; copyByteArray returns -1 instead.
 */
public class Converters {

	/**
	 * Copies number of bytes, given by the length parameter, from the source to
	 * the destination byte array. It copies the source values from the offset
	 * position into the destination array at the destinationOffset position and
	 * moves on until length bytes are copied. The return value can be used to
	 * construct a chain order of array copy actions with the returned offset of
	 * the former command as the new offset position and so on. If one of the
	 * arrays is null, an offset is <0 or if any of these runs out of bounds an
	 * error code of -1 is returned.
	 * 
	 * @param source
	 *            - non null array
	 * @param offset
	 *            - offset >= 0 and offset+length<=source.length
	 * @param dest
	 *            - non null array
	 * @param destinationOffset
	 *            - offset >= 0 and offset+length<=dest.length
	 * @param length
	 *            - number of bytes to copy
	 * @return a new source offset on success (offset+length), -1 on error
	 */
	public static int copyByteArray(byte[] source, int offset, byte[] dest,
			int destinationOffset, int length) {
		// Nothing is copied when any check fails, so -1 always means dest is untouched.
		if (source == null || dest == null || offset < 0
				|| destinationOffset < 0 || offset + length > source.length
				|| destinationOffset + length > dest.length)
			return -1;
		// A length of 0 copies nothing and returns offset unchanged.
		while (length > 0) {
			dest[destinationOffset] = source[offset];
			length--;
			destinationOffset++;
			offset++;
		}
		// This is the source offset, not the destination one. Copying 3 bytes from offset 2
		// returns 5 whatever destinationOffset was, so the destination position has to be tracked
		// separately when chaining.
		return offset;
	}

	/**
	 * Takes the four bytes from given byte array, starting at offset index and
	 * returns an unsigned integer value. This method will return the value of
	 * the four bytes of the byte array as unsigned integer value, i.e. 0 to
	 * (2^32)-1.
	 * 
	 * @param bytes
	 *            , a non-null array
	 * @param offset
	 *            (bytes.length >= offset+4, and position offset+0 to offset+3
	 *            must exist),
	 * @return 0 to (2^32)-1
	 * @throws IllegalArgumentException
	 *             if the constraints of bytes, offset or the array element range
	 *             are not fulfilled.
	 */
	public static long getUnsignedLongFromByte4(byte[] bytes, int offset)
			throws IllegalArgumentException {
		// The cast to long sign-extends, and the mask keeps only the low 32 bits. Bytes FF FF FF
		// FF therefore give 4294967295 instead of -1.
		return ((long) getIntFromByte4(bytes, offset)) & 0x00000000FFFFFFFFL;
	}

	/**
	 * Take the int value given in the integer parameter and parts it into
	 * separat blocks of byte values, starting from the most significant to the
	 * least significant byte. The value of the new offset is returned, so that
	 * calls can chain this set methods.
	 * 
	 * @param value
	 *            of int, must be >=0
	 * @param bytes
	 *            non-null
	 * @param offset
	 *            >=0 and bytes.length>=offset+bytesToAllocate
	 * @param bytesToAllocate, from 1 to 4, maximal number of bytes for this int
	 * @return a new offset on success (offset+bytesToAllocate)
	 * @throws IllegalArgumentException if bytes is null or has not enough
	 * room for bytesToAllocate bytes starting at offset
	 */
	public static int getIntIntoByteArray(int value, byte[] bytes, int offset,
			int bytesToAllocate) throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		if(bytes.length<offset+bytesToAllocate) throw new IllegalArgumentException();
		for (int i = 0; i < bytesToAllocate; i++) {
			// Shifts by 8*(bytesToAllocate-1-i) so the most significant byte is written first.
			// 0x1234 with 2 bytes gives 0x12, 0x34. Higher bytes that do not fit are dropped:
			// 0x12345 with 2 bytes gives 0x23, 0x45.
			bytes[offset] = (byte) (((int) ((value) >> (8 * (bytesToAllocate - 1 - i)))) & 0xFF);
			offset++;
		}
		return offset;

	}

	/**
	 * Takes the byte from given byte array at offset index and returns an
	 * unsigned integer value, i.e. 0 to (2^8)-1.
	 * 
	 * @param bytes
	 *            , a non-null array
	 * @param offset
	 *            (bytes.length > offset, and position offset+0 must exist)
	 * @return 0 to (2^8)-1
	 * @throws IllegalArgumentException if any of the constraints is not
	 * fulfilled.
	 */
	public static int getUnsignedIntFromByte1(byte[] bytes, int offset)
			throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		if (bytes.length<= offset
				|| offset< 0)
			throw new IllegalArgumentException();
		// The mask undoes the sign extension of the byte, so 0xFF gives 255, not -1.
		return (int) (((int) bytes[offset]) & 0x000000FF);
	}

	/**
	 * Takes the two bytes from given byte array, starting at offset index and
	 * returns an unsigned integer value. This method will return the value of
	 * the two bytes of the byte array as unsigned integer value, i.e. 0 to
	 * (2^16)-1.
	 * 
	 * @param bytes
	 *            , a non-null array
	 * @param offset
	 *            (bytes.length > offset+1, and positions offset+0,offset+1
	 *            must exist)
	 * @return 0 to (2^16)-1
	 * @throws IllegalArgumentException if any of the constraints is not
	 * fulfilled.
	 */
	public static int getUnsignedIntFromByte2(byte[] bytes, int offset)
			throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		if (bytes.length<= offset+1
				|| offset< 0)
			throw new IllegalArgumentException();
		// Big-endian: bytes 0x12, 0x34 give 0x1234 = 4660.
		return (int) (((((int) bytes[offset]) << 8) & 0x0000FF00) | (((int) bytes[offset + 1])& 0x000000FF));
	}

	/**
	 * Takes the three bytes from given byte array, starting at offset index and
	 * returns an unsigned integer value. This method will return the value of
	 * the three bytes of the byte array as unsigned integer value, i.e. 0 to
	 * (2^24)-1.
	 * 
	 * @param bytes
	 *            , a non-null array
	 * @param offset
	 *            (bytes.length > offset+2, and positions offset+0,offset+1,
	 *            offset+2 must exist)
	 * @return 0 to (2^24)-1
	 * @throws IllegalArgumentException if any of the constraints is not
	 * fulfilled.
	 */
	public static int getUnsignedIntFromByte3(byte[] bytes, int offset)
			throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		if (bytes.length<= offset+2
				|| offset< 0)
			throw new IllegalArgumentException();
		// Bytes 0x01, 0x02, 0x03 give 0x010203 = 66051. Each step is masked, so a high bit in any
		// byte never turns the result negative.
		return (int) ((((((((int) bytes[offset]) << 8) & 0x0000FF00) | (((int) bytes[offset + 1]) & 0x000000FF)) << 8) & 0x00FFFF00) | ((int) bytes[offset + 2]& 0x000000FF));
	}

	/**
	 * Takes the four bytes from given byte array, starting at offset index and
	 * returns them as a (signed) int value, most significant byte first.
	 * 
	 * @param bytes
	 *            , a non-null array
	 * @param offset
	 *            (bytes.length > offset+3, and position offset+0 to offset+3
	 *            must exist),
	 * @return the int value of the four bytes
	 * @throws IllegalArgumentException if any of the constraints is not
	 * fulfilled.
	 */
	public static int getIntFromByte4(byte[] bytes, int offset)
			throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		if (bytes.length<= offset+3
				|| offset< 0)
			throw new IllegalArgumentException();
		// The top byte keeps its sign, so bytes 0x80 00 00 00 give -2147483648. Use
		// getUnsignedLongFromByte4 when the value is unsigned.
		return  (int) (((((((((((int) bytes[offset]) << 8)& 0x0000FF00) | (((int) bytes[offset + 1])& 0x000000FF)) << 8)& 0x00FFFF00) | (((int) bytes[offset + 2])& 0x000000FF)) << 8)& 0xFFFFFF00) | (((int) bytes[offset + 3])& 0x000000FF));
	}

	/**
	 * Take the long value given in the long parameter and parts it into
	 * separat blocks of byte values, starting from the most significant to the
	 * least significant byte. The value of the new offset is returned, so that
	 * calls can chain this set methods.
	 * 
	 * @param value
	 *            of long, must be >=0
	 * @param bytes
	 *            non-null
	 * @param offset
	 *            >=0 and bytes.length>=offset+bytesToAllocate
	 * @param bytesToAllocate, from 1 to 8, maximal number of bytes for this long
	 * @return a new offset on success (offset+bytesToAllocate), exception on error
	 * @throws IllegalArgumentException if bytes is null or has not enough
	 * room for bytesToAllocate bytes starting at offset
	 */
	public static int getLongIntoByteArray(long value, byte[] bytes, int offset,
			int bytesToAllocate) throws IllegalArgumentException {
		if(bytes==null) throw new IllegalArgumentException();
		if(bytes.length<offset+bytesToAllocate) throw new IllegalArgumentException();
		for (int i = 0; i < bytesToAllocate; i++) {
			// Same layout as getIntIntoByteArray, with shifts of up to 56 bits for 8 bytes. Bytes
			// above bytesToAllocate are dropped.
			bytes[offset] = (byte) (((long) ((value) >> (8 * (bytesToAllocate - 1 - i)))) & 0xFF);
			offset++;
		}
		return offset;
	}

	/**
	 * Index is a nibble value 0 to 15.
	 */
	final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * From a byte array of bytes gives a string array, where all bytes are
	 * hexadecimal representations. Each element holds the two hexadecimal
	 * characters of one byte, in the order of the array.
	 * 
	 * @param bytes
	 *            non-null array of byte values
	 * @return a string array of hexadecimal representations of the byte array
	 */
	public static String[] byteArrayToStringArray(byte[] bytes) {
		// Two hex characters per byte; an empty array yields an empty result.
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking maps negative bytes to 0..255 before the nibbles are split, so -1 gives
			// "FF".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}

		// One element per input byte, each holding exactly two characters.
		String[] out_hex = new String[hexChars.length / 2];
		for (int j = 0, k = 0; j < out_hex.length; j++) {
			char token1 = hexChars[k];
			char token2 = hexChars[k + 1];
			out_hex[j] = String.valueOf(token1) + String.valueOf(token2);
			k += 2;
		}
		return out_hex;
	}

	/**
	 * Converts a hexadecimal String into text: every two hexadecimal
	 * characters are turned into one character. A trailing single character
	 * is ignored.
	 * 
	 * @param hex
	 *            hexadecimal digits
	 * @return the decoded characters
	 * @throws NumberFormatException -if the string does not contain a parsable integer.
	 */
	public static String hexToString(String hex) {
		StringBuilder sb = new StringBuilder();
		// The condition needs a full pair left, so an odd final character is skipped and an empty
		// or one-character string gives "".
		for (int i = 0; i < hex.length() - 1; i += 2) {
			String output = hex.substring(i, (i + 2));
			// Each pair gives 0 to 255, and the cast uses it directly as the char code. "4A"
			// becomes the char with code 74. Non-hex pairs throw NumberFormatException.
			int decimal = Integer.parseInt(output, 16);
			sb.append((char) decimal);
		}

		return sb.toString();
	}

	/**
	 * Concatenates the given strings, decomposes the result (NFD) and removes
	 * all non-ASCII characters.
	 * 
	 * @param value
	 *            non-null array of strings
	 * @return the concatenated ASCII-only String
	 */
	public static String stringArrayToString(String[] value) {
		StringBuilder sb = new StringBuilder();
		for (String s : value) {
			sb.append(s);
		}
		String text= sb.toString();
		// NFD splits accented letters into base letter plus combining mark, so the next step keeps
		// the base letter: "é" ends up as "e".
		text = Normalizer.normalize(text, Normalizer.Form.NFD);
		// Removes everything outside code points 0 to 127, including the combining marks left by
		// NFD and any character with no decomposition.
		text =text.replaceAll("[^\\p{ASCII}]", "");
		return text;
	}

	/**
	 * Gives the least significant byte of an integer value
	 * 
	 * @param value
	 * @return the lowest byte of the given int value
	 */
	public static byte getIntAsByte(int value) {
		// Keeps the low 8 bits: 0x1234 gives 0x34, and 200 gives the byte -56.
		return (byte) (((int) value) & 0x000000FF);
	}
	
}
