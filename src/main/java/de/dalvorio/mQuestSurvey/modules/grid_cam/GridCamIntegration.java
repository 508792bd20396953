/*
 * Supplies one shared GridCam, created lazily by reflection and cached in a static field. When
 * loading fails it logs and throws IllegalStateException.
 */
package de.dalvorio.mQuestSurvey.modules.grid_cam;

import android.util.Log;

@Deprecated
public class GridCamIntegration {

    private static final String EMPTY_GRID_CAM_INTEGRATION = "de.dalvorio.mQuestSurvey.modules.grid_cam.EmptyGridCam";

    private static final String DN_GRID_CAM_INTEGRATION = "de.dalvorio.mQuestSurvey._mq.custom.dn_cam.DNGridCamWrapper";

    private static GridCam cam;

    public static GridCam getCam() {
        try {
            if (cam != null)
                return cam;

            // The compared literals differ, so EmptyGridCam is loaded. The instance is stored
            // before it is returned, so later calls skip reflection.
            return cam = (GridCam) ("de.dalvorio.mQuest.audit".equals("com.example.gridcam.flavor") ?
                    Class.forName(DN_GRID_CAM_INTEGRATION).newInstance() :
                    Class.forName(EMPTY_GRID_CAM_INTEGRATION).newInstance());

        } catch (Exception e) {
            Log.e("MQuest", "Error while loading flavor-specific grid-cam-integration class!");
        }
        // Reached only after a caught failure. cam stays null, so the next call tries again.
        throw new IllegalStateException("Please define the sourceSets in the build.gradle for the current build-variant (flavor)!");
    }
}
