/*
 * Keeps the settings screen's state in a private mutable flow and exposes it as a UI state flow
 * mapped through toUiState. Stored preferences are read from the properties DAO once at
 * construction. Each save method first updates the in-memory state and then writes the same value
 * through the DAO extension functions. Backup runs in a coroutine that sets a progress flag,
 * records a localized error when no file path comes back, and reports the result to the caller
 * through a callback.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuest.base.ui.StartScreenCmds
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SettingsViewModel @Inject constructor(
  private val propertiesDAO: IMQuestPropertiesDAO,
) : ViewModel() {

  private val state = MutableStateFlow(SettingsViewModelState())
  /**
   * Started eagerly so the mapping runs from creation on, and seeded with the mapped current value
   * so collectors get a state immediately.
   */
  var uiState = state
    .map(SettingsViewModelState::toUiState)
    .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

  init {
    // Fields not set here, such as menuVisibility and backupInProgress, keep the values from
    // SettingsViewModelState().
    state.update {
      it.copy(
        username = propertiesDAO.getUsername(),
        fontSize = FontSize(propertiesDAO.getFontSize()),
        syncAutomatically = propertiesDAO.getSyncAutomatically(),
        receivePushNotifications = propertiesDAO.getReceivePushNotifications(),
        useExternScannerApp = propertiesDAO.getUseExternScannerApp(),
      )
    }
  }

  fun saveUsername(username: String) {
    state.update { it.copy(username = username) }
    propertiesDAO.setUsername(username)
  }

  fun saveFontSize(fontSize: FontSize) {
    state.update { it.copy(fontSize = fontSize) }
    propertiesDAO.setFontSize(fontSize.value)
  }

  fun saveSyncAutomatically(syncAutomatically: Boolean) {
    state.update { it.copy(syncAutomatically = syncAutomatically) }
    propertiesDAO.setSyncAutomatically(syncAutomatically)
  }

  fun saveReceivePushNotifications(receivePushNotifications: Boolean) {
    state.update { it.copy(receivePushNotifications = receivePushNotifications) }
    propertiesDAO.setReceivePushNotifications(receivePushNotifications)
  }

  fun saveUseExternScannerApp(useExternScannerApp: Boolean) {
    state.update { it.copy(useExternScannerApp = useExternScannerApp) }
    propertiesDAO.setUseExternScannerApp(useExternScannerApp)
  }

  fun createBackup(onDone: (String?) -> Unit) {
    state.update { it.copy(backupInProgress = true) }

    // Runs on the IO dispatcher, so the progress overlay shows while backupInProgress is true.
    viewModelScope.launch {
      val backupFilePath = withContext(Dispatchers.IO) {
        AbstractEnvAdaptorFactory.getInstance().backupMQuestData(
          "Backup",
          true,
          false
        )
      }

      // A null path counts as failure; the error stays in state until resetError clears it.
      if (backupFilePath == null) {
        state.update {
          it.copy(
            backupInProgress = false,
            error = I18NTexts.getI18NText("BACKUP_DATA_ALERT_DIALOG")
          )
        }
      } else {
        state.update { it.copy(backupInProgress = false) }
      }

      // Invoked after the state update, with the path or null, inside the coroutine launched in
      // viewModelScope.
      onDone(backupFilePath)
    }
  }

  fun resetError() {
    state.update { it.copy(error = null) }
  }

  /**
   * In this class, menuVisibility changes only here, by recomputing it through
   * StartScreenCmds.Visibility.setup().
   */
  fun reloadMenuVisibility() {
    state.update { it.copy(
      menuVisibility = StartScreenCmds.Visibility.setup()
    ) }
  }
}
