package de.dalvorio.mQuestSurvey.modules.aztec;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Scanner plug-in for Aztec tickets: starts the scanner screen, decodes its data into an
 * {@link AztecTicket} and turns a ticket into the stored response string and back.
 */
public interface AztecScanner {

    String responseStringFromTicket(AztecTicket ticket);

    boolean canScan() throws AztecScannerException;

    Class<? extends Activity> getScannerActivityClass();

    void setup(HashMap<String, String> properties);

    AztecTicket parseAztecData(byte[] data, Context ctx);

    AztecTicket ticketFromResponseString(String responseString);
}
