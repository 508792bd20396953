package de.dalvorio.mQuest.base.config;

import java.util.Map;

/**
 * An extern configuration may give the server account as one access code
 * <code>mandator___user___password</code> (delimiter {@link MQuestConfigurationKeys.Auth#LEGACY_ACCESS_CODE_DELIM},
 * default "___"). This splits it into the mandator, gateway user and gateway password entries.
 */
public final class LegacyAccessCode {

	private static final String DEFAULT_DELIM = "___";

	private LegacyAccessCode() {
	}

	/**
	 * Replaces an access code entry of the configuration by the entries it stands for. Entries set
	 * explicitly are kept.
	 */
	public static void apply(Map<String, String> config) {
		String accessCode = config.remove(MQuestConfigurationKeys.Auth.ACCESS_CODE);
		if (accessCode == null || accessCode.trim().isEmpty()) {
			return;
		}
		String delim = config.get(MQuestConfigurationKeys.Auth.LEGACY_ACCESS_CODE_DELIM);
		if (delim == null || delim.isEmpty()) {
			delim = DEFAULT_DELIM;
		}
		String[] parts = accessCode.trim().split(java.util.regex.Pattern.quote(delim), 3);
		String[] keys = {MQuestConfigurationKeys.MANDATOR_ID, MQuestConfigurationKeys.GATEWAY_USER, MQuestConfigurationKeys.GATEWAY_PASSWORD};
		for (int i = 0; i < parts.length; i++) {
			if (!config.containsKey(keys[i])) {
				config.put(keys[i], parts[i]);
			}
		}
	}
}
