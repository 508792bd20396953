/*
 * Feeds a built card image to NfcReader through TicketCardShadow and checks the text it reports,
 * which is separated by semicolons and hashes. setUp clears the shadow's static card state and
 * registers one info record. read() assembles the application directory from the given ticket
 * entries, runs performTask with CONFIG and drains the main looper. The two callbacks store the
 * text or an error flag in fields the tests assert on.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.tech.IsoDep;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * Reads e-tickets from a card image through {@link NfcReader}, as the NFC question does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TicketCardShadow.class)
public class NfcReaderTest {

	/**
	 * Field names the reader is asked for. The expected strings hold the first four as card fields
	 * and then, after each '#', one ticket's fields in the remaining order, empty where a ticket
	 * has no value.
	 */
	private static final String CONFIG = "cardid;orgnumber;datebegin;dateend;infotag;ticket-orgnumber;ticket-prod-id;"
			+ "ticket-dateend;ticket-start;ticket-end;ticket-via1;ticket-tps";

	private String result;
	private boolean error;

	@Before
	public void setUp() {
		// The shadow keeps its card in static fields, so they must be cleared before each test.
		TicketCardShadow.reset();
		// Runs AsyncTask background work inline on the calling thread, so nothing is still running
		// on a worker thread when read() idles the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Served whenever a request has the bytes C7 and 01 at positions five and six.
		TicketCardShadow.records.put(0xC701, "--Karte".getBytes());
	}

	private boolean read(byte[]... tickets) {
		ByteArrayOutputStream dir = new ByteArrayOutputStream();
		for (byte[] t : tickets) {
			dir.writeBytes(t);
		}
		// The E1 directory holds the application entry first and then the ticket entries in the
		// order given. The card id 123456, organisation 77 and dates 1 March 2024 and 28 February
		// 2029 become the first four output fields.
		TicketCardShadow.directory = TicketCardShadow.tlv(0xE1,
				TicketCardShadow.concat(TicketCardShadow.applicationEntry(123456, 77), dir.toByteArray()));
		IsoDep isoDep = ShadowIsoDep.newInstance();
		boolean ok = new NfcReader(new IReadNfcComplete() {
			@Override
			public void onReadComplete(String r) {
				result = r;
			}

			@Override
			public void onReadError() {
				error = true;
			}
		}, isoDep).performTask(CONFIG);
		// Lets callbacks posted to the main looper run before the result is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ok;
	}

	/**
	 * Six bytes: type in one, number in three, organisation in two. The MDV expectation prints
	 * each non-zero entry as type/number, such as 1/1001.
	 */
	private static byte[] location(int type, int number, int org) {
		return TicketCardShadow.concat(TicketCardShadow.bytes(type, 1), TicketCardShadow.bytes(number, 3), TicketCardShadow.bytes(org, 2));
	}

	@Test
	public void readsTicketsOfEachOperatorLayoutInRecordOrder() {
		ByteArrayOutputStream dir = new ByteArrayOutputStream();
		// MDV: five location ids behind 53 bytes of product data
		TicketCardShadow.ticket(dir, 5, 6055, 11, "--Monatskarte", TicketCardShadow.concat(new byte[53],
				location(1, 1001, 6055), location(1, 2002, 6055), location(2, 3003, 6055), location(0, 0, 0), location(0, 0, 0)));
		// MVV: list of type 41 with the zone bit field (bits 23 and 21)
		TicketCardShadow.ticket(dir, 6, 6292, 22, "--IsarCard", TicketCardShadow.concat(new byte[4],
				TicketCardShadow.tlv(0xDC, TicketCardShadow.concat(new byte[]{41, 0, 0, 0, 0, 0}, TicketCardShadow.bytes(0xA00000, 3)))));
		// ZVON: list of type 1 with from and to
		TicketCardShadow.ticket(dir, 7, 38836, 33, "--Wochenkarte", TicketCardShadow.concat(new byte[2],
				TicketCardShadow.tlv(0xDC, TicketCardShadow.concat(new byte[]{1, 0, 0, 0, 0, 0}, TicketCardShadow.bytes(401, 3), TicketCardShadow.bytes(502, 3)))));

		assertTrue(read(dir.toByteArray()));

		assertFalse(error);
		// Each ticket's text loses its leading "--", and each end date 31.12.2025 comes from
		// TicketCardShadow.ticket. The two zero location entries add no field.
		assertEquals("123456;77;01.03.2024;28.02.2029"
				+ "#Monatskarte;6055;11;31.12.2025;1/1001;1/2002;2/3003;"
				+ "#IsarCard;6292;22;31.12.2025;;;;M,2"
				+ "#Wochenkarte;38836;33;31.12.2025;401;502;;", result);
	}

	@Test
	public void ticketOfUnknownOperatorGivesOnlyDirectoryFieldsAndText() {
		ByteArrayOutputStream dir = new ByteArrayOutputStream();
		TicketCardShadow.ticket(dir, 5, 4711, 9, "--Tageskarte", new byte[]{1, 2, 3});

		assertTrue(read(dir.toByteArray()));

		// With organisation 4711 the three permission bytes add nothing, and the four fields after
		// the end date stay empty.
		assertEquals("123456;77;01.03.2024;28.02.2029#Tageskarte;4711;9;31.12.2025;;;;", result);
	}

	@Test
	public void cardAnsweringErrorStatusReportsReadError() {
		// A status whose first byte is not 0x90 makes the shadow answer SELECT with these two
		// bytes alone and no directory.
		TicketCardShadow.selectStatus = new byte[]{0x6A, (byte) 0x82};

		// performTask returns false here, onReadError runs and result stays unset.
		assertFalse(read());

		assertTrue(error);
		assertEquals(null, result);
	}
}
