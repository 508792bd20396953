/*
 * Maps the kinds of answer input a questionnaire element can use between integer codes and
 * lower-case string names. matchType(String) turns a name into its code through a chain of exact
 * comparisons, and matchType(int) turns a code back into its name through a switch; for every
 * constant except UNASSIGNED, the two methods are inverses. CHOICEARRAY is filled at class load by
 * passing the constants through matchType(int), so its entries are exactly the names the switch
 * produces. The class comment's demand for unique constants is enforced for every constant that
 * has a case, because Java rejects duplicate case labels at compile time.
 */
package de.dalvorio.mQuest.mese.types;

/**
 * defines all valid types of choices to support
 * <i>IMPORTANT notice:</i> constants have to be unique!
 *
 */
public class ChoiceType {

    /**
     * Returned by matchType(String) for any name it does not know and for null; matchType(int) has
     * no case for this value and returns null for it.
     */
    public static final int	UNASSIGNED			=	-1;


    /**
     * The codes 1 to 35 are each used exactly once but are declared out of numeric order, so the
     * next free value is 36.
     */
    public static final int RADIOGROUP            = 1;
    public static final int COMBOBOX              = 2;
    public static final int CHECKBOX              = 3;
    public static final int LIST                  = 4;
    public static final int HORIZONTALLIST        = 5;
    public static final int YYYY                  = 7;
    public static final int MM_YYYY               = 8;
    public static final int DD_MM_YYYY            = 9;
    public static final int DATE                  = 25;
    public static final int LOCATION			  = 21;

    public static final int AUDIO                 = 12;
    public static final int PICTURE               = 13;
    public static final int VIDEO                 = 14;
    public static final int MARKING_PICTURE		  = 33;
    public static final int MULTIPICTURE			= 30;

    public static final int WEB				= 34;
    public static final int TIME			=	26;

    public static final int DND_1D				=	31;
    public static final int DND_2D				=	32;
    public static final int SCALE	= 19;
    public static final int NUMBER               = 20;
    public static final int TEXT	= 27;
    public static final int DAY_DURATION          = 10;
    public static final int FLIGHTNUMBER          = 11;
    /**
     * ENTRANCE and EXIT are named "trafficentrance" and "trafficexit" in string form rather than
     * after their constants, and both matchType methods use those spellings.
     */
    public static final int ENTRANCE              = 15;
    public static final int EXIT                  = 16;
    public static final int EUROCENT              = 17;
    public static final int NOTE                  = 18;
    public static final int RANK_MODEL            = 22;
    public static final int RANK_MODEL_TYPE       = 23;
    public static final int RANK_STANDARD         = 24;
    /**
     * IMAP is handled by both matchType methods but is not placed in CHOICEARRAY, so code that
     * lists the types from that array gets no "imap" entry.
     */
    public static final int IMAP                  = 6;

    public static final int DYNAMIC_SINGLE_CHOICE = 35;

    public static final int FILE_CHOOSER			= 29;
    public static final int OPTICAL_CODE			= 28;


    /**
     * Entries follow ascending code value from 1 to 35, with 6 (IMAP) skipped, so index i holds
     * the name for code i+1 when i is below 5 and for code i+2 from index 5 on; for example, index
     * 5 is "yyyy" (7) and index 33 is "dynamic_single_choice" (35).
     */
    public static final String[] CHOICEARRAY = {
            matchType(RADIOGROUP),
            matchType(COMBOBOX),
            matchType(CHECKBOX),
            matchType(LIST),
            matchType(HORIZONTALLIST),
            matchType(YYYY),
            matchType(MM_YYYY),
            matchType(DD_MM_YYYY),
            matchType(DAY_DURATION),
            matchType(FLIGHTNUMBER),
            matchType(AUDIO),
            matchType(PICTURE),
            matchType(VIDEO),
            matchType(ENTRANCE),
            matchType(EXIT),
            matchType(EUROCENT),
            matchType(NOTE),
            matchType(SCALE),
            matchType(NUMBER),
            matchType(LOCATION),
            matchType(RANK_MODEL),
            matchType(RANK_MODEL_TYPE),
            matchType(RANK_STANDARD),
            matchType(DATE),
            matchType(TIME),
            matchType(TEXT),
            matchType(OPTICAL_CODE),
            matchType(FILE_CHOOSER),
            matchType(MULTIPICTURE),
            matchType(DND_1D),
            matchType(DND_2D),
            matchType(MARKING_PICTURE),
            matchType(WEB),
            matchType(DYNAMIC_SINGLE_CHOICE ),
    };

