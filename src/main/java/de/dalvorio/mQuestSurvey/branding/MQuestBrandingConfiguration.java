package de.dalvorio.mQuestSurvey.branding;

/**
 * Branding texts of the app (about screen) and the login of the showcase server profile; the showcase server is
 * empty as no showcase server is configured for this build.
 */
public class MQuestBrandingConfiguration
{
	public static String mQuestClientAboutDescription = "mQuest";

	public static String mQuestClientAboutNameSuffixWildcard = "";

	public static String mQuestClientAboutMessage1 = "";

	public static String mQuestClientAboutMessage2 = "";

	public static String mQuestClientAboutEmail = "";

	public static String mQuestClientShowcaseHost = "";

	public static String mQuestClientShowcaseMandator = "";

	public static String mQuestClientShowcaseUser = "";

	public static String mQuestClientShowcasePassword = "";
}
