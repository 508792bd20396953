package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.AndroidEntryPoint;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuestSurvey._mq.config.IntentConfig;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs;
import de.dalvorio.mQuestSurvey._mq.ui.management.ConnectionConfigSelectActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.service.IMQuestServiceListener;
import de.dalvorio.mQuestSurvey.context.service.MQuestServiceState;
import de.dalvorio.mQuestSurvey.context.service.MQuestStartStateDescription;
import de.dalvorio.mQuestSurvey.ui.commands.CloseMQuestCommando;
import de.dalvorio.mQuestSurvey.ui.commands.PreQningTrainingStartCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.Hashtable;

/**
 * First screen while the mQuest service starts. Once the service reports it is ready, it picks the
 * next screen. It finishes itself only when it hands over to the backend selection.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class MQuestInitializeActivity extends Hilt_MQuestInitializeActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so initialization cannot be left halfway.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(de.dalvorio.mQuestSurvey.R.layout.mquest_initialize);
        initApp();
    }

    /**
     * Make sure the service instance is in place and wait for it to report initialization.
     */
    private void initApp() {
        // The listener is registered before the instance is requested, so it is already in place
        // when the instance starts reporting.
        MQuest.setServiceListener(new IMQuestServiceListener() {

            public void onMQuestInitializationStateChanged(MQuestServiceState state) {
                switch (state) {
                    case STARTING:
                        runOnUiThread(new Runnable() {

                            public void run() {
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            public void onMQuestInitializationFinished(MQuestStartStateDescription startInfo) {
                // startMQuest returns true only when it has launched the backend selection. On
                // every other path this activity stays open.
                if (startMQuest(startInfo)) {
                    finish();
                }
            }

            public void onMQuestMigrationFailed(String detail) {
                showBackupErrorAndLeaveApp(detail);
            }

        });
        // create/start the mQuest service instance
        MQuest.getInstance(this);
    }

    /**
     * Start the mQuest app after a successful init. Select the correct activity to show depending on the returned start info.
     */
    private boolean startMQuest(MQuestStartStateDescription startInfo) {
        // check if a new start of a questioning task should be prevented by first launching the backend selection.
        final boolean selectBackend = MQuestWelcome.isFirstAppStart(this) && canSelectConnectionConfig();

        // apply the default connection settings
        if (selectBackend) {
            // Defaults are applied before any configuration carried by the launch intent, so
            // intent values are applied on top of them.
            ManagementController.getInstance(this).applyDefaultConnectionSettings();
        }

        // check if new configuration is available
        Intent launchIntent = getIntent();
        if (IntentConfig.isAppSchemeAppConfigIntent(launchIntent)
                || IntentConfig.isHttpAppConfigIntent(launchIntent)) {
            // try to apply the configuration - success is not checked
            IntentConfig.applyIntentConfiguration(launchIntent.getData(), this);
        }

        switch (startInfo.getState()) {
            // Every outcome of this branch returns false, so this activity is not finished here.
            case PAUSED_QNNING:
                // check if the interrupted task is available
                ResumeState resumeState = canContinueSurvey(startInfo);
                if (resumeState == null) {
                    new ShowStartCommando(this).startCommand();
                } else if (canAutoResume(resumeState)) {
                    resumeDataSet(resumeState);
                } else {
                    // The counter is set back to 0 before asking. Whatever the user answers, later
                    // starts may auto-resume this data set again up to the limit.
                    resetAutoResumeCounter(resumeState);
                    confirmResumeDataSet(resumeState);
                }
                return false;
            case PAUSED_TRAINING_QNNING:
                // continue an active training
                new PreQningTrainingStartCommand(
                        this,
                        startInfo.getTaskId(),
                        startInfo.getResultId(),
                        startInfo.getQuestionnaireName()).startCommand();
                break;
            default:
                // no MQuest start info or any of the 'plain' states
                if (selectBackend) {
                    startActivity(new Intent(this, ConnectionConfigSelectActivity.class));
                    // This is the only path that returns true.
                    return true;
                }
                // check if the application was launched by a local notification
                Bundle bundle = getIntent().getExtras();
                // A missing "localNotification" extra reads as false and falls through to the
                // start dialog.
                if (bundle != null && bundle.getBoolean("localNotification")) {
                    String questionnaire = bundle.getString("questionnaire");
                    String taskId = bundle.getString("taskId");
                    new StartQningCommando(this, taskId, questionnaire).run();
                    break;
                }
                // otherwise just show the start dialog
                new ShowStartCommando(this).startCommand();
                break;
        }
        return false;
    }

    /**
     * Display a message (dialog) informing that the existing data could not be initialized after an update,
     * and exit the app afterwards.
     */
    private void showBackupErrorAndLeaveApp(String detail) {
        String defMessage = "Unable to initialize existing data after the update!\n\nThe application will exit now! Restart to try again.";
        // With a null detail only the default message is shown.
        String message = detail == null ? defMessage : defMessage + "\n\n" + "Details: " + detail;
        // display
        DialogFactory.displayOkDialog(this, "Error updating mQuest", message, 1, new CloseMQuestCommando(this));
    }

    /**
     * Just an intermediate result class that contains the required resume information.
     */
    static class ResumeState {
        public String taskId;
        public String questionnaireName;
        public int dataSetId;

        public static ResumeState build(String taskId, String questionnaireName, int dataSetId) {
            ResumeState state = new ResumeState();
            state.taskId = taskId;
            state.questionnaireName = questionnaireName;
            state.dataSetId = dataSetId;
            return state;
        }

    }

    /**
     * Check if the app can be resumed to continue with an interrupted survey.
     */
    private ResumeState canContinueSurvey(MQuestStartStateDescription startInfo) {
        IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        IBResults results = resultsDAO.getResults(startInfo.getQuestionnaireName());
        if (results == null) return null;
        Hashtable resultStates = results.getResultsStates();
        // check if such a result does indeed exist
        if (resultStates == null || !resultStates.containsKey(startInfo.getResultId())) {
            return null;
        }
        // finally check if the result is in an interrupted state
        int resultState = ((Integer) resultStates.get(startInfo.getResultId())).intValue();
        // Hashtable holds no null values, so after the containsKey check above the unboxing cannot
        // fail. Only results in state 4 are offered for resuming.
        if (resultState != 4) return null;
        // finally load the result
        IBResult result = resultsDAO.getResult(startInfo.getQuestionnaireName(), startInfo.getResultId());
        if (result == null) return null;
        // if possible, try to extract the correct task id
        startInfo.setTaskId(result.getCorrespondingTaskId());
        return ResumeState.build(result.getCorrespondingTaskId(), startInfo.getQuestionnaireName(), startInfo.getResultId());
    }

    /**
     * Utility 'getter' function that directly returns whether the app may choose it's backend configuration.
     */
    private boolean canSelectConnectionConfig() {
        return MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO().getBoolean(MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, true, true);
    }

    /**
     * Tell the caller whether a task can be automatically be continued on application resume.
     * This is evaluated based on how often the automatic continue of that task (data set) was already executed.
     */
    private boolean canAutoResume(ResumeState state) {
        ManagementControl mc = ManagementControl.instance();
        String cKey = SurveyModel.resumeDataSetCounterKey(state.taskId, state.dataSetId);
        // increase the continue counter for the task/data set
        int count = mc.get(this, cKey, 0) + 1;
        mc.set(this, cKey, count);
        // return whether the task may still be auto-continued
        final int LIMIT_DEFAULT = 1;
        return count <= mc.get(this, MQuestConfigurationKeys.AUTO_RESUME_DATA_SET_LIMIT, LIMIT_DEFAULT);
    }

    /**
     * Just reset the counter that holds the number of automatic resumes of the given data set.
     */
    private void resetAutoResumeCounter(ResumeState state) {
        ManagementControl mc = ManagementControl.instance();
        String cKey = SurveyModel.resumeDataSetCounterKey(state.taskId, state.dataSetId);
        mc.set(this, cKey, 0);
    }

    /**
     * Just remove the indicate markers for an interrupted task.
     */
    private void clearInterruptedMarker(ResumeState state) {
        ManagementControl mc = ManagementControl.instance();
        // clear from app level
        mc.remove(this, MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME);
        // clear from questionnaire level
        mc.remove(this, MQuestConfigurationKeys.INTERRUPTED_RESULT_ID + state.questionnaireName);
    }

    /**
     * Continue the interrupted data set.
     */
    private void resumeDataSet(ResumeState state) {
        SurveyStarter ss = SurveyStarter.instance();
        ss.continueSurvey(state.taskId, state.dataSetId, state.questionnaireName, this, true);
    }

    /**
     * Display a dialog to the user that asks for the continuing of the interrupted task (data set).*/
    private void confirmResumeDataSet(final ResumeState resumeState) {
        // use static helper function to show the dialog - ensure that the function is called from the ui thread
        runOnUiThread(new Runnable() {

            private String i18n(String key) {
                return I18NTexts.getI18NText(key);
            }

            public void run() {
                // load project name
                String projectName = MQuest.getInstance(MQuestInitializeActivity.this)
                        .getBaseFactory()
                        .getTaskDAO()
                        .loadTaskName(resumeState.taskId);
                Dialogs.simpleConfirmationDialog(MQuestInitializeActivity.this,
                        // title, message and icon
                        i18n("RESUME_DATASET_CONFIRM_TITLE"),
                        i18n("RESUME_DATASET_CONFIRM_MESSAGE") + "\n\n"
                                + i18n("GENERIC_PROJECT") + ":\n"
                                + projectName,
                        de.dalvorio.mQuestSurvey.R.drawable.baseline_security_black_36,
                        // ok and no labels
                        i18n("RESUME_DATASET_CONFIRM_ACTION"),
                        i18n("NO_COMMAND_LABEL"),
                        // ok
                        (dialog, which) -> resumeDataSet(resumeState),
                        // no
                        (dialog, which) ->
                                Dialogs.simpleInfoDialog(MQuestInitializeActivity.this,
                                        // title, message and icon
                                        i18n("GENERIC_INFORMATION"),
                                        i18n("RESUME_DATASET_NO_RESUME_HINT") + "\n\n" + projectName,
                                        de.dalvorio.mQuestSurvey.R.drawable.outline_info_black_36,
                                        // ok
                                        i18n("OK_COMMAND_LABEL"),
                                        (dialog2, which2) -> {
                                            // The interrupted markers are cleared only after the
                                            // user has acknowledged the hint, and before the start
                                            // screen is shown.
                                            clearInterruptedMarker(resumeState);
                                            new ShowStartCommando(MQuestInitializeActivity.this).startCommand();
                                        }));
            }
        });
    }

}
