package de.dalvorio.mQuestSurvey.branding;

/**
 * The connection profiles the app offers for selection, with the options of the selection screen and the start
 * screen menu.
 */
public class ConnectionConfig
{
	public ConnectionConfigEntry[] entries = new ConnectionConfigEntry[0];

	public boolean canScanQrCode;

	public boolean canEditConfig;

	public boolean canSwitchConfig;

	public boolean entriesDisplayCountryNames;

	/** I18N key of the hint below the entries; empty for none. */
	public String hint;

	/** I18N key of the message above the entries. */
	public String message;

	/** I18N key of the start screen menu item that opens the selection. */
	public String switchConfigLabel;
}
