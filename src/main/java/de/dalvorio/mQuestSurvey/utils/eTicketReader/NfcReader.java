/*
 * Selects the card's core application through a blocking transceive and parses the reply into an
 * ApplicationDirectory. On success it hands the same command and directory to an NfcReaderTask
 * that reads the ticket records, whose outcome is passed to the IReadNfcComplete given to the
 * constructor. getBuildInformation turns the directory and the task's results into the final
 * string. It chooses fields and their order from a semicolon-separated tag list, which
 * getElementPropertyForeTicket reads from a survey element's properties. Card fields come first,
 * then each ticket's fields, with fields joined by ";" and sections by "#".
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import android.nfc.tech.IsoDep;
import android.util.Log;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.CoreApplication.CmdAPDU;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.CoreApplication.ResAPDU;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory.ApplicationDirectory;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an e-ticket card over IsoDep and formats the selected card and ticket fields into one
 * string. Each read parses its own card data.
 */
public class NfcReader
{
    /**
     * Tag names recognised in the tag list; each selects one card field or one per-ticket field,
     * and names not listed here are ignored.
     */
    private static final String CARD_ORGANISATION_NUMBER = "orgnumber";
    private static final String CARD_DATE_BEGIN          = "datebegin";
    private static final String CARD_DATE_END            = "dateend";
    private static final String CARD_ID                  = "cardid";

    private static final String TICKET_INFO_TAG                  = "infotag";
    private static final String TICKET_PROD_ID                   = "ticket-prod-id";
    private static final String TICKET_DATE_BEGIN                = "ticket-datebegin";
    private static final String TICKET_DATE_END                  = "ticket-dateend";
    private static final String TICKET_ORGANISATION_NUMBER       = "ticket-orgnumber";
    private static final String TICKET_START                     = "ticket-start";
    private static final String TICKET_END                       = "ticket-end";
    private static final String TICKET_TPS                       = "ticket-tps";
    private static final String TICKET_VIA1                      = "ticket-via1";
    private static final String TICKET_VIA2                      = "ticket-via2";
    private static final String TICKET_VIA3                      = "ticket-via3";

    // application identifier of the core application on the card
    private static final byte[] CoreApplication = {(byte) 0xD2,(byte) 0x76,(byte) 0x00,(byte) 0x01,(byte) 0x35,(byte) 0x4B,
            (byte) 0x41,(byte) 0x4E,(byte) 0x4D,0x30,0x31,0x00};

    /**
     * app is created only by the two-argument constructor. performTask needs both app and
     * iReadNfcComplete, so a reader built with one argument can only use sendCommand.
     */
    private IsoDep isoDep;
    private IReadNfcComplete iReadNfcComplete;
    private ApplicationDirectory app;
    /**
     * Separates tags in the input list and fields in the output.
     */
    private static final String  SPLITTER = ";";


    public NfcReader(IsoDep isoDep)
    {
        this.isoDep = isoDep;
    }

    public NfcReader(IReadNfcComplete iReadNfcComplete, IsoDep isoDep)
    {
        app = new ApplicationDirectory();
        this.iReadNfcComplete = iReadNfcComplete;
        this.isoDep = isoDep;
    }

    /**
     * Sends an APDU to the NFC module and returns the response.
     *  only call after getting the isoDep from the discovered tag
     *
     * @param commandBytes
     *            Bytes to send to the NFC tag
     * @return Response from the NFC tag, or null if an exception occured.
     */
    public byte[] sendCommand(byte[] commandBytes) {

        byte[] transcieve;
        try {
            // transceive blocks until the tag answers or the connection fails.
            transcieve = isoDep.transceive(commandBytes);
        } catch (IOException e) {
            transcieve = null;
            Log.e(this.getClass().getSimpleName(), "Error while try to send the byte Command");
        }
        return transcieve;
    }

