/*
 * Holds the settings screen's state, with a default for every field, and turns it into the
 * SettingsUiState that the screen renders.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import de.dalvorio.mQuest.base.ui.StartScreenCmds

/**
 * A fresh instance starts with an empty username, FontSize(0), every size that
 * FontSize.getAllAvailable returns, all three toggles and backupInProgress false, and error null.
 * toUiState copies each of the nine fields unchanged.
 */
internal data class SettingsViewModelState(
    val username: String = "",
    val fontSize: FontSize = FontSize(0),
    val availableFontSizes: List<FontSize> = FontSize.getAllAvailable(),
    val syncAutomatically: Boolean = false,
    val receivePushNotifications: Boolean = false,
    val useExternScannerApp: Boolean = false,
    val menuVisibility: StartScreenCmds.Visibility = StartScreenCmds.Visibility.setup(),
    val backupInProgress: Boolean = false,
    val error: String? = null,
) {

    /**
     * Represents the internal state as the Settings UI State that the app
     * should use to render itself.
     */
    fun toUiState(): SettingsUiState =
        SettingsUiState(
            username = username,
            fontSize = fontSize,
            availableFontSizes = availableFontSizes,
            syncAutomatically = syncAutomatically,
            receivePushNotifications = receivePushNotifications,
            useExternScannerApp = useExternScannerApp,
            menuVisibility = menuVisibility,
            backupInProgress = backupInProgress,
            error = error
        )
}
