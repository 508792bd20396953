/*
 * Holds a measured distance, a crop rectangle, a grid column and row, the original image size and
 * a zoom ratio, and turns them into a JSON string.
 */
package de.welrorel.storeviewx.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class CustomImageExifData(
    @SerialName("Distance")
    val distance: Double,
    @SerialName("Top")
    val top: Int,
    @SerialName("Left")
    val left: Int,
    @SerialName("Width")
    val width: Int,
    @SerialName("Height")
    val height: Int,
    @SerialName("Column")
    val column: Int,
    @SerialName("Row")
    val row: Int,
    @SerialName("OriginalHeight")
    val originalHeight: Int,
    @SerialName("OriginalWidth")
    val originalWidth: Int,
    @SerialName("ZoomRatio")
    val zoomRatio: Float
) {
    fun toJsonString(): String {
        // Keys come from the SerialName values, such as "Distance" and "ZoomRatio", rather than
        // from the property names.
        return Json.encodeToString(this)
    }
}
