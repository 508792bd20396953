/*
 * Decodes and encodes a date packed into one big-endian 16-bit value, with year, month and day
 * split into bit fields. The value has no header of its own, so its version is fixed by a length
 * of 2.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

import java.util.Locale;

/**
 * Fixed 2-byte date without tag or length header: 7 bits years since 1990, 4 bits month,
 * 5 bits day, big-endian.
 */
public class DateCompact extends TLVParser {
	public static final String NAME = "DateCompact";
	public int year, month, day;

	public DateCompact() {
		super(false, (byte) 0x00);
	}

	/**
	 * @return the date as dd.MM.yyyy
	 */
	public String getDateString() {
		// Locale.ROOT keeps ASCII digits and the dotted order whatever the device language.
		return String.format(Locale.ROOT, "%02d.%02d.%04d", day, month, year);
	}

	@Override
	public String toString() {
		return NAME + ": " + getDateString();
	}

	@Override
	protected boolean setLengthFromVersion() {
		if (this.version == 1) {
			this.length = 2;
			return true;
		}
		this.version = TLVParser.UNSUPPORTED_VERSION;
		this.length = 0;
		return false;
	}

	@Override
	protected boolean setVersionFromLength() {
		if (this.length == 2) {
			this.version = 1;
			return true;
		}
		this.version = TLVParser.UNSUPPORTED_VERSION;
		return false;
	}

	@Override
	protected int parseInternalFields(byte[] bytes, int offset) {
		// Example: bytes 0x44 0xB1 give 17585; 17585 >> 9 = 34, so the year is 2024; the remaining
		// 177 >> 5 = 5 is May and 177 & 0x1F = 17 the day, so 17.05.2024. Seven year bits cover
		// 1990 to 2117.
		int value = Converters.getUnsignedIntFromByte2(bytes, offset);
		this.year = 1990 + (value >> 9);
		this.month = (value >> 5) & 0x0F;
		this.day = value & 0x1F;
		return offset + 2;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] bytes, int offset) {
		// The fields are not masked, so the year must lie in 1990 to 2117, the month in 0 to 15
		// and the day in 0 to 31, or their bits run into the neighbouring field.
		int value = ((this.year - 1990) << 9) | (this.month << 5) | this.day;
		return Converters.getIntIntoByteArray(value, bytes, offset, 2);
	}
}
