package de.dalvorio.mQuestSurvey.ui.activities;

/**
 * The server settings profiles offered on the first start, by index. An index outside the list
 * (such as the default 42) selects the showcase profile of the branding.
 */
public class WelcomeDialogSettingsListModel {

	private static final String[] SETTINGS = { "showcase", "localServer", "manual", "oidc" };

	/**
	 * @return the name of the settings profile at the index
	 */
	public String getSettingsToLoad(int index) {
		return index >= 0 && index < SETTINGS.length ? SETTINGS[index] : "showcase";
	}
}
