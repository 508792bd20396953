/*
 * Reads fully qualified class names for pluggable components from the "MQuestBaseConfig" bundle
 * once, when the class is first initialised. It exposes them as static string fields that
 * factories read to create implementations by reflection. A field stays null if its key could not
 * be read.
 */
package de.dalvorio.mQuest.core.config;

import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundle;

/**
 * Holds configuration properties for DAO, Factory classes.<br/>
 * Always name the factory class variables as the configuration keys.
 */
public class MQuestBaseConfiguration {
	/**
	 * Bundle base name; it is opened with the flag true in the static block.
	 */
	public static final String MQUEST_BASE_CONFIG_PROPERTIES = "MQuestBaseConfig";

	/**
	 * Each field below holds a fully qualified class name and is null until the static block
	 * assigns it.
	 */
	public static String mQuestLoggingAdaptor = null;
	public static String mQuestClientPropertiesDAO = null;
	public static String mQuestClientQuestionnaireDAO = null;
	public static String mQuestClientResultsDAO = null;
	public static String mQuestClientQuestioningUI = null;
	public static String mQuestClientAutoCompletionDAO = null;
	public static String mQuestClientSyncProxy = null;
	public static String mQuestQningStateDAO = null;
	public static String mQuestClientCountDataDAO = null;
	public static String mQuestClientTransactionManager = null;
	public static String mQuestClientTaskDAO = null;
	/**
	 * This field is filled from the key "mQuestClientCounterDAO", so the field name and the key
	 * differ.
	 */
	public static String mQuestClientCaounterDAO = null;
	public static String mQuestEventDAO = null;
	public static String mQuestAlarmAdapter = null;

	static {
		 // Declared outside the try so that finally can reach it.
		 MQuestResourceBundle bundle = null;
		 try {
			 bundle = new MQuestResourceBundle(MQUEST_BASE_CONFIG_PROPERTIES, true);
			 // This must run before any getString call below.
			 bundle.load();
			 
			 mQuestLoggingAdaptor = bundle.getString("mQuestLoggingAdaptor");
			 mQuestClientPropertiesDAO = bundle.getString("mQuestClientPropertiesDAO");
			 mQuestClientQuestionnaireDAO = bundle.getString("mQuestClientQuestionnaireDAO");
			 mQuestClientResultsDAO = bundle.getString("mQuestClientResultsDAO");
			 mQuestClientQuestioningUI = bundle.getString("mQuestClientQuestioningUI");
			 mQuestClientAutoCompletionDAO = bundle.getString("mQuestClientAutoCompletionDAO");
			 mQuestClientSyncProxy = bundle.getString("mQuestClientSyncProxy");
			 mQuestQningStateDAO = bundle.getString("mQuestQningStateDAO");
			 mQuestClientCountDataDAO = bundle.getString("mQuestClientCountDataDAO");
			 mQuestClientTransactionManager = bundle.getString("mQuestClientTransactionManager");
			 mQuestClientTaskDAO = bundle.getString("mQuestClientTaskDAO");
			 mQuestClientCaounterDAO = bundle.getString("mQuestClientCounterDAO");
			 mQuestEventDAO = bundle.getString("mQuestEventDAO");
			 mQuestAlarmAdapter = bundle.getString("mQuestAlarmAdapter");
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
		 finally {
			// bundle is null only if the constructor threw; otherwise clear runs after both
			// success and failure.
			if (bundle != null)
				bundle.clear();
		 } 
	}

	
}
