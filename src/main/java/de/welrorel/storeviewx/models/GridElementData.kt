/*
 * Holds one serializable grid cell: its kind, its column and row position, and an optional image
 * path. New cells default to unassigned.
 */
package de.welrorel.storeviewx.models

import kotlinx.serialization.Serializable

@Serializable
data class GridElementData(
    val type: GridElementType = GridElementType.UNASSIGNED,
    val coordinate: Coordinate,
    val imagePath: String? = null
) {
    @Serializable
    data class Coordinate(
        val colIndex: Int,
        val rowIndex: Int
    )

    /**
     * Serialized by constant name, so renaming a constant breaks previously saved data.
     */
    enum class GridElementType{
        UNASSIGNED,
        CAN_ADD,
        IMAGE
    }
}
