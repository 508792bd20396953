/*
 * Data model for audit output built from loosely typed maps: nested static classes hold topics,
 * notes, deviations, tickets, findings and per-element results as public fields. The from
 * factories read each field through get and getList, which fall back to a default instead of
 * throwing when a key is missing or holds the wrong type, then pick a translation from
 * multilingual maps with localizeText and format millisecond timestamps as short dates.
 * ElementResult.from builds its FindingOutput list, and Ticket and FindingOutput each build a
 * TicketMeasure from a nested map.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * These fields have no defaults and nothing in this class assigns them, so they stay null until a
 * caller sets them.
 */
public class AuditContext {

    public Topic topic;
    public List<Contract> basedata;
    public List<Note> notes;
    public List<Deviation> deviations;
    public Criterion criterion;
    public List<Ticket> tickets;
    public List<FindingOutput> findings;
    public List<ElementResult> elementResults;
    public List<ScopedScore> scoped_scores;


    /**
     * Returns dflt when the key is absent, maps to null, or holds a value that is not an instance
     * of type; an Integer stored under a key read as Double is not an instance, so for example 3
     * read with default -1.0 yields -1.0.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Map strHash, Class<T> type, String key, T dflt) {
        Object val = strHash.get(key);
        if (val == null) return dflt;
        if (!type.isInstance(val)) return dflt;
        return (T) val;
    }

    /**
     * A single value of the requested type is wrapped into a singleton list.
     * If the value is neither of that type nor a list, an empty list is returned
     * instead of failing later with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map strHash, Class<T> type, String key) {
        Object val = strHash.get(key);
        // The instance check comes first, so a lone value of the type is wrapped; a List is
        // returned without checking its elements against type, and a missing key gives an empty
        // list.
        if(type.isInstance(val)) return Collections.singletonList((T)val);
        return val instanceof List? (List<T>) val : Collections.<T>emptyList();
    }

    public static class Topic{
        public List<Contract> basedata;
    }

    public static class Note {
        public Integer index;
        public String notes;
        public String topicName;
        public String criterionId;
        public String criterionName;
    }

    public static class Deviation {
        public Integer index;
        public Integer deviationId;
        public String description;
        public String topicName;
        public String criterionId;
        public String criterionName;
        public String notes;
        public String affectedBaseData;
        public String responsible;
        public String implementationDueDate;
        public String actionDescription;
    }

    public static class Criterion {
        public List<Adaption> hint;
        public List<Adaption> help;

        public static class Adaption {
            public String text;
            public String condition;
        }
    }

    public static class Ticket {
        public String label;
        public String ticketId;
        public String status;
        public String localizedStatus;
        public String affectedBaseDataNames;
        public String reasons;
        public TicketMeasure measure;

        /**
         * Every string field defaults to the empty string, unlike TicketMeasure where missing
         * fields stay null; a missing or non-map measure still yields a TicketMeasure with all
         * fields null.
         */
        public static Ticket from(Map<String, Object> src, String lang) {
            Ticket r = new Ticket();

            r.label = AuditContext.get(src, String.class, "label", "");
            r.ticketId = AuditContext.get(src, String.class, "ticketId", "");
            r.status = AuditContext.get(src, String.class, "status", "");
            r.localizedStatus = AuditContext.get(src, String.class, "localizedStatus", "");
            r.affectedBaseDataNames = AuditContext.get(src, String.class, "affectedBaseDataNames", "");
            r.reasons = AuditContext.get(src, String.class, "reasons", "");
            r.measure = TicketMeasure.from(AuditContext.get(src, Map.class, "measure", Collections.EMPTY_MAP), lang);

            return r;
        }
    }

    public static class TicketMeasure {
        public String description;
        public String comment;
        public String issueDescription;
        public String immediateActionDescription;
        public String causeAnalysis;
        public String proofOfEffectiveness;
        public String effectiveSince;
        public String executionDueDate;
        public String executionDescription;
        public String executionDate;

        /**
         * Text fields default to null; the three date fields are read as Numbers of epoch
         * milliseconds and formatted for lang, so a missing or non-numeric value gives null.
         */
        public static TicketMeasure from(Map<String, Object> src, String lang) {
            TicketMeasure m = new TicketMeasure();
            m.description = get(src, String.class,"description", null);
            m.comment = get(src, String.class,"comment", null);
            m.issueDescription = get(src, String.class,"issueDescription", null);
            m.immediateActionDescription = get(src, String.class,"immediateActionDescription", null);
            m.causeAnalysis = get(src, String.class,"causeAnalysis", null);
            m.proofOfEffectiveness = get(src, String.class,"proofOfEffectiveness", null);

            // Captures src and lang so each timestamp field is read and formatted the same way.
            Function<String, String> getTimestamp = (fieldName) ->
                    formatTimestamp(get(src, Number.class, fieldName, null), lang);

            m.effectiveSince = getTimestamp.apply("effectiveSince");
            m.executionDueDate = getTimestamp.apply("executionDueDate");
            m.executionDescription = get(src, String.class,"executionDescription", null);
            m.executionDate = getTimestamp.apply("executionDate");
            return m;
        }
    }

    public static class FindingOutput {
        public double assessment;
        public String assessmentColor;
        public String notes;
        public Boolean createTicket;
        public String scope;
        public String assessmentText;
        public String assessmentDescription;
        public String descriptions;
        public String affectedBaseData;
        public String affectedBaseDataNames;
        public TicketMeasure measure;
        public String chapterTitle;
        public String elementTitle;

        public static FindingOutput from(Map<String, Object> src, String lang, String defaultLang)
        {
            FindingOutput f = new FindingOutput();
            // Yields -1.0 when the value is missing or not a Double.
            f.assessment = AuditContext.get(src, Double.class, "assessment", -1.0);
            f.assessmentColor = AuditContext.get(src, String.class, "assessmentColor", "");

            List<String> notes = AuditContext.getList(src, String.class, "notes");
            // notes stays null when the list is empty or missing, rather than becoming an empty
            // string.
            if(!notes.isEmpty()) f.notes = StringUtil.join(notes, ", ");

            f.createTicket = AuditContext.get(src, Boolean.class, "createTicket", false);
            f.scope = AuditContext.get(src, String.class, "scope", "");
            f.assessmentText = AuditContext.localizeText(AuditContext.get(src, Map.class, "assessmentText", Collections.emptyMap()), lang, defaultLang);
            f.assessmentDescription = AuditContext.localizeText(AuditContext.get(src, Map.class, "assessmentDescription", Collections.emptyMap()), lang, defaultLang);

            List<String> descriptions = AuditContext.getList(src, String.class, "descriptions");
            if(!descriptions.isEmpty()) f.descriptions = StringUtil.join(descriptions, ", ");

            // Unlike notes and descriptions, a lone string here is not wrapped: get with
            // List.class falls back to an empty list, and the result is always passed to join.
            List<String> affBaseData = AuditContext.get(src, List.class, "affectedBaseData", Collections.emptyList());
            f.affectedBaseData = StringUtil.join(affBaseData, ", ");

            List<String> affBaseDataNames = AuditContext.get(src, List.class, "affectedBaseDataNames", Collections.emptyList());
            f.affectedBaseDataNames = StringUtil.join(affBaseDataNames, ", ");

            f.measure = TicketMeasure.from(AuditContext.get(src, Map.class, "measure", Collections.emptyMap()), lang);
            f.chapterTitle = AuditContext.get(src, String.class, "chapterTitle","");
            f.elementTitle = AuditContext.localizeText(AuditContext.get(src, Map.class, "elementTitle", Collections.emptyMap()), lang, defaultLang);

            return f;
        }

    }

    public static class ElementResult {
        public String elementId;
        public String blockId;
        public String chapterTitle;
        public double assessment;
        public String assessmentText;
        public String assessmentDescription;
        public String assessmentColor;
        public String assessmentIcon;
        public String notes;
        public List<FindingOutput> findings;
        public double weight;
        public String labels;
        public String elementTitle;


        /**
         * Numeric fields default to -1.0, colour, icon and chapter title to null, ids to the empty
         * string, and localized texts to the empty string when their map is empty or missing.
         */
        public static ElementResult from(Map<String, Object> src, String lang, String defaultLang) {
            ElementResult r = new ElementResult();
            r.blockId = get(src, String.class, "blockId", "");
            r.elementId = get(src, String.class, "elementId", "");
            r.assessment = get(src, Double.class, "assessment", -1.0);
            r.assessmentText = AuditContext.localizeText(AuditContext.get(src, Map.class, "assessmentText", Collections.emptyMap()), lang, defaultLang);
            r.assessmentDescription = AuditContext.localizeText(AuditContext.get(src, Map.class, "assessmentDescription", Collections.emptyMap()), lang, defaultLang);
            r.assessmentColor = AuditContext.get(src, String.class, "assessmentColor", null);
            r.assessmentIcon = AuditContext.get(src, String.class, "assessmentIcon", null);

            List<String> notes = getList(src, String.class, "notes");
            if(!notes.isEmpty()) r.notes = StringUtil.join(notes, ", ");

            r.weight = get(src, Double.class, "weight", -1.0);
            r.labels = StringUtil.join(get(src, List.class, "labels", Collections.emptyList()), ", ");
            r.elementTitle = AuditContext.localizeText(AuditContext.get(src, Map.class, "elementTitle", Collections.emptyMap()), lang, defaultLang);
            r.chapterTitle = get(src, String.class, "chapterTitle",null);

            // Each list entry is treated as a map and converted with FindingOutput.from in list
            // order.
            List<Map<String, Object>> findings = get(src, List.class, "findings", Collections.emptyList());
            List<FindingOutput> findingsOutput = new ArrayList<>();
            for (Map<String, Object> finding : findings) {
                findingsOutput.add(FindingOutput.from(finding, lang, defaultLang));
            }
            r.findings = findingsOutput;
            return r;
        }

    }

    public static class DeviationHolder{
        public List<Deviation> deviations;
        public List<Note> notes;

        public DeviationHolder(List<Deviation> deviations, List<Note> notes) {
            this.deviations = deviations;
            this.notes = notes;
        }
    }

    /**
     * Returns null for a missing timestamp; otherwise formats epoch milliseconds as a short date
     * with lang as the locale. Calendar.getInstance uses the default time zone, so the same
     * timestamp can format to a different day on devices in other zones.
     */
    private static String formatTimestamp(Number timestamp, String lang) {
        if(timestamp == null) return null;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(timestamp.longValue());
        return DateFormat.getDateInstance(DateFormat.SHORT, new Locale(lang)).format(from.getTime());
    }

    /**
     * Falls back in order: lang, defaultLang, "en", then the first value the map's iteration
     * yields, and "" for an empty map; e.g. {de: Ja, en: Yes} with lang fr and defaultLang de
     * gives Ja, and with defaultLang it gives Yes.
     */
    private static String localizeText(Map<String, String> i18nText, String lang, String defaultLang) {
        String ret = "";
        // Testing containsKey rather than the value means a key mapped to null returns null
        // instead of falling through to the next language.
        if(i18nText.containsKey(lang)) ret = i18nText.get(lang);
        else if(i18nText.containsKey(defaultLang)) ret = i18nText.get(defaultLang);
        else if(i18nText.containsKey("en")) ret = i18nText.get("en");
        else if(!i18nText.isEmpty()) ret = new ArrayList<>(i18nText.values()).get(0);
        return ret;
    }

}