    /**
     * start the async task
     * @return false if something go wrong with parsing
     */
    public boolean performTask(String tagInfoMap) {
        // A second reader on the same IsoDep sends the commands and is passed to the task; it
        // carries no callback and no directory.
        NfcReader nfcReader= new NfcReader(isoDep);
        // The same command object is later passed to the task as well.
        CmdAPDU cmdAPDU = new CmdAPDU
                (0, 0xA4, 0x04, 0x0C, NfcReader.CoreApplication, 0);

        // The SELECT reply fills the directory of this read. The task then selects again and
        // reads the records the directory lists, once the directory is parsed.
        ResAPDU res = new ResAPDU(nfcReader.sendCommand(cmdAPDU.getBytes()));

        boolean returnValue = false;
        if(res.IsStatusOk()) {
            // status + 90 / 00 -> parse APDU Response
            byte[] applicationDirectorResponse = res.data;
             // Success requires parseField to consume the whole reply: a 40-byte response parsed
             // to offset 40 passes, while one that stops at 38 fails.
             returnValue = (app.parseField(applicationDirectorResponse, 0) == applicationDirectorResponse.length);
        }

        // A non-OK status or a partial parse reports onReadError before any task is started.
        if (!returnValue) {
            iReadNfcComplete.onReadError();
            return false;
        }

        // send APDU command
        new NfcReaderTask(nfcReader,tagInfoMap, new IReadNfcComplete() {
            @Override
            public void onReadComplete(String result) {
                iReadNfcComplete.onReadComplete(result);
            }

            @Override
            public void onReadError() {
                iReadNfcComplete.onReadError();
            }
        }).execute(cmdAPDU, app);

        // Reaching here always returns true; the ticket read's own outcome arrives later through
        // the callback.
        return returnValue;
    }

    /**
     * A null or empty tagInfoMap gives no tags and so an empty string. Tag order decides field
     * order, and a repeated tag repeats its field. Result index 0 is skipped and tickets start at
     * 1. Example: tags "cardid;ticket-start" with three results give "ID", then "#", then "A#",
     * then "B#", and dropping the final "#" leaves "ID#A#B".
     */
    public static StringBuilder getBuildInformation(ApplicationDirectory app, List<NfcReaderTask.Result> results, String tagInfoMap){
        StringBuilder builder = new StringBuilder();
        List<String> tags = new ArrayList<>();

        if(!StringUtil.isNullOrEmptyString(tagInfoMap)) {
            tags = new ArrayList<>(Arrays.asList(tagInfoMap.split(SPLITTER)));
        }

        // append card Information
        buildInfoTagCardInformation(app, builder, tags);

        // append ticket Information
        if(builder.length() > 0) {
            // The separator is written only when a card field exists, so a list with only ticket
            // tags starts directly with the first ticket.
            builder.append("#");
        }
        for (int count = 1; count < results.size(); count++){
            buildInfoTagTicketInformation(app, builder, tags, count, results);
            builder.append("#");
        }

        // delete last #
        if(builder.length() > 0) {
            // Drops the "#" left after the last ticket.
            deleteLastChar(builder);
        }

        return builder;
    }

    /**
     * A missing property yields "", which getBuildInformation turns into an empty result.
     */
    public static String getElementPropertyForeTicket(ISurveyElement ele) {
        String tagInfoMap;
        ElementPropertiesReader propertiesReader = new ElementPropertiesReader(ele.getElementProperties());
        tagInfoMap = propertiesReader.getElementProperty("questioning_question_eticket_code","");
        return tagInfoMap;
    }

    /**
     * count indexes both results and, shifted by four, app.dirEnPerDat_Array.
     */
    private static void buildInfoTagTicketInformation(ApplicationDirectory app, StringBuilder information, List<String> tags, int count, List<NfcReaderTask.Result> results) {

        NfcReaderTask.Result ticket = results.get(count);
        for(String tag : tags) {
            switch (tag) {
                case TICKET_INFO_TAG:
                    information.append(getInfoTag(results, count)).append(SPLITTER);
                    break;
                case TICKET_PROD_ID:
                    information.append(getTicketProductNumber(app, count)).append(SPLITTER);
                    break;
                case TICKET_DATE_BEGIN:
                    information.append(getTicketDateBegin(app, count)).append(SPLITTER);
                    break;
                case TICKET_DATE_END:
                    information.append(getTicketDateEnd(app, count)).append(SPLITTER);
                    break;
                case TICKET_ORGANISATION_NUMBER:
                    information.append(getTicketOrganisationNumber(app, count)).append(SPLITTER);
                    break;
                case TICKET_START:
                    information.append(ticket.getStart()).append(SPLITTER);
                        break;
                case TICKET_END:
                    information.append(ticket.getEnd()).append(SPLITTER);
                        break;
                case TICKET_TPS:
                    information.append(ticket.getTps()).append(SPLITTER);
                    break;
                case TICKET_VIA1:
                    information.append(ticket.getVia1()).append(SPLITTER);
                    break;
                case TICKET_VIA2:
                    information.append(ticket.getVia2()).append(SPLITTER);
                    break;
                case TICKET_VIA3:
                    information.append(ticket.getVia3()).append(SPLITTER);
                    break;
                default:
                    break;
            }
        }
        // Deletes the last character of the whole builder, not just this ticket's part. When no
        // ticket tag matched, that is the "#" written before this ticket; the caller writes it
        // again, so the output ends up the same.
        if(information.length() > 0) {
            deleteLastChar(information);
        }
    }

