/*
 * Lazily created singleton that routes requests to start, continue, restart or summarize a task's
 * survey. startSurveyForTask resumes a paused dataset of a single-dataset task if there is one.
 * Otherwise it asks for confirmation on training tasks or starts a new survey directly. New starts
 * must pass the app-version and login checks, move a task from status 0 to 1, and run
 * PreQningStartCommand with dataset id -1. startSurveyCommand wraps that id in admin password
 * protection, while a real dataset id runs the command directly, either via startCommand or
 * synchronously via execute. Restart and summary only delegate to QuestioningController.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuestSurvey._mq.control.AppVersionControl;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AdminCommandProtection;
import de.dalvorio.mQuestSurvey.ui.commands.PreQningStartCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class SurveyStarter {

    private static SurveyStarter surveyStarter;

    private SurveyStarter() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static SurveyStarter instance() {
        if (SurveyStarter.surveyStarter == null) {
            SurveyStarter.surveyStarter = new SurveyStarter();
        }
        return SurveyStarter.surveyStarter;
    }

    public void startSurveyForTask(IBTask task, Activity context) {
        // we have to check if the task has some paused datasets if this is a single-ds task
        int pausedDataSetId = MQuest.getInstance(context).getBaseFactory().getMQuestTaskBL().getPausedDataSetForSingleDataSetTask(task);
        // -1 means there is no paused dataset to resume.
        if (pausedDataSetId != -1) {
            // continue questionning of paused DS
            EventLog.logContinueSurvey(703, task.getId(), pausedDataSetId);
            continueSurvey(task,  pausedDataSetId, context, true);
        } else {
            if (task.isTraining()) {
                // Training tasks start only after the user confirms the test-interview warning.
                confirmStartTrainingTaskSurvey(task, context);
            } else {
                startNewSurvey(task, context, true);
            }
        }
    }

    public void continueSurvey(String taskId, int surveyDsId, String selectedQnnaireId, Activity context, boolean useBackgroundThread) {
        startSurveyCommand(taskId, surveyDsId, selectedQnnaireId, context, useBackgroundThread);

    }

    public void continueSurvey(IBTask task, int surveyDsId, Activity context, boolean useBackgroundThread) {
        startSurveyCommand(task.getId(), surveyDsId, task.getQuestionnaire(), context, useBackgroundThread);
    }

    private void startNewSurvey(IBTask task, Activity context, boolean useBackgroundThread) {
        // Either check can cancel the start. In that case the task status is left unchanged and no
        // command runs.
        if (AppVersionControl.INSTANCE.cancelDueToAppVersionConflict(context)) {
            return;
        }
        if (ManagementControl.instance().cancelStartDueToMissingLogin(context)) {
            return;
        }
        ITaskDAO taskDAO = MQuest.getInstance(context).getBaseFactory().getTaskDAO();
        // Only a status of 0 is advanced to 1; any other status is left as it is.
        if (task.getStatus() == 0) {
            taskDAO.updateTaskStatus(task.getId(), 1);
        }
        startSurveyCommand(task.getId(), -1, task.getQuestionnaire(), context, useBackgroundThread);
    }

    private void confirmStartTrainingTaskSurvey(IBTask task, Activity context) {
        DialogFactory.displayOkOrCancelDialog(context, I18NTexts.getI18NText("TESTINTERVIEW_WARNING_TITLE"), I18NTexts.getI18NText("TESTINTERVIEW_WARNING_MES"), 4, new AbstractMQuestCommand<Void, Void>(context) {
            @Override
            public void runCmd() {
                // The confirmed start passes false, so the password-protected start is requested
                // without a background thread.
                SurveyStarter.this.startNewSurvey(task, context, false);
            }
        }, null);
    }

    private void startSurveyCommand(String taskID, int dsId, String selectedQnnaire, Activity context, boolean useBackgroundThread) {
        PreQningStartCommand startQning = new PreQningStartCommand(context, taskID, dsId, selectedQnnaire);
        // -1 marks a new survey; any other id is an existing dataset being continued.
        if (dsId != -1) {
            if (useBackgroundThread) {
                startQning.startCommand();
            } else {
                startQning.execute();
            }
        } else {
            // New surveys go through AdminCommandProtection, which receives the background-thread
            // flag instead of running the command itself here.
            AdminCommandProtection.startPwProtected(startQning, useBackgroundThread, context);
        }
    }

    public void restartSurveyCommand(final Activity context, final String taskID, final int surveyDsId) {
        QuestioningController.getInstance().restartQning(context, taskID, surveyDsId);
    }

    public void presentDataSetSummary(final Activity context, final String taskID, final int qnnaireDsId) {
        QuestioningController.getInstance().presentDataSetSummary(context, taskID, qnnaireDsId);
    }
}
