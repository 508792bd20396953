package de.dalvorio.mQuestSurvey.modules.aztec;

/**
 * Raised when the scanner cannot be started; the type tells why (1001: licence error).
 */
public class AztecScannerException extends Exception {

    private final int type;

    public AztecScannerException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
