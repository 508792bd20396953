/*
 * Defines the server profiles offered as selectable options, each pairing a key with a display
 * text fetched from I18NTexts when its object is first initialized.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable

sealed class Profile(val key: String, override val displayValue: String) : Selectable {
    /**
     * None is left out of allAvailable.
     */
    object None : Profile("", "")

    object Manual : Profile("manual", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_MANUAL"))
    object Showcase : Profile("showcase", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_SHOWCASE"))
    object OIDC : Profile(
        "oidc", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_OPENID_CONNECT_KEY")
    )

    companion object {

        /**
         * The list is built lazily on first access, and its order puts Showcase first, not the
         * declaration order.
         */
        val allAvailable: List<Profile> by lazy { listOf(Showcase, Manual, OIDC) }
    }
}
