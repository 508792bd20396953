/*
 * Builds CategoryLimits from a semicolon-separated string in the order in, out, manning; noLimits
 * puts Int.MAX_VALUE everywhere, a limit that no Int can exceed.
 */
@file:JvmName("CategoryLimitsKt")

package de.dalvorio.mQuestSurvey.traffic

import android.text.TextUtils

fun noLimits(): CategoryLimits {
    return CategoryLimits(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
}

fun parseLimits(limitsString: String): CategoryLimits {
    val tokens = TextUtils.split(limitsString, ";")
    if (tokens == null || tokens.size == 0) {
        return noLimits()
    } else if (tokens.size > 3) {
        return noLimits()
    }

    // Missing trailing values mean no limit
    return CategoryLimits(
        inLimit = tokens[0].toIntOrNull() ?: Int.MAX_VALUE,
        outLimit = tokens.getOrNull(1)?.toIntOrNull() ?: Int.MAX_VALUE,
        manningLimit = tokens.getOrNull(2)?.toIntOrNull() ?: Int.MAX_VALUE
    )
}
