/*
 * Starts StoreViewXActivity from the intent that StoreViewXLegacyAdapter.launch builds out of a
 * question bundle, and checks how the activity finishes. questionIntent captures that intent from
 * the host's started activities. Each test builds the activity from it, idles the main looper and
 * then reads the activity's state, its companion fields or its result code.
 */
package de.welrorel.storeviewx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import de.welrorel.storeviewx.screens.camera.CameraViewModel
import de.welrorel.storeviewx.screens.grid.GridViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The module as the grid-photo question opens it: the question's bundle becomes the extras.
 */
@RunWith(RobolectricTestRunner::class)
class StoreViewXActivityTest {

    /**
     * Creates a throwaway host activity, launches with request code 223 and returns the captured
     * intent. Passing withSessionId false leaves out the session id extra.
     */
    private fun questionIntent(withSessionId: Boolean = true): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bundle = Bundle().apply {
            putString("cm_cfg_key__photo_dir_path", File(host.filesDir, "media").absolutePath)
            putString("cm_cfg_key__photo_filename_prefix", "Q-V-12+")
            if (withSessionId) putString("cm_cfg_key__session_id", "session-1")
            putString("cm_cfg_key__session_title", "Shelf")
        }
        StoreViewXLegacyAdapter.launch(host, 223, bundle)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(223, started.requestCode)
        return started.intent
    }

    @Test
    fun opensWithTheQuestionsExtras() {
        val intent = questionIntent()
        assertEquals(StoreViewXActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(StoreViewXActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertEquals("session-1", StoreViewXActivity.sessionId)
        // Both values are read from the companion, not from the activity instance.
        assertEquals("Q-V-12+", StoreViewXActivity.imageFilePrefix)
        // A new session gets its settings record.
        repeat(200) { if (activity.configHelper.sessionConfig.value == null) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        // The loop above polls up to 200 times, 10 ms apart with the main looper idled, about two
        // seconds in all. If no record arrives, this assertion fails.
        assertEquals("session-1", activity.configHelper.sessionConfig.value?.sessionId)
    }

    @Test
    fun missingRequiredExtraClosesWith501() {
        // Without the session id extra the activity closes itself with result code 501.
        val activity = Robolectric.buildActivity(StoreViewXActivity::class.java, questionIntent(false)).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertEquals(501, shadowOf(activity).resultCode)
    }

    @Test
    fun finishingTheSessionReturnsResultOk() {
        val activity = Robolectric.buildActivity(StoreViewXActivity::class.java, questionIntent()).setup().get()
        ShadowLooper.idleMainLooper()
        // The grid's view model and the activity share one ResultManager.
        ViewModelProvider(activity)[GridViewModel::class.java].conclude(Activity.RESULT_OK)
        // Idled again so anything conclude posted to the main looper runs before the asserts.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun leavingTheCameraBeforeTheFirstImageClosesWith101() {
        val activity = Robolectric.buildActivity(StoreViewXActivity::class.java, questionIntent()).setup().get()
        ShadowLooper.idleMainLooper()
        // The code 101 given to the camera's view model comes back unchanged as the activity's
        // result code.
        ViewModelProvider(activity)[CameraViewModel::class.java].conclude(101)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertEquals(101, shadowOf(activity).resultCode)
    }
}