    /**
     * Uses String.equals, so matching is exact and case-sensitive: "Radiogroup" or " radiogroup"
     * yields UNASSIGNED, not RADIOGROUP. Because every tested name differs, the order of the tests
     * does not change the result.
     */
    public static int matchType(String choiceType){
        // A null name returns -1, the same value as UNASSIGNED, instead of reaching equals and
        // throwing a NullPointerException.
        if (choiceType == null) {
            return -1;
        }

        if(choiceType.equals("radiogroup"))                    return RADIOGROUP;
        if(choiceType.equals("combobox"))                      return COMBOBOX;
        if(choiceType.equals("checkbox"))                      return CHECKBOX;
        if(choiceType.equals("list"))                          return LIST;
        if(choiceType.equals("horizontallist"))                return HORIZONTALLIST;
        if(choiceType.equals("imap"))                          return IMAP;
        if(choiceType.equals("yyyy"))                          return YYYY;
        if(choiceType.equals("mm_yyyy"))                       return MM_YYYY;
        if(choiceType.equals("dd_mm_yyyy"))                    return DD_MM_YYYY;
        if(choiceType.equals("day_duration"))                  return DAY_DURATION;
        if(choiceType.equals("flightnumber"))                  return FLIGHTNUMBER;
        if(choiceType.equals("audio"))                         return AUDIO;
        if(choiceType.equals("video"))                         return VIDEO;
        if(choiceType.equals("picture"))                       return PICTURE;
        if(choiceType.equals("trafficentrance"))               return ENTRANCE;
        if(choiceType.equals("trafficexit"))                   return EXIT;
        if(choiceType.equals("eurocent"))                      return EUROCENT;
        if(choiceType.equals("note"))                          return NOTE;
        if(choiceType.equals("scale"))                         return SCALE;
        if(choiceType.equals("number"))                        return NUMBER;
        if(choiceType.equals("location"))                      return LOCATION;
        if(choiceType.equals("rank_model"))                    return RANK_MODEL;
        if(choiceType.equals("rank_modeltype"))                return RANK_MODEL_TYPE;
        if(choiceType.equals("rank_standard"))                 return RANK_STANDARD;
        if(choiceType.equals("date"))                          return DATE;
        if(choiceType.equals("time"))                          return TIME;
        if(choiceType.equals("text"))                          return TEXT;
        if(choiceType.equals("opticalcode"))                   return OPTICAL_CODE;
        if(choiceType.equals("filechooser"))                   return FILE_CHOOSER;
        if(choiceType.equals("multipicture"))                  return MULTIPICTURE;
        if(choiceType.equals("dnd_1d"))                        return DND_1D;
        if(choiceType.equals("dnd_2d"))                        return DND_2D;
        if(choiceType.equals("markingpicture"))                return MARKING_PICTURE;
        if(choiceType.equals("web"))                           return WEB;
        if(choiceType.equals("dynamic_single_choice"))         return DYNAMIC_SINGLE_CHOICE;

        // if no choice matches:
        return UNASSIGNED;
    }

    /**
     * Returns the name for a known code, and null for UNASSIGNED or any value without a case, such
     * as 0 or 36, so callers must check the result for null before using it.
     */
    public static String matchType(int choiceType){
        switch(choiceType){
            case RADIOGROUP :		return "radiogroup";
            case COMBOBOX :			return "combobox";
            case CHECKBOX :			return "checkbox";
            case LIST :				return "list";
            case HORIZONTALLIST :	return "horizontallist";
            case IMAP :				return "imap";
            case YYYY:				return "yyyy";
            case DD_MM_YYYY :		return "dd_mm_yyyy";
            case MM_YYYY :			return "mm_yyyy";
            case DAY_DURATION :		return "day_duration";
            case FLIGHTNUMBER :		return "flightnumber";
            case AUDIO :			return "audio";
            case VIDEO :			return "video";
            case PICTURE :			return "picture";
            case ENTRANCE :			return "trafficentrance";
            case EXIT :				return "trafficexit";
            case EUROCENT :			return "eurocent";
            case NOTE :				return "note";
            case SCALE :			return "scale";
            case NUMBER :           return "number";
            case LOCATION :			return "location";
            case RANK_MODEL :		return "rank_model";
            case RANK_MODEL_TYPE :  return "rank_modeltype";
            case RANK_STANDARD :    return "rank_standard";
            case DATE :             return "date";
            case TIME :				return "time";
            case TEXT :				return "text";
            case OPTICAL_CODE :		return "opticalcode";
            case FILE_CHOOSER :		return "filechooser";
            case MULTIPICTURE :		return "multipicture";
            case DND_1D :			return "dnd_1d";
            case DND_2D :			return "dnd_2d";
            case MARKING_PICTURE :	return "markingpicture";
            case WEB :				return "web";
        // A new choice code needs both a case here and a test in matchType(String); without the
        // case, the two directions stop being inverses, and listing the code in CHOICEARRAY would
        // put null into the array.
        case DYNAMIC_SINGLE_CHOICE : return "dynamic_single_choice";

        }
        return null;
    }
}
