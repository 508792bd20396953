package de.dalvorio.mQuestSurvey;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "de.dalvorio.mQuestSurvey";
	public static final String APPLICATION_ID = "de.dalvorio.mQuest.audit";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "dalvorio_audit";
	public static final int VERSION_CODE = 250400;
	public static final String VERSION_NAME = "25.4.0";
	public static final String PUBLIC_VERSION = "25a";
	public static final String BUILD_TIME = "2026-01-28 15:17";
	public static final String CONFIG_SCHEME = "decluetecmquestaudit";
}
