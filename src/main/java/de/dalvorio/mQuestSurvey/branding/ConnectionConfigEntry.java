package de.dalvorio.mQuestSurvey.branding;

/**
 * One predefined connection profile of the app: its label, description and icon in the selection list, and the
 * server settings it applies.
 */
public class ConnectionConfigEntry
{
	/** I18N key of the label (or the language code when the entries show country names). */
	public String name;

	/** I18N key of the description (or the country code when the entries show country names). */
	public String desc;

	/** Name of the drawable shown beside the entry; empty for none. */
	public String icon;

	public String profile;

	public String host;

	public String port;

	public boolean useSSL;

	public String mandator;

	public String user;

	public String password;
}
