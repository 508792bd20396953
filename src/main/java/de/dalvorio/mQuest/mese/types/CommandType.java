/*
 * Maps the navigation and control commands of a running questionnaire between integer codes and
 * string names, and collects names into preset lists. matchType(String) resolves a name by exact
 * comparison and matchType(int) returns a name through a switch; the three arrays are built at
 * class load by passing constants through matchType(int). Several codes, among them
 * NAVIGATION_MENU, DELETE_DYNAMIC_ITERATION, SURVEY_DATA_REQUEST and those from 33 to 37 and 41 to
 * 46, have no name in either direction and exist only as integers. getCommandOrientation and
 * hiddenElementCompatibility sort a code into forward (1) or backward (2) with the same test.
 */
package de.dalvorio.mQuest.mese.types;

/**
 * defines all valid types of commands to support
 *
 */
public class CommandType {

    public static final int UNASSIGNED = -1;
    /**
     * Codes 1 to 37, 41 to 46, 101, 102 and 170 are each used exactly once; 38 to 40 and the
     * values between 46 and 101 are unused.
     */
    public static final int NEXT = 1;
    public static final int PREVIOUS = 2;
    /**
     * EXITQNING (14) is named "exit" in both matchType methods but is not in any of the three
     * arrays below.
     */
    public static final int EXITQNING = 14;
    public static final int PAUSE = 4;
    public static final int HELP = 5;
    public static final int HINT = 6;
    public static final int BEGIN = 7;
    public static final int END = 8;
    public static final int GOTO = 9;
    public static final int PUTBACK = 10;
    public static final int AGAIN = 11;
    public static final int ADDCOMMENT = 12;
    public static final int SHOWPROJECTDATA = 13;
    public static final int SWITCHLANGUAGE = 15;
    public static final int START_QNING = 16;
    public static final int START_PAUSED_QNING = 17;
    public static final int PAUSE_CHAPTER = 18;
    public static final int SELECT_CHAPTER_OVERVIEW_DEST = 19;
    public static final int QUICK_TEST = 20;
    public static final int EDIT = 21;
    public static final int ADD_DYNAMIC_LOOP = 22;
    public static final int SELECT_DYNAMIC_CHAPTER_ITERATION = 23;
    public static final int SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION = 24;
    public static final int CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR = 25;
    /*
	 * will switch to a companion survey of this master survey
	 * will jump back to master After finishing this companion
	 */
    public static final int SWITCH_TO_COMPANION_SURVEY = 26;

    /*
	 * will switch directly to another master survey (currently in new stack)
	 * will not remember current survey to come back ONLY valid in Master Stack Semantics
	 */
    public static final int SWITCH_TO_MASTER_SURVEY = 27;
    public static final int SURVEY_NOTES = 28;
    /**
     * once a dynamic block has been iterated over, it may be removed again
     * this is done by deleting the current iteration
     */
    public static final int DELETE_DYNAMIC_ITERATION = 29;

    public static final int CANCEL_CHAPTER = 30;
    public static final int RETURN_TO_CHAPTER_OVERVIEW = 31;

    public static final int NAVIGATION_MENU = 32;
    public static final int NEXT_ON_INSPECT = 33;
    public static final int BACK_ON_INSPECT = 34;
    public static final int INTO_ON_INSPECT	= 35;
    public static final int LEAVE_ON_INSPECT = 36;
    public static final int LEAVE_ITERATION_ON_INSPECT = 37;

    /**
     * Both matchType methods use this constant for AUTO_FILL (101), so changing the string changes
     * the accepted name and the produced name together.
     */
    public static final String TYPE_AUTO_FILL = "auto-fill";
    public static final int AUTO_FILL = 101;
    public static final int SURVEY_DATA_REQUEST = 102;

    public static final int END_INSPECTION				=		41;
    public static final int ENTER_ADAPTION				=		42;
    public static final int BACK_AND_CANCEL_CHAPTER 	= 43;

    public static final int INSPECT_CHAPTER = 44;
    public static final int INSPECT_ITERATION = 45;
    public static final int INSPECT_PRESET = 46;

    /**
     * RESTART_CONT_QNING (3) is named "cancel" rather than after its constant, while RESTART_QNING
     * (170) is named "restartqning"; they are separate codes.
     */
    public static final int RESTART_CONT_QNING = 3;
    public static final int RESTART_QNING = 170;

