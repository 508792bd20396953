/*
 * Immutable snapshot of server settings: the chosen and available profiles, mandator, host,
 * username and password each paired with an enabled flag, session status and mapped host.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

/**
 * As a data class, updates are made with copy(), and equality compares every field.
 */
data class ServerSettingsUiState(
  val profile: Profile,
  val availableProfiles: List<Profile>,
  val profileEnabled: Boolean,
  val mandator: String,
  val mandatorEnabled: Boolean,
  val host: String,
  val hostEnabled: Boolean,
  val hostMappingEnabled: Boolean,
  val username: String,
  val usernameEnabled: Boolean,
  val password: String,
  val passwordEnabled: Boolean,
  val activeSession: Boolean,
  val mappedHost: String
)
