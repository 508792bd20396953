/*
 * Holds one session's settings as a kotlinx-serializable record keyed by sessionId, with enums for
 * orientation and capture distance that offer their allowed choices through selectables().
 */
package de.welrorel.storeviewx.models

import kotlinx.serialization.Serializable

@Serializable
data class SessionConfig(
    val sessionId: String,
    val orientation: OrientationConfig = OrientationConfig.PORTRAIT,
    val distance: DistanceConfig = DistanceConfig.ONE_POINT_ZERO,
    val zoomRatio: Float? = 1.0f, // Zoom ratio, default to 1.0f
    val gridState: List<List<GridElementData>>? = null,
    val gridHistory: List<List<List<GridElementData>>>? = null,
    val images: List<String> = emptyList()
) {
    enum class OrientationConfig {
        PORTRAIT,
        LANDSCAPE;
        companion object {
            fun selectables() = listOf(PORTRAIT, LANDSCAPE)
        }
    }

    enum class DistanceConfig {
        ZERO_POINT_FIVE,
        ONE_POINT_ZERO,
        ONE_POINT_FIVE;

        /**
         * Maps each constant to its numeric distance, e.g. ONE_POINT_FIVE gives 1.5; the
         * exhaustive when forces any new constant to get a value here.
         */
        fun toDouble(): Double {
            return when (this) {
                ZERO_POINT_FIVE -> 0.5
                ONE_POINT_ZERO -> 1.0
                ONE_POINT_FIVE -> 1.5
            }
        }

        companion object {
            fun selectables() = listOf(ZERO_POINT_FIVE, ONE_POINT_ZERO, ONE_POINT_FIVE)
        }
    }
}
