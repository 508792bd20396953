/*
 * Applies the language in StoreViewXActivity.language to the process default locale and to the
 * given context's resources, so later string lookups through that context use it.
 */
package de.welrorel.storeviewx.util.localization

import android.content.Context
import android.content.res.Configuration
import de.welrorel.storeviewx.StoreViewXActivity
import java.util.Locale

interface LocalizationHelper {
    companion object {

        fun setupLocalizedContext(mContext: Context) {
            // Without a language, nothing is changed.
            val lang = StoreViewXActivity.language ?: return
            val locale = Locale(lang)
            Locale.setDefault(locale)
            val config: Configuration = mContext.resources.configuration
            config.setLocale(locale)
            mContext.createConfigurationContext(config)
            mContext.resources.updateConfiguration(
                config,
                mContext.resources.displayMetrics
            )
        }
    }
}
