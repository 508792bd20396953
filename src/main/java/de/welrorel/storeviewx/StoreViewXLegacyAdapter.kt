/*
 * Starts StoreViewXActivity for a result from the given activity, copying every entry of the
 * caller's bundle into the intent extras that the activity reads during onCreate.
 */
package de.welrorel.storeviewx

import android.app.Activity
import android.content.Intent
import android.os.Bundle

interface StoreViewXLegacyAdapter {
    companion object  {
        fun launch(context: Activity, reqCode: Int, bundle: Bundle) {
            with(Intent(context, StoreViewXActivity::class.java)) context@{
                // Configuration
                this@context.putExtras(bundle)
                // Launch
                context.startActivityForResult(this@context, reqCode)
            }
        }
    }
}
