/*
 * Builds the app's connection profile configuration once, on first use, and gives every caller the
 * same ConnectionConfig. The constructor always allows QR code scanning and manual editing and
 * sets the I18N keys of the selection screen. Only when a showcase host is branded does it add an
 * entry (an SSL profile on port 443 with the branded login) and allow switching.
 */
package de.dalvorio.mQuestSurvey.branding;

import android.content.Context;
import android.text.TextUtils;

/**
 * Gives the connection profiles of the app's branding: the showcase server of {@link MQuestBrandingConfiguration}
 * when one is configured, the QR code configuration and the manual server settings.
 */
public class ConnectionConfigManager
{
	private static ConnectionConfigManager instance;

	private final ConnectionConfig config;

	private ConnectionConfigManager()
	{
		config = new ConnectionConfig();
		config.canScanQrCode = true;
		config.canEditConfig = true;
		config.hint = "";
		config.message = "CONNECTION_CONFIG_SELECT_MESSAGE";
		config.switchConfigLabel = "CONNECTION_CONFIG_SWITCH_LABEL";
		// This build brands an empty showcase host, so the entries stay the empty array and
		// canSwitchConfig stays false.
		if (!TextUtils.isEmpty(MQuestBrandingConfiguration.mQuestClientShowcaseHost))
		{
			ConnectionConfigEntry showcase = new ConnectionConfigEntry();
			showcase.name = "CONFIG_SETTINGS_PROFILE_SHOWCASE";
			showcase.desc = "";
			showcase.icon = "";
			showcase.profile = "showcase";
			showcase.host = MQuestBrandingConfiguration.mQuestClientShowcaseHost;
			showcase.port = "443";
			showcase.useSSL = true;
			showcase.mandator = MQuestBrandingConfiguration.mQuestClientShowcaseMandator;
			showcase.user = MQuestBrandingConfiguration.mQuestClientShowcaseUser;
			showcase.password = MQuestBrandingConfiguration.mQuestClientShowcasePassword;
			config.entries = new ConnectionConfigEntry[] { showcase };
			config.canSwitchConfig = true;
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Callers share the same
	 * mutable config object.
	 */
	public static synchronized ConnectionConfigManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ConnectionConfigManager();
		}
		return instance;
	}

	public ConnectionConfig getConfig()
	{
		return config;
	}
}
