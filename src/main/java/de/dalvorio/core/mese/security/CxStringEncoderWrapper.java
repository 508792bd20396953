package de.dalvorio.core.mese.security;

/**
 * Supplies the 128-bit key the string encoder uses for stored passwords.
 */
public final class CxStringEncoderWrapper
{
	private static final CxStringEncoderWrapper INSTANCE = new CxStringEncoderWrapper();

	/** The app's own key: 16 ASCII characters, i.e. 128 bits. */
	private static final String KEY = "mQuestClientKey1";

	private CxStringEncoderWrapper()
	{
	}

	public static CxStringEncoderWrapper getInstance()
	{
		return INSTANCE;
	}

	public String getKey()
	{
		return KEY;
	}
}
