/*
 * Runs a connection test. After the base checks and a token refresh attempt, it either opens the
 * login screen or shows the test result dialog, and failures are reported through the connection
 * summary.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey.ui.activities.logins.ShowLoginActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestConnectionCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DetailsDialogRunnable;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;

public class SyncTestCommand extends AbstractMQuestConnectionCommand<Void, IMessage> {

    public SyncTestCommand(Activity pActivity) {
        super(pActivity);
    }

    @Override
    public void runCmd() {
        super.runCmd();
        super.assertConnectionAvailable();
        // When the refresh returns true, the command stops here without opening the login screen
        // or the dialog.
        if(super.refreshAuthToken(activity)){
            return;
        }
        if (isUserLoginRequired()) {
            // The login activity is started on the UI thread, and its result returns to the
            // activity under request code 226.
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Intent i = new Intent(activity, ShowLoginActivity.class);
                    i.putExtra("settingsProfile", ManagementControl.instance().getProfileConfig(activity));
                activity.startActivityForResult(i, 226);
                }
            });

        } else {

            // Show the connection test result dialog
            DetailsDialogRunnable dr = new DetailsDialogRunnable(activity, null);
            dr.setSuppressDialog(false);
            dr.setDialogIconType(4);
            dr.setDialogTitle(I18NTexts.getI18NText("CONFIG_TESTING_TITLE"));
            dr.run();
        }

        return;
    }

    @Override
    protected void onCommandFailed(MQuestCommandResult<IMessage> pResult) {
        MQuestCommandError.Reason error = pResult.getError().getReason();

        // The switch has only a default branch, so every failure reason shows the cause's message
        // in the summary.
        switch (error) {
            default:
                super.displayConnectionSummary(pResult.getError().getCause().getMessage(), confirmErrorCommand);
                break;
        }
    }

}
