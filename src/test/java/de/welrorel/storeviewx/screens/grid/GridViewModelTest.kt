/*
 * Drives GridViewModel through a session: start, add a photo, pick a cell, undo, re-crop, and
 * restore from a saved record. The repository and helpers are created here and passed to each view
 * model, so tests can seed or read the repository and inspect the cell helper directly. Photos are
 * real JPEG files in the media directory with crop data as JSON in the EXIF user comment. waitFor
 * idles the main looper until asynchronous state arrives.
 */
package de.welrorel.storeviewx.screens.grid

import android.content.Intent
import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import de.welrorel.storeviewx.InMemoryDataStoreRepository
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.GridElementData.GridElementType
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.models.toSaveable
import de.welrorel.storeviewx.util.cells.CellHelper
import de.welrorel.storeviewx.util.config.ConfigHelper
import de.welrorel.storeviewx.util.result.ResultManager
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The grid: restore, pick a cell, add the photo, undo, re-crop, finish.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GridViewModelTest {

    private val repo = InMemoryDataStoreRepository()
    private val configHelper = ConfigHelper(repo)
    private val cellHelper = CellHelper()
    private val resultManager = ResultManager()
    private lateinit var dir: File

    @Before
    fun startModule() {
        dir = File(ApplicationProvider.getApplicationContext<android.app.Application>().filesDir, "media")
        // The session id s1 is also the key under which the repository holds the session.
        val intent = Intent(ApplicationProvider.getApplicationContext(), StoreViewXActivity::class.java)
            .putExtra("cm_cfg_key__photo_dir_path", dir.absolutePath)
            .putExtra("cm_cfg_key__photo_filename_prefix", "Q-V-12+")
            .putExtra("cm_cfg_key__session_id", "s1")
        // Only the companion settings are wanted here; the activity is not shown.
        Robolectric.buildActivity(StoreViewXActivity::class.java, intent).create()
    }

    /**
     * Idles the main looper and checks the condition up to 200 times with 10 ms sleeps between,
     * about two seconds, then fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun newViewModel() = GridViewModel(ApplicationProvider.getApplicationContext(), configHelper, cellHelper, resultManager)

    /**
     * Writes a 40 by 30 JPEG at full quality with the given crop data as JSON in its EXIF user
     * comment, so undo and re-crop find a real file.
     */
    private fun photo(name: String, exif: CustomImageExifData): String {
        dir.mkdirs()
        val file = File(dir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        ExifInterface(file.absolutePath).apply { setAttribute(ExifInterface.TAG_USER_COMMENT, exif.toJsonString()); saveAttributes() }
        return name
    }

    /**
     * Waits for the first grid, then persists a settings record for s1 and waits until the view
     * model's state holds it. Tests add images only after this.
     */
    private fun newSession(): GridViewModel {
        val vm = newViewModel()
        waitFor { vm.uiState.value.grid.isNotEmpty() }
        configHelper.persistConfig(SessionConfig("s1"))
        waitFor { vm.uiState.value.sessionConfig != null }
        return vm
    }

    @Test
    fun addingThePhotoOfTheFirstCellGrowsTheGridAndPersistsIt() {
        val vm = newSession()
        vm.addImage("Q-V-12+_0_0.jpeg")
        val grid = vm.uiState.value.grid
        assertEquals(GridElementType.IMAGE, grid[0][0].type)
        assertEquals(GridElementType.CAN_ADD, grid[0][1].type)
        assertEquals(GridElementType.CAN_ADD, grid[1][0].type)
        // The wait passes once the text stored under s1 names the photo.
        waitFor { repo.values["s1"]?.contains("Q-V-12+_0_0.jpeg") == true }
    }

    @Test
    fun savedSessionIsRestored() {
        val grid = listOf(listOf(GridElementData(GridElementType.IMAGE, GridElementData.Coordinate(0, 0), "a.jpeg")))
        val saved = SessionConfig("s1", gridState = grid, gridHistory = listOf(grid), images = listOf("a.jpeg"))
        // The second element of toSaveable is the stored text. Placing it under s1 before the view
        // model is built gives the view model something to restore.
        repo.values["s1"] = saved.toSaveable().second
        val vm = newViewModel()
        waitFor { vm.uiState.value.grid == grid }
        assertEquals(listOf("a.jpeg"), vm.uiState.value.images)
    }

    @Test
    fun pickingACellHandsItsNeighboursToTheCamera() {
        val vm = newSession()
        vm.addImage("Q-V-12+_0_0.jpeg")
        val cell = vm.uiState.value.grid[0][1]
        vm.onCellClick(cell)
        // grid[0][0] counts as the top neighbour of grid[0][1], and the left neighbour is null.
        assertEquals(GridElementData.Coordinate(0, 1), cellHelper.currentCoordinates)
        assertEquals("Q-V-12+_0_0.jpeg", cellHelper.adjacentCellTop?.imagePath)
        assertEquals(null, cellHelper.adjacentCellLeft)
    }

    @Test
    fun undoDeletesTheLastPhotoAndRewindsTheGrid() {
        val vm = newSession()
        val name = photo("Q-V-12+_0_0.jpeg", CustomImageExifData(1.0, 0, 0, 40, 30, 0, 0, 30, 40, 1f))
        vm.addImage(name)
        vm.onUndoClick()
        assertFalse(File(dir, name).exists())
        assertEquals(GridElementType.CAN_ADD, vm.uiState.value.grid[0][0].type)
        assertTrue(vm.uiState.value.images.isEmpty())
    }

    @Test
    fun reCropRewritesTheExifRectangle() {
        val vm = newSession()
        val exif = CustomImageExifData(1.0, 0, 0, 40, 30, 0, 0, 30, 40, 1f)
        val name = photo("Q-V-12+_0_0.jpeg", exif)
        vm.addImage(name)
        val path = File(dir, name).absolutePath
        // The corners (5,3), (25,3), (25,13) and (5,13) give left 5, top 3, width 25 − 5 = 20 and
        // height 13 − 3 = 10. Every other EXIF field keeps its value.
        vm.onImageCutoutModified(listOf(5f, 3f, 25f, 3f, 25f, 13f, 5f, 13f), path, exif)
        val stored = Json.decodeFromString(CustomImageExifData.serializer(), ExifInterface(path).getAttribute(ExifInterface.TAG_USER_COMMENT)!!)
        assertEquals(exif.copy(left = 5, top = 3, width = 20, height = 10), stored)
    }
}
