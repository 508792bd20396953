/*
 * Adds helpers around SessionConfig: JSON encoding into an id-and-text pair for storage, plus
 * display text and string resources for its enums.
 */
@file:JvmName("SessionConfigKt")

package de.welrorel.storeviewx.models

import androidx.annotation.StringRes
import de.welrorel.storeviewx.R
import kotlinx.serialization.json.Json

/**
 * Returns (sessionId, JSON of the whole config), so the id can serve as the key for the encoded
 * value.
 */
fun SessionConfig.toSaveable(): Pair<String, String> {
    val jsonString = Json.encodeToString(SessionConfig.serializer(), this)
    return Pair(sessionId, jsonString)
}
fun SessionConfig.DistanceConfig.printable(): String {
    return when(this) {
        SessionConfig.DistanceConfig.ZERO_POINT_FIVE -> "0.5"
        SessionConfig.DistanceConfig.ONE_POINT_ZERO -> "1.0"
        SessionConfig.DistanceConfig.ONE_POINT_FIVE -> "1.5"
    }
}

@StringRes
fun SessionConfig.OrientationConfig.stringRes(): Int {
    return when(this) {
        SessionConfig.OrientationConfig.PORTRAIT -> R.string.bottom_bar__orientation_label_portrait
        SessionConfig.OrientationConfig.LANDSCAPE -> R.string.bottom_bar__orientation_label_landscape
    }
}
