/*
 * Builds the client's server connection settings by applying defaults picked by a profile name
 * after the QuestServerSettings constructor runs. The showcase and localServer profiles set fixed
 * values, manual sets nothing, and oidc reads mandator, user and host from the properties store
 * via getPersistedPreference.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

public class QuestServerClientSettings extends QuestServerSettings {
	
	
	/**
	 * Profiles are matched with a literal's equals, so a null or unknown profile matches nothing
	 * and throws no exception. The DAO is used only in the oidc branch.
	 */
	public QuestServerClientSettings(String profile, IMQuestPropertiesDAO properitesDAO) {
		super();
		
		//---- DEFINE THE DEFAULT VALUES ------
		if("showcase".equals(profile)) {
			this.setClientPort("443");
			this.setQuestServerUser("demo");
			this.setQuestServerPassword("demo");
			this.setSslEnabled(true);
			this.setAutoSyncDataAfterQning(true);
		}
		
		if("localServer".equals(profile)) {
			this.setMandator("default");
			this.setHost("localhost");
			this.setClientPort("443");
			this.setQuestServerUser("demo");
			this.setQuestServerPassword("demo");
			this.setSslEnabled(true);
			this.setAutoSyncDataAfterQning(false);
		}
		
		if("manual".equals(profile)) {
			//keep the user configuration
		}
		
		if("oidc".equals(profile)) {
			this.setMandator(getPersistedPreference(properitesDAO,MQuestConfigurationKeys.MANDATOR_ID,""));
			this.setQuestServerUser(getPersistedPreference(properitesDAO, MQuestConfigurationKeys.GATEWAY_USER, ""));
			this.setQuestServerPassword("");
			this.setHost(getPersistedPreference(properitesDAO, MQuestConfigurationKeys.GATEWAY_HOST, "localhost"));
			this.setSslEnabled(true);
			this.setClientPort("443");
			this.setClientProtocol("https");
		}
	}
	
	/**
	 * These fields have no initializers, so any field that no profile sets stays null or false.
	 */
	private String questServerUser;
	private String questServerPassword;
	private boolean autoSyncDataAfterQning;
	
	/**
	 * Only null falls back to the default. For example, with no stored host, the oidc profile gets
	 * localhost.
	 */
	private String getPersistedPreference(IMQuestPropertiesDAO properitesDAO,String key, String defaultValue) {
		String persistedVal=properitesDAO.getUTF(key,true,true);
		return persistedVal != null ? persistedVal : defaultValue;   
	}

	public String getQuestServerUser() {
		return questServerUser;
	}

	public void setQuestServerUser(String questServerUser) {
		this.questServerUser = questServerUser;
	}

	public String getQuestServerPassword() {
		return questServerPassword;
	}

	public void setQuestServerPassword(String questServerPassword) {
		this.questServerPassword = questServerPassword;
	}

	public boolean isAutoSyncDataAfterQning() {
		return autoSyncDataAfterQning;
	}

	public void setAutoSyncDataAfterQning(boolean autoSyncDataAfterQning) {
		this.autoSyncDataAfterQning = autoSyncDataAfterQning;
	}

}
