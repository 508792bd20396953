/*
 * Maps each server setting to its configuration key through extension functions on the properties
 * DAO. A profile is stored as its key string and read back by matching that key against the
 * available profiles. A missing or unknown key gives null. The tenant is read through the DAO's
 * mandator property but written under MANDATOR_ID, so reads and writes use different accessors.
 */
@file:JvmName("ServerSettingsViewModelKt")

package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO

/**
 * Linear scan that returns the first profile whose key equals the string, or null when none
 * matches.
 */
private fun String.toProfile(): Profile? {
    Profile.allAvailable.forEach {
        if (this == it.key) {
            return it
        }
    }
    return null
}

fun IMQuestPropertiesDAO.getProfile(): Profile? = getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false)?.toProfile()

fun IMQuestPropertiesDAO.setProfile(value: Profile?) {
    // A null profile passes a null key to setUTF.
    setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, value?.key, true)
}

fun IMQuestPropertiesDAO.getTenant(): String = mandator
fun IMQuestPropertiesDAO.setTenant(value: String?) {
    setUTF(MQuestConfigurationKeys.MANDATOR_ID, value, true)
}

private fun IMQuestPropertiesDAO.getSyncAutomatically(): Boolean = getBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, false)

fun IMQuestPropertiesDAO.setSyncAutomatically(value: Boolean) {
    setBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, value, true)
}

fun IMQuestPropertiesDAO.getHost(): String = getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false)
fun IMQuestPropertiesDAO.setHost(value: String?) {
    setUTF(MQuestConfigurationKeys.GATEWAY_HOST, value, true)
}

fun IMQuestPropertiesDAO.getHostMapping(): Boolean = getBoolean(MQuestConfigurationKeys.HOST_MAPPING, true, false)
fun IMQuestPropertiesDAO.setHostMapping(value: Boolean) {
    setBoolean(MQuestConfigurationKeys.HOST_MAPPING, value, true)
}
