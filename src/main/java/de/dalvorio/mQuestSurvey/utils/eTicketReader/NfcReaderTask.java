/*
 * Reads ticket data from an ISO-DEP card on a background thread and reports it through
 * IReadNfcComplete. doInBackground takes a select command and an ApplicationDirectory as
 * parameters and selects the application. It then reads a first info text. For each permission it
 * reads that permission's info text and, for known organisation numbers, a separately parsed
 * permission record that supplies start, end, via or other fields. The directory is kept in a
 * field, and parsed is set only after every permission succeeds. This lets onPostExecute, on the
 * UI thread, either build the result string or report an error.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.CoreApplication.CmdAPDU;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.CoreApplication.ResAPDU;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory.ApplicationDirectory;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Network;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData.SeparateDataPermission;

import java.util.ArrayList;
import java.util.List;

public class NfcReaderTask extends AsyncTask<Object, Void, List<NfcReaderTask.Result>> {

    /**
     * These selectors are arguments for readByte and are not sent to the card themselves.
     */
    private static final int FIRST_INFOTEXT = 1;
    private static final int GET_INFOTEXT = 2;
    private static final int GET_FOLLOWING_INFOTEXT = 3;
    // parsable ticket-organisation IDs
    private static final int MDV_ID = 6055;
    private static final int MVV_ID = 6292;
    private static final int MVV_LK_ID = 6302;
    private static final int MVG_A_ID = 5;
    private static final int MVG_B_ID = 6457;
    private static final int MVG_C_ID = 6564;
    private static final int DB_ID = 6379;
    private static final int DB_DDS_ID = 6140;
    private static final int DB_MTX_ID = 6058;
    private static final int DB_FAA_ID = 6083;
    private static final int DB_ABO_ID = 6460;
    private static final int BRB_ID = 6551;
    private static final int BOB_ID = 6409;
    private static final int S_BAHN_M_ID = 6146;
    private static final int BAHN_DE_ID = 6260;
    // complex field
    private static final int ZVON_ID = 38836;
    private final NfcReader nfcReader; // This is accessible from body to get ISO-DP tag connection
    private final String eTicketConfig;
    private IReadNfcComplete iReadNfcComplete;
    private ApplicationDirectory app;
    /**
     * Set to true only at the end of a fully successful doInBackground; onPostExecute reads it to
     * choose between onReadComplete and onReadError.
     */
    private boolean parsed = false;

    public NfcReaderTask(NfcReader nfcReader, String eTicketConfig, IReadNfcComplete iReadNfcComplete) {
        this.nfcReader = nfcReader;
        this.eTicketConfig = eTicketConfig;
        this.iReadNfcComplete = iReadNfcComplete;
    }

    @Override
    protected List<Result> doInBackground(Object... params) {
        List<Result> results = new ArrayList<>();

        // params must hold the select command at index 0 and the ApplicationDirectory at index 1;
        // other types throw ClassCastException.
        CmdAPDU cmd = (CmdAPDU) params[0];
        app = (ApplicationDirectory) params[1];

        // Select Ticket Application
        ResAPDU res = new ResAPDU(nfcReader.sendCommand(cmd.getBytes()));

        // Returning null leaves parsed false, so onPostExecute reports onReadError.
        if (!res.IsStatusOk()) {
            // Failed to select ticket application
            return null;
        }

        // These two tag bytes are sent as command data; the second byte is overwritten below and
        // then serves as the record counter.
        byte[] data = {readByte(FIRST_INFOTEXT), readByte(GET_INFOTEXT)};

        String infoText = Converters.hexToString(Converters.stringArrayToString(read(data)));
        results.add(new Result(infoText));

        // Permission records start at the value from readByte(GET_FOLLOWING_INFOTEXT), which is 5,
        // and step by one, so with numberOfPermissions 2 records 5 and 6 are read.
        data[1] = readByte(GET_FOLLOWING_INFOTEXT);

        for (int i = 1; i <= app.numberOfPermissions; i++) {
            infoText = Converters.hexToString(Converters.stringArrayToString(read(data)));

            // The same record byte indexes the directory array, so the array must have entries up
            // to index 4 + numberOfPermissions.
            int organisationsNumber = app.dirEnPerDat_Array[data[1]]
                    .verEinBerStaTeil
                    .efmProdID
                    .organisationsNumber;

            // Any exception while reading or parsing the permission record discards all results
            // gathered so far.
            try {
                results.add(makeResult(data[1], organisationsNumber, infoText));
            } catch (Exception ignore) {
                // abort reading if a permission cannot be parsed
                return null;
            }
            data[1]++;
        }

        parsed = true;
        // Successfully parsed nfc data.
        return results;
    }

    @Override
    protected void onPostExecute(List<Result> result) {
        super.onPostExecute(result);
        // Exceptions from building the string or from the callbacks are logged and not rethrown.
        try {
            if (parsed) {
                // result is the full list here, because parsed is only true when doInBackground
                // returned that list.
                StringBuilder intentExtra = NfcReader.getBuildInformation(app, result, eTicketConfig);
                iReadNfcComplete.onReadComplete(intentExtra.toString());
            } else {
                iReadNfcComplete.onReadError();
            }
        } catch (Exception e) {
            Log.v("NfcReader", String.valueOf(e));
        }
    }

    private String[] read(byte[] data) {
        // Le 0 takes the short form, so with two data bytes the command is CLA 0, INS 202, P1 1,
        // P2 240, Lc 2, the two bytes and 0x00, eight bytes in all.
        CmdAPDU getInfoText = new CmdAPDU(0, 202, 1, 240, data, 0);
        // Read text
        byte[] getInfoRes = nfcReader.sendCommand(getInfoText.getBytes());

        ResAPDU res = new ResAPDU(getInfoRes);
        return Converters.byteArrayToStringArray(res.data);
    }

    private SeparateDataPermission getSeparateDataPermission(byte record, Network network) throws IllegalArgumentException {
        // This is the same command as read, but the first tag byte is fixed at 0xEA and the second
        // is the permission record number.
        byte[] data = {(byte) 0xEA, record};
        CmdAPDU getPermission = new CmdAPDU(0, 202, 1, 240, data, 0);
        // Read permission
        byte[] getPermissionRes = nfcReader.sendCommand(getPermission.getBytes());

        ResAPDU res = new ResAPDU(getPermissionRes);

        SeparateDataPermission separateDataPermission = new SeparateDataPermission(network);
        // The network chooses the field layout that parseField applies to the response data,
        // starting at offset 0.
        separateDataPermission.parseField(res.data, 0);
        return separateDataPermission;
    }

    private Result makeResult(byte record, int organisationsNumber, String infoText) throws IllegalArgumentException {
        SeparateDataPermission separateDataPermission;
        // check organisation number
        switch (organisationsNumber) {
            case MDV_ID:
                separateDataPermission = getSeparateDataPermission(record, Network.MDV);

                return new Result(
                        infoText,
                        separateDataPermission.getSeparateDataPermissionStaticPart().getStart().toString(),
                        separateDataPermission.getSeparateDataPermissionStaticPart().getEnd().toString(),
                        separateDataPermission.getSeparateDataPermissionStaticPart().getVia1().toString(),
                        separateDataPermission.getSeparateDataPermissionStaticPart().getVia2().toString(),
                        separateDataPermission.getSeparateDataPermissionStaticPart().getVia3().toString()
                );
            case MVV_ID:
            case MVV_LK_ID:
            case MVG_A_ID:
            case MVG_B_ID:
            case MVG_C_ID:
            case DB_ID:
            case DB_DDS_ID:
            case DB_MTX_ID:
            case DB_FAA_ID:
            case DB_ABO_ID:
            case BRB_ID:
            case BOB_ID:
            case S_BAHN_M_ID:
            case BAHN_DE_ID:
                // Every organisation in this group is parsed with the MVV layout, and only its bit
                // field is kept.
                separateDataPermission = getSeparateDataPermission(record, Network.MVV);
                int tps = separateDataPermission.getSeparateDataPermissionStaticPart().getList().getBitField();

                return new Result(infoText, makeMvvTps(tps));
            // The from and to values are numbers here and are turned into the start and end
            // fields.
            case ZVON_ID:
                separateDataPermission = getSeparateDataPermission(record, Network.ZVON);
                return new Result(
                        infoText,
                        String.valueOf(separateDataPermission.getSeparateDataPermissionStaticPart().getList().getFrom()),
                        String.valueOf(separateDataPermission.getSeparateDataPermissionStaticPart().getList().getTo())
                );
            default:
                return new Result(infoText);
        }
    }

    /**
     * Turns bits 17 to 23 of the bit field into labels, ordered from bit 23 downward, and ignores
     * lower bits. Each match is inserted at the front while bits are scanned upward, so 0xA20000
     * (bits 23, 21 and 17) gives "M,2,6". If no bit matches, the result is an empty string.
     */
    private String makeMvvTps(int tps) {
        List<String> l = new ArrayList<String>();

        for (int i = 0; i < 24; i++) {
            int bit = 1 << i;
            if ((tps & bit) != 0) {
                switch (i) {
                    case 23:
                        l.add(0, "M");
                        break;
                    case 22:
                        l.add(0, "1");
                        break;
                    case 21:
                        l.add(0, "2");
                        break;
                    case 20:
                        l.add(0, "3");
                        break;
                    case 19:
                        l.add(0, "4");
                        break;
                    case 18:
                        l.add(0, "5");
                        break;
                    case 17:
                        l.add(0, "6");
                        break;
                    default:
                        break;
                }
            }
        }

        return TextUtils.join(",", l);
    }

    /**
     * Maps a selector to the byte sent to the card; any selector other than FIRST_INFOTEXT and
     * GET_INFOTEXT gives 5.
     */
    private byte readByte(int readType) {
        switch (readType) {
            case FIRST_INFOTEXT:
                return (byte) 0xc7;
            case GET_INFOTEXT:
                return (byte) 1;
            default:
                return (byte) 5;
        }
    }

    /**
     * Immutable holder for one read; through the chained constructors, any field a constructor
     * does not take is set to an empty string.
     */
    static class Result {
        private final String infoText;
        private final String start;
        private final String end;
        private final String via1;
        private final String via2;
        private final String via3;
        private final String tps;

        public Result(String infoText, String start, String end, String via1, String via2, String via3, String tps) {
            this.infoText = infoText;
            this.start = start;
            this.end = end;
            this.via1 = via1;
            this.via2 = via2;
            this.via3 = via3;
            this.tps = tps;
        }

        public Result(String infoText, String start, String end, String via1, String via2, String via3) {
            this(infoText, start, end, via1, via2, via3, "");
        }

        public Result(String infoText, String start, String end) {
            this(infoText, start, end, "", "", "", "");
        }

        /**
         * Used for the MVV layout, where tps holds the comma-separated labels from makeMvvTps.
         */
        public Result(String infoText, String tps) {
            this(infoText, "", "", "", "", "", tps);
        }

        public Result(String infoText) {
            this(infoText, "", "", "", "", "", "");
        }

        public String getInfoText() {
            return infoText;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getVia1() {
            return via1;
        }

        public String getVia2() {
            return via2;
        }

        public String getVia3() {
            return via3;
        }

        public String getTps() {
            return tps;
        }
    }
}