    private static void deleteLastChar(StringBuilder information) {
        // Callers check length > 0 first, because deleting from an empty builder throws.
        information.deleteCharAt(information.length()-1);
    }

    private static void buildInfoTagCardInformation(ApplicationDirectory app, StringBuilder information, List<String> tags) {
        for(String tag : tags) {

            switch (tag) {
                case CARD_ID:
                    information.append(getCardId(app)).append(SPLITTER);
                    break;
                case CARD_DATE_BEGIN:
                    information.append(getCardDateBegin(app)).append(SPLITTER);
                    break;
                case CARD_DATE_END:
                    information.append(getCardDateEnd(app)).append(SPLITTER);
                    break;
                case CARD_ORGANISATION_NUMBER:
                    information.append(getOrgNumber(app)).append(SPLITTER);
                    break;
                default:
                    break;
            }
        }

        // Removes the ";" after the last card field; the builder is empty before this method runs,
        // so nothing else can be removed.
        if(information.length() > 0) {
            deleteLastChar(information);
        }
    }

    private static String getOrgNumber(ApplicationDirectory app) {
        return String.valueOf(app.dirEnAppDat.dirEn_AppDatStaPart.appInstanceId.organisationsNumber);
    }

    private static String getInfoTag(List<NfcReaderTask.Result> results, int position) {
        String infoText = results.get(position).getInfoText();

        // Drops the first two characters, and null or shorter text gives "". Example: "ABxyz"
        // becomes "xyz" and "AB" becomes "".
        if(infoText != null && infoText.length() >= 2) {
            infoText = infoText.substring(2);
        } else {
            infoText = "";
        }
        return infoText;
    }

    private static String getCardDateBegin(ApplicationDirectory app) {
        return String.valueOf(app.dirEnAppDat.dirEn_AppDatStaPart.appValidityDateBegin.getDateString());
    }

    private static String getCardDateEnd(ApplicationDirectory app) {
        return String.valueOf(app.dirEnAppDat.dirEn_AppDatStaPart.appValidityDateEnd.getDateString());
    }

    private static String getTicketDateBegin(ApplicationDirectory app, int count) {
       // The ticket at result index count maps to directory entry count + 4, e.g. result 1 reads
       // dirEnPerDat_Array[5]. An array shorter than count + 5 throws
       // ArrayIndexOutOfBoundsException.
       return String.valueOf(app.dirEnPerDat_Array[count + 4].verEinBerStaTeil.validateBegin.getDateString());
    }

    private static String getTicketDateEnd(ApplicationDirectory app, int count) {
        return String.valueOf(app.dirEnPerDat_Array[count + 4].verEinBerStaTeil.validateEnd.getDateString());
    }

    private static String getCardId(ApplicationDirectory app) {
        return String.valueOf(app.dirEnAppDat.dirEn_AppDatStaPart.appInstanceId.nmAppInstanceNumber);
    }

    private static String getTicketOrganisationNumber(ApplicationDirectory app, int count) {
        // Uses the same count + 4 offset as the ticket date getters.
        return String.valueOf(app.dirEnPerDat_Array[count + 4].verEinBerStaTeil.efmProdID.organisationsNumber);
    }

    private static String getTicketProductNumber(ApplicationDirectory app, int count) {
        return String.valueOf(app.dirEnPerDat_Array[count + 4].verEinBerStaTeil.efmProdID.productNumber);
    }
}
