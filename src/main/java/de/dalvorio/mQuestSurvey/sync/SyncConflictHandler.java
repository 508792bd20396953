/*
 * Handles a sync-down conflict caused by paused questionnaire results by chaining confirmation
 * dialogs. The first yes/no dialog shows the server message. Choosing yes opens a second
 * confirmation whose yes deletes the paused results of the named questionnaire and whose no shows
 * a keep-data notice. Choosing no on the first dialog shows that notice directly. The caller's
 * noCommand ends every branch: it follows the notice's OK and is the confirm command of the sync
 * command chained after the deletion.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DeletePausedQuestionnaireResultsCommand;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class SyncConflictHandler {

    /**
     * The questionnaire name is null when the message lacks the entry, and it is passed on
     * unchecked to the delete command. Because the deletion's confirm command is a new sync
     * command, the chain structure is deletion, then sync, then noCommand.
     */
    public static void handleUpdateConflictDueToPausedDatasets(IMessage syncDownMessage, Activity activity, AbstractMQuestCommand noCommand) {
        String questionnaireName = syncDownMessage.getString("data_questionnaire_name", null);
        AbstractMQuestCommand yesCommand = new DeletePausedQuestionnaireResultsCommand(activity, questionnaireName);
        SyncCommando syncCmandoWithOkCommand = new SyncCommando(activity);
        syncCmandoWithOkCommand.setConfirmCommand(noCommand);
        yesCommand.setConfirmCommand(syncCmandoWithOkCommand);

        AbstractMQuestCommand confirm = confirmNotDeletingPausedDatasets(activity, noCommand);
        AbstractMQuestCommand confirmDeleteTasksCommand = confirmDeletePausedDatasetsCommand(activity, yesCommand, confirm);

        DialogFactory.displayYesOrNoDialog(activity, syncDownMessage.getTitle(), syncDownMessage.getMessage(), syncDownMessage.getMessageType(), confirmDeleteTasksCommand, confirm);
    }

    /**
     * Wraps the second confirmation in a command so it opens only when the first dialog's yes runs
     * it. The dialog is posted to the UI thread because the command may run elsewhere.
     */
    private static AbstractMQuestCommand confirmDeletePausedDatasetsCommand(Activity activity, final AbstractMQuestCommand yesCommand, final AbstractMQuestCommand noCommand) {
        return new AbstractMQuestCommand(activity) {
            @Override
            public void runCmd() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.displayYesOrNoDialog(
                            activity,
                            I18NTexts.getI18NText("CONFIRM_DELETE_PAUSED_DATASETS_TITLE"),
                            I18NTexts.getI18NText("CONFIRM_DELETE_PAUSED_DATASETS_MESSAGE"),
                            3,
                            yesCommand,
                            noCommand
                        );
                    }
                });
            }
        };
    }


    /**
     * Shows an OK-only notice that leads to okCommand. It is used for the first dialog's no and
     * for the second dialog's no.
     */
    private static AbstractMQuestCommand confirmNotDeletingPausedDatasets(Activity activity, final AbstractMQuestCommand okCommand) {
        return new AbstractMQuestCommand(activity) {
            @Override
            public void runCmd() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.displayOkDialog(
                            activity,
                            I18NTexts.getI18NText("CONFIRM_KEEP_PAUSED_DATASETS_TITLE"),
                            I18NTexts.getI18NText("CONFIRM_KEEP_PAUSED_DATASETS_MESSAGE"),
                            3,
                            okCommand
                        );
                    }
                });
            }
        };
    }

}
