/*
 * Manages the first-start flag and the initial quest server connection settings. isFirstAppStart
 * reads the "showMQuestDemoInfo" preference with a default of true, and disableWelcomeDialog
 * writes false to it, so the app counts as first started until disable runs.
 * applyInitialQuestServerSettings resolves a named settings profile, adjusts it for "localServer"
 * and "showcase", and writes the connection properties through the properties DAO.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Context;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.QuestServerClientSettings;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class MQuestWelcome {


	public static boolean isFirstAppStart(Context context) {
		MQuestPreferences preferences = new MQuestPreferences();
		// Returns true while the preference has never been written.
		return preferences.getPreferenceValue(context, "showMQuestDemoInfo", true);
	}
	
	

	// ----------------- quest://server settings -----------------


	public static void applyInitialQuestServerSettings(final Context context, int selectedIndex) {
		AbstractQuestioningBaseFactory baseFactory = MQuest.getInstance(context).getBaseFactory();
		IMQuestPropertiesDAO propertiesDao = baseFactory.getMQuestPropertiesDAO();
		WelcomeDialogSettingsListModel settingsListModel = new WelcomeDialogSettingsListModel();
		// The list model turns the index into a profile name, which also names the
		// QuestServerClientSettings read from the DAO.
		String settingsName = settingsListModel.getSettingsToLoad(selectedIndex);
		QuestServerClientSettings selectedSettings = new QuestServerClientSettings(settingsName, propertiesDao);
		if ("localServer".equals(settingsName)) {
			selectedSettings.setHost("");
		}
		// The "showcase" profile takes host, mandator, user and password from the branding
		// configuration.
		if ("showcase".equals(settingsName)) {
			selectedSettings.setHost(MQuestBrandingConfiguration.mQuestClientShowcaseHost);
			selectedSettings.setMandator(MQuestBrandingConfiguration.mQuestClientShowcaseMandator);
			selectedSettings.setQuestServerUser(MQuestBrandingConfiguration.mQuestClientShowcaseUser);
			selectedSettings.setQuestServerPassword(MQuestBrandingConfiguration.mQuestClientShowcasePassword);
		}
		
		propertiesDao.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, settingsName, true);
		propertiesDao.setUTF(MQuestConfigurationKeys.MANDATOR_ID, selectedSettings.getMandator(), true);
		propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, selectedSettings.getHost(), true);		
		propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, selectedSettings.getClientPort(), true);

		propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, selectedSettings.getQuestServerUser(), true);

		// The password is stored in the form returned by the factory's string encoder, not as
		// given.
		String encryptedPassword = MQuest.getInstance(context).getBaseFactory().getCxStringEncoder().encrypt(selectedSettings.getQuestServerPassword());
		propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, encryptedPassword, true);

		// The protocol is derived from the SSL flag: "https" when set, "http" otherwise.
		String protocol = selectedSettings.isSslEnabled() ? "https" : "http";
		propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, protocol, true);

		// The boolean is stored as the string "true" or "false".
		propertiesDao.setUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, String.valueOf(selectedSettings.isAutoSyncDataAfterQning()), true);		
	}
	
	
	public static void disableWelcomeDialog(Context context) {
		MQuestPreferences preferences = new MQuestPreferences();
		preferences.setPreferenceValue(context, "showMQuestDemoInfo", false);
	}
	
}
