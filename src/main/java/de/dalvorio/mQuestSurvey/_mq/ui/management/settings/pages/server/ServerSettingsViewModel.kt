/*
 * Backs the server settings screen by keeping one private mutable state and exposing a derived
 * read-only UI state. Each save method first compares the new value with the current state and,
 * under a non-OIDC profile, may switch the profile to Manual. It then updates the state and
 * persists the value through the properties DAO. Choosing a profile copies that profile's stored
 * client settings, or the showcase branding values, into both state and storage. It then sets
 * which fields are editable, and under OIDC with a valid refresh token all four fields are locked.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.dalvorio.core.mese.security.ICxStringEncoder
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.config.QuestServerClientSettings
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.di.AuthHelper
import de.dalvorio.mQuestSurvey._mq.sync.Host
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class ServerSettingsViewModel @Inject constructor(
    private val propertiesDAO: IMQuestPropertiesDAO,
    private val cxStringEncoder: ICxStringEncoder,
    private val authHelper: AuthHelper,
) : ViewModel() {

    /**
     * Single source of truth for the screen. Every change goes through update with a copy, so each
     * change replaces the whole state object.
     */
    private val state = MutableStateFlow(
        ServerSettingsViewModelState(

        )
    )

    /**
     * Shared eagerly with an initial value computed from the current state, so collectors get a UI
     * state at once and not only after the first change.
     */
    val uiState: StateFlow<ServerSettingsUiState> = state.map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    init {
        // A missing profile, or one whose stored key matches no available profile, falls back to
        // Manual.
        val profile = propertiesDAO.getProfile() ?: Profile.Manual
        state.update {
            // The refresh token is only consulted for the OIDC profile, so other profiles always
            // start with activeSession false.
            val isOidc = profile == Profile.OIDC
            it.copy(
                profile = profile,
                availableProfiles = Profile.allAvailable,
                mandator = propertiesDAO.getTenant(),
                host = propertiesDAO.getHost(),
                hostMappingEnabled = propertiesDAO.getHostMapping(),
                username = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true),
                activeSession = isOidc && authHelper.getToken().hasValidRefreshToken(),
                mappedHost = Host.get(),
            )
        }

        // Only OIDC adjusts the enabled flags at start-up; under other profiles they keep whatever
        // ServerSettingsViewModelState starts with.
        if (profile == Profile.OIDC) {
            enableOptions(profile)
        }
    }

    /**
     * The state gets the new profile before applyProfile runs, and the stored profile is written
     * last, after applyProfile has persisted that profile's settings.
     */
    fun saveProfile(profile: Profile) {
        state.update { it.copy(profile = profile) }
        applyProfile(profile = profile)
        propertiesDAO.setProfile(profile)
    }

    fun saveMandator(mandator: String) {
        // The old value must be read before the state update below; otherwise old and new would be
        // equal. Example: host "a" saved again as "a" keeps the profile, while "a" to "b" switches
        // to Manual.
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(compare = true, state.value.mandator, mandator)
        }
        state.update { it.copy(mandator = mandator) }
        propertiesDAO.setTenant(mandator)
        // Runs after the state update because getMappedHost reads the new values from state.
        updateMappedHost()
    }

    fun saveHost(host: String) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(compare = true, state.value.host, host)
        }
        state.update { it.copy(host = host) }
        propertiesDAO.setHost(host)
        updateMappedHost()
    }

    fun saveHostMapping(enabled: Boolean) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(compare = true, state.value.hostMappingEnabled, enabled)
        }
        state.update { it.copy(hostMappingEnabled = enabled) }
        propertiesDAO.setHostMapping(enabled)
        updateMappedHost()
    }

    /**
     * Example: with mapping enabled the result is whatever Host.get() returns; with mapping
     * disabled and host "srv", the result is "srv".
     */
    private fun getMappedHost(): String {
        val hostMappingEnabled = state.value.hostMappingEnabled
        return if (hostMappingEnabled) Host.get() else state.value.host
    }

    private fun updateMappedHost() {
        val mappedHost = getMappedHost()
        state.update { it.copy(mappedHost = mappedHost )}
    }

    fun saveUsername(username: String) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(compare = true, state.value.username, username)
        }
        state.update { it.copy(username = username) }
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, username, true)
    }

    /**
     * Unlike the other setters, the password is only persisted (encrypted when non-empty) and is
     * not copied into the state.
     */
    fun savePassword(password: String) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(compare = true, state.value.password, password)
        }
        _savePassword(password)
    }

    /**
     * Reloads mandator and username from the stored properties after an authentication.
     * If no mandator is stored, it is taken from the QuestServerClientSettings of the
     * local server (manual profile) or of the selected profile.
     */
    fun refreshAfterAuthentication() {
        // A stored mandator wins; the settings lookup below happens only when it is null or empty.
        var mandator = propertiesDAO.mandator

        if (mandator.isNullOrEmpty()) {
            val profile = state.value.profile
            mandator = if (profile == Profile.Manual) {
                val settings = QuestServerClientSettings("localServer", propertiesDAO)
                settings.mandator
            } else {
                // Only reached with a null or empty mandator; settings are looked up by the
                // profile's key.
                val settings = QuestServerClientSettings(profile.key, propertiesDAO)
                settings.mandator
            }
        }

        state.update {
            it.copy(
                mandator = mandator,
                username = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true),
            )
        }
    }

    /**
     * For any profile other than Manual, the stored settings for the profile key are loaded. For
     * Showcase, host and mandator are always overwritten from branding, while user and password
     * are overwritten only when branding gives non-empty values, so stored ones are kept
     * otherwise.
     */
    private fun applyProfile(profile: Profile) {
        if (profile != Profile.Manual) {
            val settings = QuestServerClientSettings(profile.key, propertiesDAO)

            if (profile == Profile.Showcase) {
                settings.host = MQuestBrandingConfiguration.mQuestClientShowcaseHost
                settings.mandator = MQuestBrandingConfiguration.mQuestClientShowcaseMandator

                if (MQuestBrandingConfiguration.mQuestClientShowcaseUser.isNotEmpty()) {
                    settings.questServerUser = MQuestBrandingConfiguration.mQuestClientShowcaseUser
                }

                if (MQuestBrandingConfiguration.mQuestClientShowcasePassword.isNotEmpty()) {
                    settings.questServerPassword = MQuestBrandingConfiguration.mQuestClientShowcasePassword
                }
            }
            updateWithSettings(settings, profile)

            // enable / disable fluent settings fields depending on selected profile
            enableOptions(profile)
        } else {
            // enable / disable fluent settings fields depending on selected profile
            enableOptions(profile)
        }
    }

    /**
     * With compare false the profile always switches to Manual. With compare true it switches only
     * when newValue is non-null and differs from oldValue, so a null new value never switches it.
     */
    private fun setProfileToManual(compare: Boolean, oldValue: Any?, newValue: Any?) {
        // applies if compare is set and the new value is not null and differs from the old one,
        // or if compare is not set
        val allowed = (compare && newValue != null && oldValue != newValue) || !compare
        if (allowed) {
            state.update { it.copy(profile = Profile.Manual) }
            propertiesDAO.setProfile(Profile.Manual)
        }
    }

    /**
     * Only mandator, host and username go into the state. The auto-sync flag and the password are
     * written to storage only.
     */
    private fun updateWithSettings(settings: QuestServerClientSettings, profile: Profile) {
        state.update {
            it.copy(
                mandator = settings.mandator,
                host = settings.host,
                username = settings.questServerUser
            )
        }

        propertiesDAO.setTenant(settings.mandator)
        propertiesDAO.setHost(settings.host)
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, settings.questServerUser, true)
        propertiesDAO.setSyncAutomatically(settings.isAutoSyncDataAfterQning)
        _savePassword(settings.questServerPassword)
    }

    private fun enableOptions(profile: Profile) {
        state.update {
            when {
                profile == Profile.OIDC -> {
                    // if the refresh token is valid, we must not allow to edit any field
                    if (authHelper.getToken().hasValidRefreshToken()) {
                        // A valid refresh token locks all four fields, host included.
                        it.copy(mandatorEnabled = false, hostEnabled = false, usernameEnabled = false, passwordEnabled = false)
                    } else {
                        // Without a valid refresh token the mandator and username stay editable,
                        // but the password field is disabled.
                        it.copy(mandatorEnabled = true, usernameEnabled = true, passwordEnabled = false)
                    }
                }
                else -> {
                    // hostEnabled is not touched in the OIDC fallback branch.
                    it.copy(mandatorEnabled = true, hostEnabled = true, usernameEnabled = true, passwordEnabled = true)
                }
            }
        }
    }

    /**
     * A non-empty password is encrypted with cxStringEncoder before storing; an empty one is
     * stored as an empty string without encryption.
     */
    private fun _savePassword(password: String) {
        if (password.isNotEmpty()) {
            propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, cxStringEncoder.encrypt(password), true)
        } else {
            propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true)
        }
    }
}