    /**
     * Contains every command name except "exit", the two survey-switch names and "survey-notes".
     * Each listed constant has a case in matchType(int), so no entry is null.
     */
    public final static String[] COMMANDARRAY = {
            matchType(NEXT),
            matchType(PREVIOUS),
            matchType(RESTART_CONT_QNING),
            matchType(PAUSE),
            matchType(HELP),
            matchType(HINT),
            matchType(BEGIN),
            matchType(END),
            matchType(GOTO),
            matchType(PUTBACK),
            matchType(AGAIN),
            matchType(ADDCOMMENT),
            matchType(SHOWPROJECTDATA),
            matchType(SWITCHLANGUAGE),
            matchType(START_QNING),
            matchType(START_PAUSED_QNING),
            matchType(RESTART_QNING),
            matchType(PAUSE_CHAPTER),
            matchType(SELECT_CHAPTER_OVERVIEW_DEST),
            matchType(QUICK_TEST),
            matchType(EDIT),
            matchType(ADD_DYNAMIC_LOOP),
            matchType(SELECT_DYNAMIC_CHAPTER_ITERATION),
            matchType(SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION),
            matchType(CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR),
            matchType(CANCEL_CHAPTER),
            matchType(RETURN_TO_CHAPTER_OVERVIEW),
            matchType(AUTO_FILL),
    };

    /**
     * A subset of COMMANDARRAY in a different order: "showprojectdata" comes before "begin", and
     * "goto" comes after "again".
     */
    public final static String[] DEFAULT_COMMANDS = {
            matchType(NEXT),
            matchType(PREVIOUS),
            matchType(RESTART_CONT_QNING),
            matchType(PAUSE),
            matchType(HELP),
            matchType(HINT),
            matchType(SHOWPROJECTDATA),
            matchType(BEGIN),
            matchType(END),
            matchType(PUTBACK),
            matchType(AGAIN),
            matchType(GOTO),
            matchType(ADDCOMMENT)
    };

    /**
     * Every name here also appears in DEFAULT_COMMANDS; removing these six from the default set
     * leaves next, previous, cancel, pause, help, hint and showprojectdata.
     */
    public final static String[] DISABLED_QNNAIRE_COMMANDS = {
            matchType(BEGIN),
            matchType(END),
            matchType(PUTBACK),
            matchType(AGAIN),
            matchType(GOTO),
            matchType(ADDCOMMENT)
    };

    /**
     * commandType must not be null, because this method has no null check, unlike
     * ChoiceType.matchType(String), and the first equals call would throw a NullPointerException.
     * Matching is exact and case-sensitive; for example, "cancel" gives RESTART_CONT_QNING (3) and
     * "showchapteroverview" gives PAUSE_CHAPTER (18).
     */
    public static int matchType(String commandType){
        if(commandType.equals("next")) return NEXT;
        if(commandType.equals("previous")) return PREVIOUS;
        if(commandType.equals("cancel")) return RESTART_CONT_QNING;
        if(commandType.equals("exit")) return EXITQNING;
        if(commandType.equals("pause")) return PAUSE;
        if(commandType.equals("help")) return HELP;
        if(commandType.equals("hint")) return HINT;
        if(commandType.equals("begin")) return BEGIN;
        if(commandType.equals("end")) return END;
        if(commandType.equals("goto")) return GOTO;
        if(commandType.equals("putback")) return PUTBACK;
        if(commandType.equals("again")) return AGAIN;
        if(commandType.equals("addcomment")) return ADDCOMMENT;
        if(commandType.equals("showprojectdata")) return SHOWPROJECTDATA;
        if(commandType.equals("switchlanguage")) return SWITCHLANGUAGE;
        if(commandType.equals("startqning")) return START_QNING;
        if(commandType.equals("startpausedqning")) return START_PAUSED_QNING;
        if(commandType.equals("restartqning")) return RESTART_QNING;
        if(commandType.equals("showchapteroverview")) return PAUSE_CHAPTER;
        if(commandType.equals("selectchapteroverviewdest")) return SELECT_CHAPTER_OVERVIEW_DEST;
        if(commandType.equals("quicktest")) return QUICK_TEST;
        if(commandType.equals("edit")) return EDIT;
        if(commandType.equals("adddynamicloop")) return ADD_DYNAMIC_LOOP;
        if(commandType.equals("selectdynamicchapteriteration")) return SELECT_DYNAMIC_CHAPTER_ITERATION;
        if(commandType.equals("selectdynamicchapteriterationaftervalidation")) return SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION;
        if(commandType.equals("changestopcountfocusbehaviour")) return CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR;

        // The names from here on are hyphenated while those above are run together, so a new name
        // must be spelled identically in both matchType methods.
        if(commandType.equals("switch-to-companion-survey")) return SWITCH_TO_COMPANION_SURVEY;
        if(commandType.equals("switch-to-master-survey")) return SWITCH_TO_MASTER_SURVEY;

        if(commandType.equals("survey-notes")) return SURVEY_NOTES;
        if(commandType.equals("cancel-chapter")) return CANCEL_CHAPTER;
        if(commandType.equals("return-to-chapter-overview")) return RETURN_TO_CHAPTER_OVERVIEW;

        if (commandType.equals(TYPE_AUTO_FILL)) return AUTO_FILL;

        // if no command matches:
        return UNASSIGNED;
    }

