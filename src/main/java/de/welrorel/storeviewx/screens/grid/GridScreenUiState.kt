/*
 * Bundles the grid screen's state into one immutable value, which is changed by copying rather
 * than by mutation.
 */
package de.welrorel.storeviewx.screens.grid

import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.SessionConfig

/**
 * Each entry of gridStates is a whole grid shaped like grid; sessionConfig and lastClickedCell may
 * be null.
 */
data class GridScreenUiState(
    val grid: List<List<GridElementData>>,
    val gridStates: List<List<List<GridElementData>>>,
    val sessionConfig: SessionConfig?,
    val images: List<String>,
    val lastClickedCell: GridElementData?,
    val isGridRectangular: Boolean
)
