package de.dalvorio.mQuestSurvey._mq.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * App configuration carried by the intent that opens the app: a link of the app's own scheme
 * (BuildConfig.CONFIG_SCHEME) or an http(s) link, with the configuration entries as query
 * parameters (key=value).
 */
public class IntentConfig {

	/**
	 * @return true if the intent views a link of the app's configuration scheme
	 */
	public static boolean isAppSchemeAppConfigIntent(Intent intent) {
		Uri data = viewedData(intent);
		return data != null && BuildConfig.CONFIG_SCHEME.equalsIgnoreCase(data.getScheme());
	}

	/**
	 * @return true if the intent views an http(s) link that carries configuration entries
	 */
	public static boolean isHttpAppConfigIntent(Intent intent) {
		Uri data = viewedData(intent);
		return data != null && ("http".equalsIgnoreCase(data.getScheme()) || "https".equalsIgnoreCase(data.getScheme()))
				&& data.getQuery() != null;
	}

	/**
	 * Applies the query parameters of the link as external configuration.
	 *
	 * @return the result of {@link MQuestConfigurationInitializer#applyExternalConfiguration(Map, Context)}
	 */
	public static int applyIntentConfiguration(Uri data, Context context) {
		Map<String, String> configuration = new HashMap<String, String>();
		if (data != null && data.isHierarchical()) {
			for (String key : data.getQueryParameterNames()) {
				configuration.put(key, data.getQueryParameter(key));
			}
		}
		return MQuestConfigurationInitializer.applyExternalConfiguration(configuration, context);
	}

	private static Uri viewedData(Intent intent) {
		if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
			return null;
		}
		return intent.getData();
	}
}
