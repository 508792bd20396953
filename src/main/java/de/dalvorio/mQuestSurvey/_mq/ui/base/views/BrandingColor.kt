/*
 * Turns the configured hex color strings into ARGB ints with Color.parseColor, reading the
 * configuration again on every call, so no parsed color is cached. On an unparsable value, the
 * primary getter resets the "app_primary_color" setting through MQuestConfiguration.resetConfig
 * and parses again. The secondary getter has no such fallback. Fixed grays sit alongside for
 * disabled and background use.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.views

import android.graphics.Color
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration

class BrandingColor {
    companion object {
        val SUPER_LIGHT_GRAY = Color.parseColor("#ffDDDDDD")
        const val not_enabled = Color.GRAY
        val primaryHex: String
            get() = AbstractQuestioningBaseFactory.getInstance().questioningEnvAdaptor.primaryColor

        // An invalid configured color is reset before parsing again
        private val primaryColorConfig: Int
            /**
             * If the value read after the reset also fails to parse, that second exception reaches
             * the caller.
             */
            private get() = try {
                Color.parseColor(
                    AbstractQuestioningBaseFactory.getInstance().questioningEnvAdaptor.primaryColor
                )
            } catch (e: Exception) {
                MQuestConfiguration.resetConfig(
                    AbstractQuestioningBaseFactory.getInstance().mQuestPropertiesDAO,
                    "app_primary_color"
                )
                Color.parseColor(
                    AbstractQuestioningBaseFactory.getInstance().questioningEnvAdaptor.primaryColor
                )
            }
        private val secondaryColorConfig: Int // Will fail without valid hex color
            private get() = Color.parseColor(
                AbstractQuestioningBaseFactory.getInstance().questioningEnvAdaptor.secondaryColor
            )

        fun getPrimary(): Int {
            return primaryColorConfig
        }

        fun getSecondary(): Int {
            return secondaryColorConfig
        }
    }
}
