package de.welrorel.storeviewx

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import de.welrorel.storeviewx.util.InvokeDuplicateStoreViewXInstance
import de.welrorel.storeviewx.util.StoreViewXInstanceIsNullException

class StoreViewX private constructor(private val activityResultRegistry: ActivityResultRegistry): DefaultLifecycleObserver {

    /**
     * This is responsible for listening on activity results and adapting them to listeners.
     */
    val activityResult: MutableLiveData<ActivityResult> by lazy { MutableLiveData<ActivityResult>() }

    // Instance that registers and launches the activity
    private lateinit var resultLauncher : ActivityResultLauncher<Intent>

    companion object {
        // Module's launcher key specifications
        const val ACTIVITY_LAUNCHER_KEY = "storeviewx-launcher"

        // Module's request code
        const val ACTIVITY_REQUEST_CODE = 987423

        // Error in module
        const val RESULT_CODE__ERROR = 501

        // close module
        const val RESULT_CODE__MODULE_CLOSED = 101

        // Extra data keys required when launching the activity
        const val EXTRA_KEY_SESSION_ID = "cm_cfg_key__session_id"
        const val EXTRA_KEY_SEED_COLOR = "cm_cfg_key__seed_color"
        const val EXTRA_KEY_PATH_TO_STORAGE = "cm_cfg_key__photo_dir_path"
        const val EXTRA_KEY_IMAGE_FILE_PREFIX = "cm_cfg_key__photo_filename_prefix"
        const val EXTRA_KEY_BUNDLE_NAME = "cm_cfg_key__session_title"
        const val EXTRA_KEY_MODULE_LANGUAGE = "cm_cfg_key__module_language"
        const val EXTRA_KEY_IMAGE_QA_ENABLED = "cm_cfg_key__enable_image_qa"
        const val EXTRA_KEY_DISTANCE_SELECTION_ENABLED = "cm_cfg_key__enable_distance_selection"
        const val EXTRA_KEY_ZOOM_SELECTION_ENABLED = "cm_cfg_key__enable_zoom_selection"

        // Target saved image resolution (width * height)
        const val TARGET_IMAGE_RESOLUTION_WIDTH = 1516
        const val TARGET_IMAGE_RESOLUTION_HEIGHT = 2016

        // Replaced once its owner is destroyed, so at most one live StoreViewX exists, bound to
        // the registry given to the latest build.
        private lateinit var _instance : StoreViewX

        fun build(owner: LifecycleOwner, activityResultRegistry: ActivityResultRegistry) {
            // A second build while the current instance's owner is still alive reaches the throw.
            if (::_instance.isInitialized && !_instance.released) throw InvokeDuplicateStoreViewXInstance()
            _instance = StoreViewX(activityResultRegistry)
            // Observing the lifecycle lets onCreate register resultLauncher; startNewSession
            // and resumeSessionWithId fail until that has happened.
            owner.lifecycle.addObserver(_instance)
        }

        fun getInstance() : StoreViewX {
            try {
                // Callers must run build first; otherwise the lateinit read fails and is reported
                // as StoreViewXInstanceIsNullException.
                return _instance
            }catch (ex: UninitializedPropertyAccessException) {
                throw StoreViewXInstanceIsNullException()
            }
        }
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // postValue hands the result to the main thread asynchronously, so observers may see only
        // the latest of results posted in quick succession.
        resultLauncher = activityResultRegistry.register(ACTIVITY_LAUNCHER_KEY, owner, ActivityResultContracts.StartActivityForResult()) {
            activityResult.postValue(it)
        }
    }

    // Set once the owner is destroyed and the launcher is unregistered.
    private var released = false

    override fun onDestroy(owner: LifecycleOwner) {
        if (::resultLauncher.isInitialized) resultLauncher.unregister()
        owner.lifecycle.removeObserver(this)
        released = true
        super.onDestroy(owner)
    }

    /**
     * - Launches StoreViewX with a new session
     */
    fun startNewSession(context: Context) {
        // No EXTRA_KEY_SESSION_ID extra is set here, unlike resumeSessionWithId.
        val intent = Intent(context, StoreViewXActivity::class.java)
        resultLauncher.launch(intent)
    }

    /**
     * - Launches StoreViewX with the given session id
     */
    fun resumeSessionWithId(context: Context, sessionId:String) {
        val intent = Intent(context, StoreViewXActivity::class.java)
        intent.putExtra(EXTRA_KEY_SESSION_ID, sessionId)
        resultLauncher.launch(intent)
    }
}
