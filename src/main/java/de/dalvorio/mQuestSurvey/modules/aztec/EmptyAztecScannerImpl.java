/*
 * No-op AztecScanner: it reports that it cannot scan, has no scanner activity, ignores setup
 * properties, and returns an empty string or null from every conversion.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class EmptyAztecScannerImpl implements AztecScanner {

    @Override
    public String responseStringFromTicket(AztecTicket ticket) {
        return "";
    }

    @Override
    public boolean canScan() throws AztecScannerException {
        return false;
    }

    @Override
    public Class<? extends Activity> getScannerActivityClass() {
        return null;
    }

    @Override
    public void setup(HashMap<String, String> properties) {
    }

    /**
     * Returns null whatever the input, so callers receive no ticket from this implementation.
     */
    @Override
    public AztecTicket parseAztecData(byte[] data, Context ctx) {
        return null;
    }

    @Override
    public AztecTicket ticketFromResponseString(String responseString) {
        return null;
    }
}
