/*
 * Immutable snapshot of the server settings form: each field, its enabled flag, and session and
 * host-mapping values, turned into UI state by toUiState.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

/**
 * hostPreview defaults to host only at construction, so copy(host = x) keeps the old hostPreview
 * unless it is passed too.
 */
internal data class ServerSettingsViewModelState(
    val profile: Profile = Profile.None,
    val availableProfiles: List<Profile> = listOf(),
    val profileEnabled: Boolean = true,
    val mandator: String = "",
    val mandatorEnabled: Boolean = true,
    val host: String = "",
    val hostMappingEnabled: Boolean = false,
    val hostPreview: String = host,
    val hostEnabled: Boolean = true,
    val username: String = "",
    val usernameEnabled: Boolean = true,
    val password: String = "",
    val passwordEnabled: Boolean = true,
    val activeSession: Boolean = false,
    val mappedHost: String = ""
) {

    /**
     * True for every other profile, Profile.None included.
     */
    val currentProfileIsNotOidc get() = profile != Profile.OIDC

    /**
     * Arguments are positional, so their order must match the ServerSettingsUiState constructor;
     * hostPreview is not passed.
     */
    fun toUiState() =
        ServerSettingsUiState(
            profile,
            availableProfiles,
            profileEnabled,
            mandator,
            mandatorEnabled,
            host,
            hostEnabled,
            hostMappingEnabled,
            username,
            usernameEnabled,
            password,
            passwordEnabled,
            activeSession,
            mappedHost
        )

}
