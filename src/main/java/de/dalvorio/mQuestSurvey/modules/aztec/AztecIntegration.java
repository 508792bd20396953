/*
 * Lazily creates a single AztecScanner by loading an implementation class by name through
 * reflection and caches it in a static field for later calls. A failure to load or instantiate the
 * class is logged and turned into an IllegalStateException.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.util.Log;

public class AztecIntegration {

    private static final String SCANDIT_SCANNER_INTEGRATION = "de.dalvorio.mQuestSurvey.aztec.scandit.ScanditScannerImpl";
    private static final String EMPTY_AZTEC_SCANNER_INTEGRATION = "de.dalvorio.mQuestSurvey.modules.aztec.EmptyAztecScannerImpl";

    private static AztecScanner scanner;

    public static AztecScanner getScanner() {
        try {
            if (scanner != null) {
                return scanner;
            }

            // The Scandit class is loaded only when these two string constants are equal;
            // otherwise the no-op implementation is used.
            if ("de.dalvorio.mQuest.audit".equals("de.dalvorio.mquest.traffic")) {
                scanner = (AztecScanner) Class.forName(SCANDIT_SCANNER_INTEGRATION).newInstance();
            } else {
                scanner = (AztecScanner) Class.forName(EMPTY_AZTEC_SCANNER_INTEGRATION).newInstance();
            }

            return scanner;
        } catch (Exception e) {
            Log.e("MQuest", "Error while loading flavor-specific aztec-scanner-integration class!");
            throw new IllegalStateException("Please define the sourceSets in the build.gradle for the current build-variant (flavor)!");
        }
    }

}
