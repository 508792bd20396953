/*
 * Immutable snapshot of what the settings screen renders: stored preferences, font choices,
 * start-menu visibility, backup progress and an optional error message.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import de.dalvorio.mQuest.base.ui.StartScreenCmds

data class SettingsUiState(
  val username: String,
  val fontSize: FontSize,
  val availableFontSizes: List<FontSize>,
  val syncAutomatically: Boolean,
  val receivePushNotifications: Boolean,
  val useExternScannerApp: Boolean,
  val menuVisibility: StartScreenCmds.Visibility,
  val backupInProgress: Boolean,
  val error: String?,
)
