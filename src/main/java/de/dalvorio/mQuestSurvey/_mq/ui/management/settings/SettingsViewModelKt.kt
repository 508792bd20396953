/*
 * Extension functions that bind each settings field to one configuration key on the properties
 * DAO, pairing a typed getter with a setter for the same key. Every getter passes true and false,
 * and every setter passes true, as extra arguments whose meaning the DAO defines. Push
 * notifications use the literal key "push_enabled"; the other fields use MQuestConfigurationKeys
 * constants.
 */
@file:JvmName("SettingsViewModelKt")

package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO

internal fun IMQuestPropertiesDAO.getUsername(): String = getUTF(MQuestConfigurationKeys.USER_NAME, true, false)

internal fun IMQuestPropertiesDAO.setUsername(value: String) = setUTF(MQuestConfigurationKeys.USER_NAME, value, true)

/**
 * The view model wraps this Int in FontSize on load and passes FontSize.value back when saving.
 */
internal fun IMQuestPropertiesDAO.getFontSize(): Int = getInt(MQuestConfigurationKeys.FONT_SIZE, true, false)

internal fun IMQuestPropertiesDAO.setFontSize(value: Int) = setInt(MQuestConfigurationKeys.FONT_SIZE, value, true)

internal fun IMQuestPropertiesDAO.getReceivePushNotifications(): Boolean =
  getBoolean("push_enabled", true, false)

internal fun IMQuestPropertiesDAO.setReceivePushNotifications(value: Boolean) =
  setBoolean("push_enabled", value, true)

internal fun IMQuestPropertiesDAO.getSyncAutomatically(): Boolean =
  getBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, false)

internal fun IMQuestPropertiesDAO.setSyncAutomatically(value: Boolean) =
  setBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, value, true)

internal fun IMQuestPropertiesDAO.getUseExternScannerApp(): Boolean =
  getBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, true, false)

internal fun IMQuestPropertiesDAO.setUseExternScannerApp(value: Boolean) =
  setBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, value, true)
