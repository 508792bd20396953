package de.dalvorio.mQuestSurvey.modules.grid_cam;

import android.app.Activity;

import java.util.HashMap;

/**
 * Holds the camera module contract (Spec), its config keys (Config) and its exception type
 * (CamException).
 */
public class CameraModule {


    /**
     * The shared instance is created on first request and kept for the life of the process.
     */
    private static CameraModule singletonInstance;

    /**
     * Private, so no code outside this class can create another instance.
     */
    private CameraModule() {
    }

    /**
     * Creates the shared instance on the first call and returns the same object on every later
     * call.
     */
    public static CameraModule getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new CameraModule();
        }
        return singletonInstance;
    }

    /**
     * This interface describes an integration of the camera module. There may be
     * different implementations for a singe method, so it's crutial, that all implementations
     * behaves the same in general! Implementations may vary in used libraries, location, etc.
     * but not in the defined behaviour and return values!
     */
    public interface Spec {

        /**
         * Configures this camera module. This method allows to provide some context or additional
         * settings for the camera module in form of a map.
         *
         * @return An empty String or a null value if the execution was successful. Otherwise a message or JSON describing the error if one occurs.
         */
        String setup(HashMap<String, String> cfg, Activity hostActivity) throws CamException;

        /**
         * Starts the grid camera or its module. The implementations may present a new activity, launch an fragment dialog or
         * whatever is needed.
         *
         * @param hostActivity             This activity might used for content resolvement (e.g. getText())
         * @param hostActivityCallbackCode The Callback-code for {@link Activity#startActivityForResult(Intent, int)} (or {@link AppCompatActivity#startActivityForResult(Intent, int)}
         * @param sessionIdToResume        Provide a session-id of a previous capture-session which was not ended or just paused, which should get resumed
         * @param sessionTitle             Provide a title for the capture session (will be used as title for the generated report(s))
         * @throws CamException
         */
        void start(Activity hostActivity, int hostActivityCallbackCode, String sessionIdToResume, String sessionTitle) throws CamException;

        /**
         * Resumes the grid camera or its module. The implementations may present a new activity, launch a fragment dialog or
         * whatever is needed.
         * <p/>
         * By default the operation to resume is simply called {@link #start(Activity, int, String, String)}!
         * Do not overwrite a meaningful implementation by an empty one for code-consistency reasons.
         *
         * @param hostActivity             This activity might used for content resolvement (e.g. getText())
         * @param hostActivityCallbackCode The Callback-code for {@link Activity#startActivityForResult(Intent, int)} (or {@link AppCompatActivity#startActivityForResult(Intent, int)}
         * @param sessionIdToResume        Provide a session-id of a previous capture-session which was not ended or just paused, which should get resumed
         */
        void resume(Activity hostActivity, int hostActivityCallbackCode, String sessionIdToResume);


        /**
         * If this modules was valid, this code shall be delivered by {@link Activity#onActivityResult(int, int, Intent)} if the module was left through a menu item,
         * e.g. left using an arrow back.
         */
        int RESULT_CODE__MODULE_CLOSED = 101;

        /**
         * This code indicates, that an internal error occurred
         */
        int RESULT_CODE__ERROR_XYZ = 501;
    }

    /**
     * Holds known/available config options for this module, such as the languages, colors, etc.
     */
    public interface Config {

        /**
         * Akin to {@link Locale#getLanguage()}.
         */
        String KEY_MODULE_LANGUAGE = "cm_cfg_key__module_language";

        /**
         * A color (seed-color)
         */
        String KEY_MODULE_PRIMARY_COLOR = "cm_cfg_key__seed_color";

        /**
         * A path where the module shall store or load media-content from.
         * E.g. the full qualified path to an folder, where captured images could be stored into.
         */
        String KEY_PHOTO_DIRECTORY_PATH = "cm_cfg_key__photo_dir_path";

        /**
         * An (optional) prefix of a filename, which should get prepended for each generated image
         */
        String KEY_PHOTO_FILENAME_PREFIX = "cm_cfg_key__photo_filename_prefix";

        /**
         * true or false, to turn on or of image-qa. If an module implementation can change this property but does not do so, this won't be a failure condition,
         * but will be treaded as an ignored config.
         */
        String KEY_ENABLE_IMAGE_QA = "cm_cfg_key__enable_image_qa";

        /**
         * A id of a previous session to resume or just continue editing.
         * The data in the session depends on the implementation and might not get restored on all levels.
         * The implementation does not even have to support any form of re-loading of a session.
         */
        String KEY_CAPTURE_SESSION_ID_TO_RESUME = "cm_cfg_key__session_id";

        /**
         * Sets a title for the capture session. If this is not provided, the module may use a formatted date or generate some uid(s) from it, to set the value of
         * attributes or elements within reports (pdf) etc.
         */
        String KEY_SESSION_TITLE = "cm_cfg_key__session_title";

    }

    /**
     * Unchecked, so callers of Spec methods are not forced to catch it despite the throws clauses.
     * Because it is an inner, non-static class, each instance is tied to an enclosing CameraModule
     * instance.
     */
    public class CamException extends RuntimeException {

        /**
         * Declared as an instance constant rather than a static one, so it is read through an
         * exception object, not through the class.
         */
        public final int CAM_ERROR_SETUP_MISSING_CONFIGURATION_XYZ = 999;
        /**
         * Fixed at construction from defaultErrCode and never changed afterwards.
         */
        private final int errorCode;


        /**
         * defaultErrCode becomes the stored error code. s and throwable are passed to
         * RuntimeException as its message and cause.
         */
        public CamException(int defaultErrCode, String s, Throwable throwable) {
            super(s, throwable);
            this.errorCode = defaultErrCode;
        }
    }
}
