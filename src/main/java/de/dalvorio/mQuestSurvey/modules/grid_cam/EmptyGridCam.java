/*
 * GridCam that does nothing. setup reports success with an empty string, and start and resume
 * return without launching anything or delivering an activity result.
 */
package de.dalvorio.mQuestSurvey.modules.grid_cam;

import android.app.Activity;

import java.util.HashMap;

public class EmptyGridCam implements GridCam {

    @Override
    public String setup(HashMap<String, String> cfg, Activity hostActivity) throws CameraModule.CamException {
        return "";
    }

    @Override
    public void resume(Activity hostActivity, int hostActivityCallbackCode, String sessionIdToResume) {

    }

    @Override
    public void start(Activity hostActivity, int hostActivityCallbackCode, String sessionIdToResume, String sessionTitle) throws CameraModule.CamException {

    }

}
