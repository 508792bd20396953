/*
 * A constant holder with no state or methods. It defines the strings for the sync service
 * compatibility levels and the key for the app version header.
 */
package de.dalvorio.mQuest.services.sync;

public class MQuestClientSyncService {

	/**
	 * These strings do not sort in version order. Compared as plain strings, "v1000" comes before
	 * "v900" and "v1910" before "v923", so String.compareTo does not order them by version.
	 */
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V9 = "v900";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V10 = "v1000";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V101 = "v1010";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V11 = "v1100";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V91 = "v910";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V92 = "v920";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V923 = "v923";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1135 = "v1135";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1190 = "v1190";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1191 = "v1191";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1200 = "v1200";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V190100 = "v1910";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V220600 = "v2260";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V230900 = "v2390";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V240000 = "v2400";

	final public static String APP_VERSION_INFO_HEADER_KEY="APP_VERSION";
	
}
