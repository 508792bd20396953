/*
 * Checks the fallback used when no Aztec or document scanner is built in: AztecIntegration hands
 * out an EmptyAztecScannerImpl, and DocScanIntegration gives no scanner intent.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuestSurvey.modules.doc_scan.DocScanIntegration;

/**
 * Where no scanner is built in, the Aztec question gets the empty scanner and no document scanner
 * screen is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class AztecIntegrationTest {

	@Test
	public void withoutScannerTheEmptyScannerIsUsedOnce() throws Exception {
		AztecScanner scanner = AztecIntegration.getScanner();

		assertSame(EmptyAztecScannerImpl.class, scanner.getClass());
		// A second call must return this same instance, so getScanner keeps the scanner it made
		// first.
		assertSame(scanner, AztecIntegration.getScanner());
		assertFalse(scanner.canScan());
		// The empty scanner says it cannot scan and answers a null ticket with an empty string
		// instead of failing.
		assertEquals("", scanner.responseStringFromTicket(null));
	}

	@Test
	public void withoutDocumentScannerThereIsNoScannerIntent() {
		assertNull(DocScanIntegration.getScannerIntent(RuntimeEnvironment.getApplication()));
	}
}
