/*
 * Holds preset constants for a server-profile selection and connection dialog. It groups four
 * profile keys, defaults for a local server, a showcase profile and OpenID Connect, and general
 * fallback login and protocol values. Hosts, ports and protocols are Strings, so callers parse
 * ports before using them as numbers. SSL and auto-sync settings are booleans. All fields are
 * implicitly public static final and are read as compile-time constants.
 */
package de.dalvorio.mQuest.base.config;

/**
 * Userdialog-Preset values for MQuestServerBox profile selection and connection data 
 * 
 */
public interface IQuestServerPresets {

    // ************************************************************************
    // *** Keys for profile types                                         ***
    // ************************************************************************

    public static final String SETTINGS_PROFILE_KEY_SHOWCASE         = "showcase";

    /**
     * The four profile keys are distinct strings, so comparing a stored key by equals selects
     * exactly one profile.
     */
    public static final String SETTINGS_PROFILE_KEY_LOCAL_SERVER     = "localServer";

    public static final String SETTINGS_PROFILE_KEY_OPENID_CONNECT   = "oidc";

    public static final String SETTINGS_PROFILE_KEY_MANUAL           = "manual";

    
    // ************************************************************************
    // *** local default values for QuestServer                           ***
    // ************************************************************************

    public static final String LOCAL_SERVER_HOST                     = "localhost";

    /**
     * The client and server ports are both 443, the standard HTTPS port, which fits SSL being
     * enabled by default for this profile.
     */
    public static final String LOCAL_SERVER_CLIENT_PORT              = "443";

    public static final String LOCAL_SERVER_PORT                     = "443";

    public static final String LOCAL_SERVER_MANDATOR                 = "default";

    public static final  boolean LOCAL_SERVER_AUTO_SYNC_AFTER_QNING = false;

    public static final  boolean LOCAL_SERVER_SSL_ENABLED           = true;

    public static final String LOCAL_SERVER_CLIENT_SOCKET_SSL_PORT   = "8082";

    /**
     * Port 80 is the standard plain-HTTP port, kept beside the SSL settings for non-SSL client
     * connections.
     */
    public static final String LOCAL_SERVER_CLIENT_HTTP_PORT         = "80";

    // ************************************************************************
    // *** local default values for Showcase                              ***
    // ************************************************************************

    public static final boolean SHOWCASE_SSL_ENABLED                 = true;

    /**
     * A lower-case URL scheme, the same value as DEFAULT_PROTOCOL and the OIDC protocol.
     */
    public static final String SHOWCASE_IOS_PROTOCOL                 = "https";

    public static final String SHOWCASE_CLIENT_PORT                  = "443";

    public static final boolean SHOWCASE_AUTO_SYNC_AFTER_QNING       = true;

    // ************************************************************************
    // *** local default values for OIDC auth                             ***
    // ************************************************************************

    public static final String OPENID_CONNECT_SERVER_HOST            = "localhost";

    public static final String OPENID_CONNECT_SERVER_PORT            = "443";

    public static final String OPENID_CONNECT_SERVER_MANDATOR        = "";

    public static final  boolean OPENID_CONNECT_SERVER_AUTO_SYNC_AFTER_QNING  = false;

    public static final  String OPENID_CONNECT_SERVER_PROTOCOL        = "https";

    public static final  boolean OPENID_CONNECT_SERVER_SSL_ENABLED    = true;

    /**
     * These DEFAULT_ values belong to no single profile. DEFAULT_IOS_PORT matches
     * SHOWCASE_CLIENT_PORT.
     */
    public static final String DEFAULT_PROTOCOL = "https";

    public static final String DEFAULT_MANDATOR = "default";

    public static final String DEFAULT_USERNAME = "demo";

    public static final String DEFAULT_PASSWORD = "demo";

    public static final String DEFAULT_IOS_PORT = "443";
}
