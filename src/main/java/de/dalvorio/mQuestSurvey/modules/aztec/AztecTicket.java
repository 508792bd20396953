/*
 * Holds decoded Aztec ticket data and renders it as German text for display. The type field
 * chooses the layout: "UIC" prints the single-ticket fields plus the EFS and TLAY lists, "VDV"
 * prints each VDV sub-ticket, and any other value prints a not-recognised message. The nested
 * classes are plain data holders whose toString methods supply the pieces that the outer toString
 * joins with LB.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.text.TextUtils;

import java.util.Map;

public class AztecTicket {

    /**
     * Line break used throughout the rendered text; TlayField also checks for it to avoid doubling
     * breaks.
     */
    public static final String LB = "\n";

    /**
     * Always "1": there is no setter.
     */
    private String version = "1";
    private String type;

    private Map<String, Integer> bahnCards;
    private TicketType ticketType;
    private String priceCategory;
    private String productType;
    private String personCount;
    private String ticketClass;
    private Trip trip;
    private EFS[] efs;
    private TlayField[] tlayFields;
    /**
     * Stored and returned by its getter but not included in toString.
     */
    private String tlayStandard;
    private VDV[] vdvTickets;


    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        // A null type shows as "Ticket (-)" in the header and then falls through to the
        // not-recognised message.
        out.append("Ticket (" + (type != null ? type : "-") + ")" + LB);

        if ("UIC".equals(type))
            out.append(uicString());

        else if ("VDV".equals(type)) {
            StringBuffer outVdv = new StringBuffer();
            // For VDV, vdvTickets must be non-null. Headings appear only when there are several
            // tickets: two tickets give "--- Ticket 1 ---" and "--- Ticket 2 ---", each on its own
            // line, while a single ticket gets no heading.
            for (int i = 0; i < vdvTickets.length; i++) {
                if (vdvTickets.length > 1)
                    outVdv.append(LB + "--- Ticket " + (i + 1) + " ---" + LB);
                outVdv.append(vdvTickets[i]);
            }

            out.append(outVdv);
        } else
            out.append("Ticket wurde nicht erkannt.");

        return out.toString();
    }

    /**
     * efs and tlayFields must be non-null for a UIC ticket, since both are iterated directly. The
     * scalar fields pass through sanitize, so null values print as "-".
     */
    private String uicString() {
        StringBuffer outEFS = new StringBuffer();
        for (EFS efs : this.efs)
            outEFS.append(efs);

        StringBuffer outTlay = new StringBuffer();
        for (TlayField tlayField : tlayFields)
            outTlay.append(tlayField);

        StringBuilder out = new StringBuilder();
        out.append("Fahrschein:" + LB);
        out.append(sanitize(ticketType) + LB);
        out.append("Preis-Kategorie: " + sanitize(priceCategory) + LB + LB);
        out.append("Produktart: " + sanitize(productType) + LB);
        out.append("Personenzahl: " + sanitize(personCount) + LB);
        out.append("Klasse: " + sanitize(ticketClass) + LB);
        // A non-null map prints in Map's "{name=count}" form.
        out.append("Anzahl Bahncards: " + (bahnCards != null ? bahnCards : "-") + LB + LB);
        out.append("Trip:" + LB + sanitize(trip) + LB);
        out.append("Einzelfahrscheine [EFS]:" + LB + outEFS + LB);
        out.append("Sonstiges [TLAY]:" + LB + outTlay);
        return out.toString();
    }

    /**
     * Maps null to "-" and otherwise uses the object's own toString.
     */
    private static String sanitize(Object o) {
        if (o == null)
            return "-";
        else
            return o.toString();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTicketClass(String ticketClass) {
        this.ticketClass = ticketClass;
    }

    public void setBahnCards(Map<String, Integer> bahnCards) {
        this.bahnCards = bahnCards;
    }

    public void setEfs(EFS[] efs) {
        this.efs = efs;
    }

    public void setTlayFields(TlayField[] tlayFields) {
        this.tlayFields = tlayFields;
    }

    public void setTlayStandard(String tlayStandard) {
        this.tlayStandard = tlayStandard;
    }

    public void setVdvTickets(VDV[] vdvTickets) {
        this.vdvTickets = vdvTickets;
    }

    public void setPriceCategory(String priceCategory) {
        this.priceCategory = priceCategory;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public String getProductType() {
        return productType;
    }

    public String getPersonCount() {
        return personCount;
    }

    public String getTicketClass() {
        return ticketClass;
    }

    public Map<String, Integer> getBahnCards() {
        return bahnCards;
    }

    public Trip getTrip() {
        return trip;
    }

    public String getPriceCategory() {
        return priceCategory;
    }

    public EFS[] getEfs() {
        return efs;
    }

    public TlayField[] getTlayFields() {
        return tlayFields;
    }

    public String getTlayStandard() {
        return tlayStandard;
    }

    public VDV[] getVdvTickets() {
        return vdvTickets;
    }

    /**
     * One EFS entry, printed as a single "- key=value" line; null fields print as "null".
     */
    public static class EFS {
        public String Product;
        public String PVOrgID;
        public String KVPOrgID;
        public String FlaechenID;
        public String GueltigAb;
        public String GueltigBis;
        public String Preis;

        @Override
        public String toString() {
            return "- Product=" + Product + ", PVOrgID=" + PVOrgID + ", KVPOrgID=" + KVPOrgID + ", FlaechenID=" + FlaechenID + ", GueltigAb=" + GueltigAb + ", GueltigBis=" + GueltigBis + ", Preis=" + Preis + LB;
        }
    }

    /**
     * Position, size and formatting are stored but only text is rendered. A line break is added
     * unless text already ends with one, so each field takes exactly one line. text must be
     * non-null.
     */
    public static class TlayField {
        public int line;
        public int column;
        public int width;
        public int height;
        public int formatting;
        public String text;

        @Override
        public String toString() {
            return text.endsWith(LB) ? text : text + LB;
        }
    }

    public static class TicketType {
        public String id;
        public String name;

        @Override
        public String toString() {
            // Only the name is shown; id is not part of the text.
            return name;
        }
    }

    /**
     * type defaults to "" and is shown as "-" while empty; it must not be set to null, because
     * equals is called on it. Null stations print as "null".
     */
    public static class Trip {
        public Station from;
        public Station to;
        public Station backFrom;
        public Station backTo;
        public String via;
        public String type = "";
        public String typeId = "";

        @Override
        public String toString() {
            return "von: " + from + LB + "nach: " + to + LB + "zurueck von: " + backFrom + LB + "zurueck nach: " + backTo + LB + "VIA: " + via + LB + "Typ: " + (type.equals("") ? "-" : type) + LB;
        }
    }

    public static class Station {
        public String id;

        // Stationsname
        public String name = "";

        /**
         * An id of 0 becomes an empty string and a null name becomes an empty string. For example,
         * from(12, "X") prints "12 / X", while from(0, "X") prints "X".
         */
        public static Station from(int id, String name) {
            Station station = new Station();
            station.id = id != 0 ? String.valueOf(id) : "";
            station.name = name != null ? name : "";
            return station;
        }

        @Override
        public String toString() {
            // The " / " separator appears only when both parts are non-empty. A Station built
            // directly keeps id null, which prints as "null".
            String separator = !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) ? " / " : "";
            return id + separator + name;
        }
    }

    /**
     * One VDV sub-ticket, filled through setters and rendered as a labelled German block.
     */
    public static class VDV {
        private String ticketNummer;
        private String orgIdKVP;
        private String orgIdPV;
        private String produktId;
        private String gueltigAb;
        private String gueltigBis;

        private String preis;
        private String efmPreisStufe;

        private String typDefinition;
        private String[] flaechenIds;
        private String raumNummer;
        private String flaechePvOrgId;

        public VDV() {

        }

        public void setTicketNummer(String ticketNummer) {
            this.ticketNummer = ticketNummer;
        }

        public void setOrgIdKVP(String orgIdKVP) {
            this.orgIdKVP = orgIdKVP;
        }

        public void setOrgIdPV(String orgIdPV) {
            this.orgIdPV = orgIdPV;
        }

        public void setProduktId(String produktId) {
            this.produktId = produktId;
        }

        public void setGueltigAb(String gueltigAb) {
            this.gueltigAb = gueltigAb;
        }

        public void setGueltigBis(String gueltigBis) {
            this.gueltigBis = gueltigBis;
        }

        public void setPreis(String preis) {
            this.preis = preis;
        }

        public void setEfmPreisStufe(String efmPreisStufe) {
            this.efmPreisStufe = efmPreisStufe;
        }

        public void setFlaechenIds(String[] flaechenIds) {
            this.flaechenIds = flaechenIds;
        }

        public void setTypDefinition(String typDefinition) {
            this.typDefinition = typDefinition;
        }

        public void setRaumNummer(String raumNummer) {
            this.raumNummer = raumNummer;
        }

        public void setFlaechePvOrgId(String flaechePvOrgId) {
            this.flaechePvOrgId = flaechePvOrgId;
        }

        @Override
        public String toString() {
            // A price or price level of "0" is shown as "-". flaechenIds must be non-null, because
            // TextUtils.join iterates over it.
            return "Produkt-ID: " + produktId + LB +
                    "Organisation (PV): " + orgIdPV + LB +
                    "Ticketnummer (Berechtigung): " + ticketNummer + LB +
                    "Organisation (KVP): " + orgIdKVP + LB + LB +
                    "Gültig" + LB +
                    "von: " + gueltigAb + LB +
                    "bis: " + gueltigBis + LB + LB +
                    "Preis" + LB +
                    "Betrag: " + ("0".equals(preis) ? "-" : preis) + LB +
                    "Stufe: " + ("0".equals(efmPreisStufe) ? "-" : efmPreisStufe) + LB + LB +
                    "Typ-Definition: " + this.typDefinition + LB +
                    "Flächen-IDs: " + TextUtils.join(", ", flaechenIds) + LB +
                    "Raumnummer: " + this.raumNummer + LB +
                    "Organisation (PV Fläche): " + this.flaechePvOrgId + LB;
        }

        public String getTicketNummer() {
            return ticketNummer;
        }

        public String getOrgIdPV() {
            return orgIdPV;
        }

        public String getProduktId() {
            return produktId;
        }

        public String getOrgIdKVP() {
            return orgIdKVP;
        }

        public String getGueltigAb() {
            return gueltigAb;
        }

        public String getGueltigBis() {
            return gueltigBis;
        }

        public String getPreis() {
            return preis;
        }

        public String getEfmPreisStufe() {
            return efmPreisStufe;
        }

        public String getTypDefinition() {
            return typDefinition;
        }

        public String[] getFlaechenIds() {
            return flaechenIds;
        }

        public String getRaumNummer() {
            return raumNummer;
        }

        public String getFlaechePvOrgId() {
            return flaechePvOrgId;
        }
    }

}