    /**
     * Returns null for UNASSIGNED and for every code without a case, which includes
     * DELETE_DYNAMIC_ITERATION (29), NAVIGATION_MENU (32), codes 33 to 37 and 41 to 46, and
     * SURVEY_DATA_REQUEST (102).
     */
    public static String matchType(int commandType){
        switch(commandType){
            case NEXT:
                return "next";
            case PREVIOUS :
                return "previous";
            case RESTART_CONT_QNING :
                return "cancel";
            case EXITQNING :
                return "exit";
            case PAUSE :
                return "pause";
            case HELP :
                return "help";
            case HINT :
                return "hint";
            case BEGIN :
                return "begin";
            case END :
                return "end";
            case GOTO :
                return "goto";
            case PUTBACK :
                return "putback";
            case AGAIN :
                return "again";
            case ADDCOMMENT :
                return "addcomment";
            case SHOWPROJECTDATA :
                return "showprojectdata";
            case SWITCHLANGUAGE :
                return "switchlanguage";
            case START_QNING :
                return "startqning";
            case START_PAUSED_QNING :
                return "startpausedqning";
            case RESTART_QNING :
                return "restartqning";
            case PAUSE_CHAPTER :
                return "showchapteroverview";
            case SELECT_CHAPTER_OVERVIEW_DEST :
                return "selectchapteroverviewdest";
            case QUICK_TEST :
                return "quicktest";
            case EDIT :
                return "edit";
            case ADD_DYNAMIC_LOOP :
                return "adddynamicloop";
            case SELECT_DYNAMIC_CHAPTER_ITERATION :
                return "selectdynamicchapteriteration";
            case SELECT_DYNAMIC_CHAPTER_ITERATION_AFTER_VALIDATION :
                return "selectdynamicchapteriterationaftervalidation";
            case CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR :
                return "changestopcountfocusbehaviour";
            case SWITCH_TO_COMPANION_SURVEY :
                return "switch-to-companion-survey";
            case SWITCH_TO_MASTER_SURVEY :
                return "switch-to-master-survey";
            case SURVEY_NOTES :
                return "survey-notes";
            case CANCEL_CHAPTER :
                return "cancel-chapter";
            case RETURN_TO_CHAPTER_OVERVIEW :
                return "return-to-chapter-overview";
            case AUTO_FILL :
                return TYPE_AUTO_FILL;
        }
        return null;
    }

    /**
     * Every command is either next oriented (default, 1) or previous oriented (2).
     * @param commandType
     */
    public static int getCommandOrientation(int commandType) {
        // Only PREVIOUS (2) and BACK_ON_INSPECT (34) count as backward. Every other value,
        // including UNASSIGNED and numbers with no constant, falls through to forward, so
        // NEXT_ON_INSPECT (33) gives 1 while BACK_ON_INSPECT gives 2.
        if(commandType == PREVIOUS || commandType == BACK_ON_INSPECT) {
            return 2;
        }
        else {
            return 1;
        }
    }

    /**
     * Returns the same values as {@link #getCommandOrientation(int)}.
     *
     *@param commandType
     */
    public static int hiddenElementCompatibility(int commandType) {
        // Repeats the test in getCommandOrientation, so to keep the promise in the doc comment,
        // any change to the condition must be made in both methods.
        if(commandType == PREVIOUS || commandType == BACK_ON_INSPECT) {
            return 2;
        }
        else {
            return 1;
        }
    }
}
