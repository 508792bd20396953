/*
 * Keeps the image grid of a capture session in one state flow and exposes it as UI state. The grid
 * is a list of columns, and each column is a list of cells indexed by row. On start it is restored
 * from the stored session config, or created as a single add cell that is selected at once. A cell
 * click records the cell and its top and left neighbours. addImage then fills that cell, grows the
 * grid, turns cells with image neighbours into add cells, appends the result to the history and
 * persists the session config; onUndoClick steps back through that history, and
 * onImageCutoutModified writes crop bounds into an image's EXIF data.
 */
package de.welrorel.storeviewx.screens.grid

import android.content.Context
import android.content.Intent
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.GridElementData.GridElementType
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.util.NullGridException
import de.welrorel.storeviewx.util.cells.CellHelper
import de.welrorel.storeviewx.util.config.ConfigHelper
import de.welrorel.storeviewx.util.result.ResultManager
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Orchestrates the image grid's dataflow.
 */
@HiltViewModel
class GridViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val configHelper: ConfigHelper,
    private val cellHelper: CellHelper,
    private val resultManager: ResultManager
) : ViewModel() {
    /**
     * Methods change this only through update with copy, so the mapped uiState gets a new value
     * after each change.
     */
    private val state = MutableStateFlow(GridViewModelState())
    /**
     * Eagerly starts collecting in viewModelScope, so uiState follows state even before the screen
     * collects it; its first value is mapped from the default state.
     */
    var uiState: StateFlow<GridScreenUiState> = state.map { it.toUiState() }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        state.value.toUiState()
    )

    /**
     * Mirrors each emitted session config into state; addImage and onUndoClick build the config
     * they persist from this copy.
     */
    private val sessionConfigObserver = Observer<SessionConfig?> { config ->
        state.update { it.copy(sessionConfig = config) }
    }

    init {
        // Restores grid, history and images from the stored session config, or starts a fresh grid
        viewModelScope.launch {
            // Grid, history and images below come from this single read; later config changes
            // reach state only through the observer.
            val sessionConfig = configHelper.getConfig()
            // observeForever has no lifecycle owner, so the observer is removed in onCleared.
            configHelper.sessionConfig.observeForever(sessionConfigObserver)
            val grid =
                if (sessionConfig?.gridState.isNullOrEmpty()) {
                    // A missing or empty stored grid yields one column holding a single add cell
                    // at (0,0), which also becomes lastClickedCell.
                    buildInitialGrid()
                } else {
                    sessionConfig?.gridState
                }

            if (grid == null) throw NullGridException()

            // Without a stored history the current grid is the first entry, so undoing the first
            // image returns to it.
            val gridStates = sessionConfig?.gridHistory ?: listOf(grid)
            val images = sessionConfig?.images ?: emptyList()
            val isGridRectangular = isGridRectangular(grid)

            state.update {
                it.copy(
                    grid = grid,
                    gridStates = gridStates,
                    images = images,
                    isGridRectangular = isGridRectangular
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        configHelper.sessionConfig.removeObserver(sessionConfigObserver)
    }

    /**
     * Passes [resultCode] on to the [ResultManager].
     *
     * @param resultCode result code to hand back to the calling application
     */
    fun conclude(resultCode: Int) {
        // Hands an empty Intent on together with the code.
        resultManager.setResult(resultCode, Intent())
    }

    private fun buildInitialGrid(): MutableList<MutableList<GridElementData>> {
        // Copies each column, so adding to the result leaves the list held in state unchanged.
        val grid = state.value.grid.map { it.toMutableList() }.toMutableList()
        val element =
            GridElementData(
                type = GridElementType.CAN_ADD,
                coordinate = GridElementData.Coordinate(0, 0)
            )
        if (state.value.grid.isEmpty()) grid.add(mutableListOf(element))
        // Column and row are both 0, so no neighbour lookup runs; selecting the cell makes the
        // first addImage target (0,0).
        onCellClick(element)
        return grid
    }

    /**
     * Used to grow the grid depending on the cell at [clickedColIndex] and [clickedRowIndex] that is
     * clicked.
     *
     * **NOTE:** This function **only** checks for cells clicked in the first column or the first row
     *
     * @param clickedColIndex column index of the clicked cell
     * @param clickedRowIndex row index of the clicked cell
     * @param grid the grid to manipulate
     *
     * @return manipulated grid
     */
    private fun growGridFromCellClick(
        clickedColIndex: Int,
        clickedRowIndex: Int,
        grid: MutableList<MutableList<GridElementData>>
    ): MutableList<MutableList<GridElementData>> {
        // Clicking the bottom cell of column 0 extends column 0 by an add cell and pads each
        // shorter column with one unassigned cell; for example, with two columns of two cells, a
        // click at (0,1) adds CAN_ADD (0,2) and UNASSIGNED (1,2).
        if (clickedColIndex == 0 && grid[clickedColIndex].size - 1 == clickedRowIndex) {
            grid[clickedColIndex].add(
                GridElementData(
                    GridElementType.CAN_ADD,
                    GridElementData.Coordinate(clickedColIndex, clickedRowIndex + 1)
                )
            )

            grid.forEachIndexed { index, currentColumn ->
                if (index > 0 && currentColumn.size < grid[0].size)
                    currentColumn.add(
                        GridElementData(
                            GridElementType.UNASSIGNED,
                            GridElementData.Coordinate(index, currentColumn.size)
                        )
                    )
            }
        }
        // Clicking the top cell of the last column appends a column with an add cell on top. Both
        // branches can run: on a 1x1 grid, a click at (0,0) first makes column 0 two cells high,
        // then adds column 1 as CAN_ADD (1,0) and UNASSIGNED (1,1).
        if (clickedRowIndex == 0 && clickedColIndex == grid.size - 1) {
            val newColumn = mutableListOf(
                GridElementData(
                    type = GridElementType.CAN_ADD,
                    coordinate = GridElementData.Coordinate(clickedColIndex + 1, clickedRowIndex)
                ),
            )
            var rowIndexI = newColumn[0].coordinate.rowIndex
            // Reads column 0's height after the first branch may have grown it, so the new column
            // matches it.
            while (newColumn.size < grid[0].size) {
                rowIndexI++
                newColumn.add(
                    GridElementData(
                        type = GridElementType.UNASSIGNED,
                        coordinate = GridElementData.Coordinate(clickedColIndex + 1, rowIndexI)
                    )
                )
            }
            grid.add(newColumn)
        }
        return grid
    }

    private fun renderAddButtons(grid: MutableList<MutableList<GridElementData>>): MutableList<MutableList<GridElementData>> {
        // An unassigned cell becomes an add cell only when both its left and top neighbours hold
        // images. For example, after images at (0,0), (1,0) and (0,1), cell (1,1) turns into
        // CAN_ADD; row 0 and column 0 are never changed here.
        grid.forEachIndexed { colIndex, currentColumn ->
            currentColumn.forEachIndexed { rowIndex, currentElement ->
                if (colIndex > 0 && rowIndex > 0 && currentElement.type == GridElementType.UNASSIGNED && grid[colIndex - 1][rowIndex].type == GridElementType.IMAGE && currentColumn[rowIndex - 1].type == GridElementType.IMAGE) {
                    grid[colIndex][rowIndex] = currentElement.copy(type = GridElementType.CAN_ADD)
                }
            }
        }
        return grid
    }

    /**
     * Stores the clicked cell in [state] and passes its top and left neighbours to [cellHelper]
     * @param cellData the [GridElementData] item of the clicked cell
     */
    fun onCellClick(cellData: GridElementData) {
        val cellCoordinate = cellData.coordinate

        // Neighbours come from the current grid; a cell in row 0 has no top neighbour and a cell
        // in column 0 has no left one, and both are passed as null.
        val adjacentCellTop = if (cellCoordinate.rowIndex > 0) {
            state.value.grid[cellCoordinate.colIndex][cellCoordinate.rowIndex - 1]
        } else {
            null
        }

        val adjacentCellLeft = if (cellCoordinate.colIndex > 0) {
            state.value.grid[cellCoordinate.colIndex - 1][cellCoordinate.rowIndex]
        } else {
            null
        }

        cellHelper.setValues(cellCoordinate, adjacentCellTop, adjacentCellLeft)
        // addImage later places its image at this cell's coordinate.
        state.update { it.copy(lastClickedCell = cellData) }
    }

    /**
     * Resets the grid state to the state before the last image was taken. Also rewinds the session config to the last entry.
     */
    fun onUndoClick() {
        // The last history entry is the current grid, so dropping it leaves the previous grid as
        // the new last entry. This needs at least two entries and at least one image path.
        val gridStates = state.value.gridStates.toMutableList()
        gridStates.removeAt(gridStates.size - 1)
        val grid = gridStates.last()
        val isGridRectangular = isGridRectangular(grid)

        // addImage appends one history entry and one image path together, so the newest file
        // belongs to the grid just removed.
        val lastImageFile = File(StoreViewXActivity.sessionDir, state.value.images.last())
        if (lastImageFile.exists()) lastImageFile.delete()

        val images = state.value.images.toMutableList()
        images.removeAt(images.size - 1)

        val sessionConfig = state.value.sessionConfig?.copy(
            gridState = grid,
            gridHistory = gridStates,
            images = images
        )

        // The config is persisted before state changes; with no session config the method returns
        // here and the in-memory grid stays as it was.
        configHelper.persistConfig(sessionConfig ?: return)
        state.update {
            it.copy(
                grid = grid,
                gridStates = gridStates,
                sessionConfig = sessionConfig,
                images = images,
                isGridRectangular = isGridRectangular
            )
        }
    }

    /**
     * Places an image in the last clicked cell and adds its path to [state]'s image list
     * @param imgPath file path to the image to add
     */
    fun addImage(imgPath: String) {
        // Works on a copy of the columns, so grids already stored in the history are not altered
        // by the changes below.
        val grid = state.value.grid.map { it.toMutableList() }.toMutableList()
        // Without a selected cell, nothing is added.
        val column = state.value.lastClickedCell?.coordinate?.colIndex ?: return
        val row = state.value.lastClickedCell?.coordinate?.rowIndex ?: return
        grid[column][row] = grid[column][row].copy(
            type = GridElementType.IMAGE,
            imagePath = imgPath
        )

        // Growth and button rendering both change and return this same copied grid.
        val growedGrid = growGridFromCellClick(column, row, grid)
        val buttonedGrid = renderAddButtons(growedGrid)
        val gridHistory = state.value.gridStates.toMutableList()
        gridHistory.add(buttonedGrid)
        val images = state.value.images + imgPath


        // The session config in state is updated and persisted first; if there is none, the method
        // returns and the grid in state is not updated.
        state.update { it.copy(sessionConfig = state.value.sessionConfig?.copy(gridState = buttonedGrid, gridHistory = gridHistory, images = images)) }
        configHelper.persistConfig(state.value.sessionConfig ?: return)

        val isGridRectangular = isGridRectangular(buttonedGrid)
        state.update {
            it.copy(
                grid = buttonedGrid,
                gridStates = gridHistory,
                images = images,
                isGridRectangular = isGridRectangular
            )
        }
    }

    /**
     * Compares the second-to-last cell of the first column and of the second-to-last column; a
     * one-column grid is never rectangular. With columns [IMAGE, CAN_ADD] and [CAN_ADD,
     * UNASSIGNED], both checks read cell (0,0), so the result is true.
     */
    private fun isGridRectangular(grid: List<List<GridElementData>>) =
        if (grid.size > 1) {
            val firstColumn = grid.first()
            val secondLastColumn = grid[grid.size - 2]
            firstColumn[firstColumn.size - 2].type == GridElementType.IMAGE && secondLastColumn[secondLastColumn.size - 2].type == GridElementType.IMAGE
        } else false

    /**
     * Returns the top and left cells held by cellHelper, with the top cell first.
     */
    fun getAdjacentImages() = Pair(cellHelper.adjacentCellTop, cellHelper.adjacentCellLeft)

    fun onImageCutoutModified(
        cropPoints: List<Float>,
        path: String,
        exifData: CustomImageExifData
    ) {
        // Column and row come from exifData, not from lastClickedCell.
        val colIndex = exifData.column
        val rowIndex = exifData.row
        // Indices 0 and 2 are used as x values and indices 1 and 5 as y values, so at least six
        // points are needed; for example, [10, 20, 110, 20, 110, 70] gives left 10, top 20, width
        // 100 and height 50. Each float is truncated by toInt before subtracting.
        val exifAttribute = exifData.copy(
            left = cropPoints[0].toInt(),
            top = cropPoints[1].toInt(),
            width = cropPoints[2].toInt() - cropPoints[0].toInt(),
            height = cropPoints[5].toInt() - cropPoints[1].toInt()
        ).toJsonString()
        // Stores the crop rectangle as JSON in the user comment tag and writes it back to the file
        // at path.
        val exif = ExifInterface(path)
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, exifAttribute)
        exif.saveAttributes()

        // Replaces the cell with a copy of itself in a new grid list and puts that list into
        // state.
        val grid = state.value.grid.map { it.toMutableList() }.toMutableList()
        val element = grid[colIndex][rowIndex]
        grid[colIndex][rowIndex] = element.copy()
        state.update { it.copy(grid = grid) }
    }
}
