package de.dalvorio.mQuest.rest;

/**
 * Each value is the literal key name for one server metadata entry. Renaming a constant leaves the
 * key unchanged, but editing a string value changes which key is looked up.
 */
public final class ServerMetaDataKeys
{
    /**
     * The current API Level offered by the server.
     */
    public static final String CURRENT_API_LEVEL = "currentApiLevel";

    /**
     * The server version in a String based Format.
     */
    public static final String SERVER_VERSION = "serverVersion";

    /**
     * The minimal App version which the server requires to fully function.
     */
    public static final String MIN_APP_VERSION = "minAppVersion";

    /**
     * Checks whether full mandator sync is enabled. In this case all available published questionnaires will be synced to the device.
     */
    public static final String FULL_MANDATOR_SYNC_ENABLED = "isFullMandatorSyncEnabled";

    /**
     * The optional server message which is set by an administrator in order to communicate important information.
     */
    public static final String SERVER_MESSAGE = "serverMessage";

    /**
     * The optional server URL for an authentication server. May be empty on some servers.
     */
    public static final String AUTH_SERVER_URL = "authServerUrl";
}
