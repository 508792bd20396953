/*
 * Maps the app's own numeric icon codes to drawable resources for dialogs, and picks a task's list
 * image from its paused results, type, status, time frame and geofence. The dialog builder in
 * DialogFactory passes its icon code through getResourceId before calling setIcon.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.Context;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * Mapping of own resource identifier to the Android resource identifier
 */
public class ResourceUtils {

    /**
     * For example, code 8 and code 3 both give the warning drawable. Code 6 returns 0, which
     * setIcon treats as no icon. Any unlisted code, such as 4 or 0, falls through to the info
     * drawable.
     */
    public static int getResourceId(int id){
        switch(id){
            case 1: return R.drawable.ic_baseline_error_outline_24;
            case 2: return R.drawable.ic_baseline_do_not_disturb_24;
            case 5: return R.drawable.ic_baseline_question_mark_24;
            // no icon
            case 6: return 0;
            case 8:
            case 3: return R.drawable.ic_round_warning_amber_24;
        }
        return R.drawable.ic_outline_info_24;
    }

    public static int getImageResourceForTask(Context context, IBTask task) {
        // Default image, returned unchanged when context or task is null.
        int drawableImageResource = R.drawable.ic_cx_task_default;
        // show task status as background
        if(context != null && task != null) {
            int drawableResource = R.drawable.ic_cx_task_default;
            ResultsInformationBL resultInformationBL = new ResultsInformationBL(task.getId(), task.getQuestionnaire());
            int[] pausedTaskResultIdList = resultInformationBL.getPausedTaskResultIdList();
            // Paused results take precedence over task type and status.
            if (pausedTaskResultIdList.length > 0) {
                // A finish type of 1 gets the single paused image, and any other finish type gets
                // the multi image.
                if (task.getFinishType() == 1L) {
                    drawableResource = R.drawable.ic_cx_task_paused;
                } else {
                    drawableResource = R.drawable.ic_cx_task_paused_multi;
                }
            } else {
                // Only task type 100 is examined further, so every other type keeps the default
                // image.
                switch (task.getTaskType()) {
                    // survey task
                    case 100:
                        IMQuestTaskBL mQuestTaskBL = MQuest.getInstance(context).getBaseFactory().getMQuestTaskBL();
                        boolean isTaskStartable = mQuestTaskBL.isTaskStartableByTaskStatus(task, true);
                        // The order matters. A startable task outside its configured time frame
                        // shows the time frame image first. A geofence that was never entered
                        // shows the default image. Only then does the status decide.
                        if(isTaskStartable && mQuestTaskBL.isTimeframeConfigured(task) && !mQuestTaskBL.isInTimeFrame(task)){
                            drawableResource = R.drawable.ic_cx_task_timeframe;
                        }else if (isTaskStartable && mQuestTaskBL.isGeoFenceConfigured(task) && !mQuestTaskBL.isOrWasInGeoFence(task)) {
                            drawableResource = R.drawable.ic_cx_task_default;
                        } else {
                            // For example, status 5 shows complete, 4 or 7 shows canceled, and an
                            // unlisted status keeps the default.
                            switch (task.getStatus()) {
                                case 5:
                                    drawableResource = R.drawable.ic_cx_task_complete;
                                    break;
                                case 3:
                                    drawableResource = R.drawable.ic_cx_task_rejected;
                                    break;
                                case 4:
                                case 7:
                                    drawableResource = R.drawable.ic_cx_task_canceled;
                                    break;
                                case 6:
                                    drawableResource = R.drawable.ic_cx_task_timeframe;
                                    break;
                            }
                        }
                        break;
                }
            }
            drawableImageResource = drawableResource;
        }
        return drawableImageResource;
    }
    
}
