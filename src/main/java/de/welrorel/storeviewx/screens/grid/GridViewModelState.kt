package de.welrorel.storeviewx.screens.grid

import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.SessionConfig

/**
 * Internal state holder for the grid screen.
 *
 * The [toUiState] method exposes a snapshot of this state as
 * an immutable [GridScreenUiState] to the UI layer.
 */
data class GridViewModelState(
    val grid: List<List<GridElementData>> = emptyList(),
    val gridStates: List<List<List<GridElementData>>> = emptyList(),
    val sessionConfig: SessionConfig? = null,
    val images: List<String> = emptyList(),
    val lastClickedCell: GridElementData? = null,
    val isGridRectangular: Boolean = false
) {
    /**
     * Converts this internal state to an immutable UI state object.
     */
    fun toUiState(): GridScreenUiState {
        // Fields are passed through unchanged and no list is copied here, so the UI state holds
        // the same list instances as this state.
        return GridScreenUiState(
            grid = grid,
            gridStates = gridStates,
            sessionConfig = sessionConfig,
            images = images,
            lastClickedCell = lastClickedCell,
            isGridRectangular = isGridRectangular
        )
    }
}
