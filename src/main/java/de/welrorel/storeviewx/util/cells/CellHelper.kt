/*
 * Holds a mutable record of one cell's coordinates and its top and left neighbours; setValues
 * writes all three together and resetValues clears all three to null.
 */
package de.welrorel.storeviewx.util.cells

import de.welrorel.storeviewx.models.GridElementData

class CellHelper {
    
    var currentCoordinates: GridElementData.Coordinate? = null
        
    var adjacentCellTop: GridElementData? = null
        
    var adjacentCellLeft: GridElementData? = null
    
    /**
     * Sets all cell coordinate values at once.
     */
    fun setValues(
        coordinates: GridElementData.Coordinate,
        topCell: GridElementData? = null,
        leftCell: GridElementData? = null
    ) {
        currentCoordinates = coordinates
        // Neighbour arguments left out default to null, so a call without them also clears any
        // neighbour stored by an earlier call.
        adjacentCellTop = topCell
        adjacentCellLeft = leftCell
    }
    
    /**
     * Resets all cell coordinate values to null.
     */
    fun resetValues() {
        currentCoordinates = null
        adjacentCellTop = null
        adjacentCellLeft = null
    }
}
