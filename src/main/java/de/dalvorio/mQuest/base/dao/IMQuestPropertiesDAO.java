package de.dalvorio.mQuest.base.dao;

import java.util.Hashtable;

/**
 * Persistent settings of the client: typed values under keys (optionally stored encrypted), global
 * variables, local counters and the values derived from them.
 */
public interface IMQuestPropertiesDAO extends I18nAccess {

	/**
	 * @param encrypt true if the value is stored encrypted
	 * @param isForeignKey true if the key belongs to another component
	 * @return the value, or null if not set
	 */
	String getUTF(String key, boolean encrypt, boolean isForeignKey);

	void setUTF(String key, String value, boolean encrypt);

	Boolean getBoolean(String key, boolean encrypt, boolean isForeignKey);

	void setBoolean(String key, boolean value, boolean encrypt);

	Integer getInt(String key, boolean encrypt, boolean isForeignKey);

	void setInt(String key, int value, boolean encrypt);

	Long getLong(String key, boolean encrypt, boolean isForeignKey);

	void setLong(String key, long value, boolean encrypt);

	byte[] getByteArray(String key, boolean encrypt, boolean isForeignKey);

	void removeProperty(String key, boolean encrypt);

	boolean hasProperty(String key, boolean encrypt);

	/**
	 * Removes all settings.
	 */
	void clear();

	String getApplicationLanguage();

	String getQnnaireLanguage();

	String getInterviewer();

	String getMandator();

	boolean isSSLEnabled();

	int getServiceGatewayPort();

	boolean isTrainingMode();

	boolean isPostProcessing();

	/**
	 * @return the claim of the current sign-in token, or null
	 */
	String getTokenClaim(String claimName);

	/**
	 * @return the configuration of the global variables (name to default value)
	 */
	Hashtable getGlobalVarValueConfig();

	void setGlobalVarConfig(Hashtable globalVarConfig);

	String getGlobalVarValue(String key);

	void setGlobalVarValue(String key, String value);

	void removeGlobalVar(String key);

	int getLocalCount(String qnnaireName);

	void setLocalCount(String qnnaireName, int counter);

	void removeLocalCount(String qnnaireName);

	/**
	 * Removes the links between the master and companion survey of the given data set.
	 */
	void deleteCompanionSurveyRelations(int surveyId);
}
