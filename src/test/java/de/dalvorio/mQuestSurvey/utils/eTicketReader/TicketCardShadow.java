package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in for an e-ticket card behind {@link IsoDep}: answers SELECT with the application
 * directory of its image and GET DATA (C7 = info text, EA = permission) with the record asked for.
 */
@Implements(IsoDep.class)
public class TicketCardShadow extends ShadowIsoDep {

	static byte[] directory;
	static byte[] selectStatus = {(byte) 0x90, 0x00};
	static final Map<Integer, byte[]> records = new HashMap<>();

	static void reset() {
		directory = null;
		selectStatus = new byte[]{(byte) 0x90, 0x00};
		records.clear();
	}

	@Implementation
	@Override
	protected byte[] transceive(byte[] apdu) {
		if ((apdu[1] & 0xFF) == 0xA4) {
			return (selectStatus[0] == (byte) 0x90) ? concat(directory, selectStatus) : selectStatus;
		}
		byte[] data = records.get(((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF));
		return data == null ? new byte[]{0x6A, (byte) 0x83} : concat(data, new byte[]{(byte) 0x90, 0x00});
	}

	/** Adds one ticket: its directory entry, its info text (record r) and permission (record r). */
	static void ticket(ByteArrayOutputStream dir, int record, int org, int product, String text, byte[] permission) {
		dir.writeBytes(tlv(0xE3, tlv(0x83, concat(bytes(record, 4), bytes(org, 2), bytes(product, 2), bytes(org, 2),
				date(2025, 1, 1), date(2025, 12, 31)))));
		records.put(0xC700 | record, text.getBytes());
		records.put(0xEA00 | record, tlv(0xEA, tlv(0x85, permission)));
	}

	static byte[] applicationEntry(long cardId, int org) {
		return tlv(0xE2, tlv(0x82, concat(bytes(cardId, 4), bytes(org, 2), date(2024, 3, 1), date(2029, 2, 28))));
	}

	static byte[] tlv(int tag, byte[] value) {
		return concat(new byte[]{(byte) tag, (byte) value.length}, value);
	}

	static byte[] date(int year, int month, int day) {
		return bytes(((year - 1990) << 9) | (month << 5) | day, 2);
	}

	static byte[] bytes(long value, int n) {
		byte[] b = new byte[n];
		for (int i = n - 1; i >= 0; i--, value >>= 8) {
			b[i] = (byte) value;
		}
		return b;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.writeBytes(p);
		}
		return out.toByteArray();
	}
}
