package de.dalvorio.mQuestSurvey.ui.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

// Walks up the ContextWrapper chain until the hosting Activity is found.
fun Context.getActivity(): Activity? {
    var ctx = this
    while (ctx !is Activity) {
        if (ctx is ContextWrapper) {
            ctx = ctx.baseContext
        } else {
            // A context that is neither an Activity nor a wrapper ends the search with null.
            return null
        }
    }
    return ctx
}
