/*
 * Writes settings into the persisted mQuest properties through the DAO from
 * AbstractQuestioningBaseFactory, so a base factory must be registered before any of these methods
 * run. applyExternalConfiguration merges an external map into the AppConfig cache and then reruns
 * initCoreConfiguration. Core initialization loads MQuestConfiguration from the DAO, stores
 * application and questioning languages and saves a cached push token. Platform initialization
 * writes version and device values and the device id, clears the gateway password when login data
 * expires, and turns off the demo-info preference when an extern configuration exists.
 */
package de.dalvorio.mQuestSurvey.context;

import android.content.Context;
import android.os.Build;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.push.Push;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

import java.util.Locale;
import java.util.Map;

/**
 * Used for initializing mese configuration data.
 * 
 */
public class MQuestConfigurationInitializer
{

	/**
	 * Returned only when the map is null; an empty map is still applied.
	 */
	public static final int INVALID_APP_CONFIG = 1;

	/**
	 * Returned when the stored token has a valid refresh token and the map contains connection
	 * settings; then no entry is merged, not even unrelated ones.
	 */
	public static final int CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION = 2;

	/**
	 * Returned after both the merge and the core re-initialization have run.
	 */
	public static final int APP_CONFIG_APPLIED = 3;

	/**
	 * Applies external configuration settings e.g. (Gateway uri, credentials). Connection settings are rejected while a
	 * session with a valid refresh token is active.
	 * 
	 * @param externalConfiguration
	 *            The configuration entries to apply.
	 * @param context
	 *            The Context used to read the current authentication token.
	 * @return one of {@link #INVALID_APP_CONFIG}, {@link #CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION} or
	 *         {@link #APP_CONFIG_APPLIED}.
	 */
	public static int applyExternalConfiguration(Map<String, String> externalConfiguration, Context context)
	{
		if (externalConfiguration == null)
		{
			return INVALID_APP_CONFIG;
		}

		if (Authenticathor.getToken(context).hasValidRefreshToken()
				&& AppConfig.configContainsConnectionSettings(externalConfiguration))
		{
			return CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION;
		}

		// putAll replaces cached values under the same keys and keeps cached keys that the map
		// does not mention.
		Map<String, String> cachedConfig = AppConfig.Cache.instance().config;
		cachedConfig.putAll(externalConfiguration);
		initCoreConfiguration();
		return APP_CONFIG_APPLIED;
	}

	public static void initCoreConfiguration()
	{
		IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		MQuestConfiguration.initializeConfig(mQuestPropertiesDAO);
		initializeGlobalLanguageSettings(mQuestPropertiesDAO);
		Push push = Push.instance();
		// The cached token is saved on every call while the field is non-null; the field itself is
		// not cleared here.
		if (push.new_token_cache != null)
			Push.saveToken(push.new_token_cache, mQuestPropertiesDAO);
	}

	/**
	 * Steps run in this order against one DAO instance: global vars, device id, password reset,
	 * demo-info preference.
	 */
	public static void initPlatformConfiguration(final Context context)
	{
		IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		initializeGlobalVars(mQuestPropertiesDAO);
		initializeDeviceId(mQuestPropertiesDAO);
		resetLoginPasswordIfTimeoutLoginIsConfigured(mQuestPropertiesDAO);
		disableMquestDemoInfoIfExternConfigurationIsAvailable(context);
	}

	private static void resetLoginPasswordIfTimeoutLoginIsConfigured(IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		// When the flag reads true, the stored gateway password is overwritten with an empty
		// string.
		if (mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.LOGIN_DATA_EXPIRES, true, false))
		{
			mQuestPropertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
		}
	}

	/**
	 * Initializes the global vars.
	 * 
	 * @param mQuestPropertiesDAO
	 *            The configuration DAO.
	 */
	private static void initializeGlobalVars(IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		// The build number is stored as the text "250400", since setUTF takes strings.
		mQuestPropertiesDAO.setUTF("ApplicationVersionID", "25.4.0", false);
		mQuestPropertiesDAO.setUTF("ApplicationBuildNumber", String.valueOf(250400),
				false);
		mQuestPropertiesDAO.setUTF("ApplicationBuildDate", "2026-01-28 15:17", false);

		// Vendor and model are written only when non-empty; otherwise the global variable keeps
		// whatever value it had.
		String deviceType = Build.MANUFACTURER;
		if (!StringUtil.isNullOrEmptyString(deviceType))
		{
			mQuestPropertiesDAO.setGlobalVarValue("vendor", deviceType);
		}
		deviceType = Build.MODEL;
		if (!StringUtil.isNullOrEmptyString(deviceType))
		{
			mQuestPropertiesDAO.setGlobalVarValue("model", deviceType);
		}
	}

	private static void initializeGlobalLanguageSettings(IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		// The same application language is stored in the properties and passed to I18NTexts as the
		// system language.
		String appLang = AbstractEnvAdaptorFactory.getInstance().getDefaultApplicationLanguage();
		mQuestPropertiesDAO.setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, appLang, true);

		String surveyLang = getDefaultQuestioningLanguage(mQuestPropertiesDAO);
		mQuestPropertiesDAO.setUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, surveyLang, true);

		I18NTexts.setSystemLanguage(appLang);
	}

	private static String getDefaultQuestioningLanguage(IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		// A stored questioning language wins; only when none is stored does the device locale
		// decide.
		String questioningLanguage = mQuestPropertiesDAO.getUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, true, true);
		if (questioningLanguage != null)
		{
			return questioningLanguage;
		}
		questioningLanguage = Locale.getDefault().getLanguage();
		// Only "de" and "en" are kept from the locale; any other, for example "fr", becomes "en".
		if (questioningLanguage == null || (!questioningLanguage.equals("de") && !questioningLanguage.equals("en")))
		{
			questioningLanguage = "en";
		}
		return questioningLanguage;
	}

	/**
	 * Initializes the variable which contains the device id.<br>
	 * If no device id is present a "n/a" will be inserted.
	 * 
	 * @param mQuestPropertiesDAO
	 *            The application properties persistence.
	 */
	private static void initializeDeviceId(IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		// When native device ids are off, DeviceID is left untouched.
		if (MQuestConfiguration.useNativeDeviceId)
		{
			String deviceId = AbstractEnvAdaptorFactory.getInstance().getDeviceId();
			if (deviceId == null)
			{
				deviceId = "n/a";
			}
			mQuestPropertiesDAO.setGlobalVarValue("DeviceID", deviceId);
		}
	}

	private static void disableMquestDemoInfoIfExternConfigurationIsAvailable(Context context)
	{
		if (AbstractEnvAdaptorFactory.getInstance().existsExternConfiguration())
		{
			MQuestPreferences mQuestPreferences = new MQuestPreferences();
			boolean showMQuestDemoInfo = mQuestPreferences.getPreferenceValue(context.getApplicationContext(),
					"showMQuestDemoInfo", true);
			// The preference is written only if it still reads true, so an already disabled flag
			// causes no write.
			if (showMQuestDemoInfo)
			{
				mQuestPreferences.setPreferenceValue(context.getApplicationContext(), "showMQuestDemoInfo",
						false);
			}
		}
	}

}
