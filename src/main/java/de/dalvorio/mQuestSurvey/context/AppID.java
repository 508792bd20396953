/*
 * Holds application id strings as public constants, plus a static check that compares one fixed id
 * string against two ids.
 */
package de.dalvorio.mQuestSurvey.context;

public class AppID {
    public static final String MARKANT_SMART_TRANSFER = "com.markant.smart.transfer";
    public static final String TOTAL = "de.total.app";
    public static final String STORE_CONNECT_AI = "com.dichter.neira.storeconnect";
    public static final String AUDIT = "de.dalvorio.mQuest.audit";
    public static final String TRAFFIC = "de.dalvorio.mquest.traffic";

    /**
     * The comparison uses only string literals and a constant, so its result never changes at
     * runtime.
     */
    public static boolean isDichterApp(){
        // compares the id of this application build against the Dichter application ids
        return "de.dalvorio.mQuest.audit".equals(STORE_CONNECT_AI) ||
                "de.dalvorio.mQuest.audit".equals("com.dichter.neira.dpsm");
    }
}
