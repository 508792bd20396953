/*
 * Offers to take over answers from the last finished data set and carries out the choice. show
 * hides the wait screen before opening the dialog; each of the two adopt buttons calls adopt with
 * its type, which shows the wait screen again and, inside an AbstractMQuestCommand, finds the last
 * finished result of the running questioning and hands it with the type to QuestioningController.
 * The cancel button has no listener, so it only closes the dialog and nothing is adopted.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Offers to take over the answers of the last finished data set of the questionnaire into the running one: the
 * answers of the identification questions (type 1) or all answers (type 2).
 */
public class AdoptResultsDialog {

    /**
     * These values go unchanged to adoptDataSet as the adopt type, so changing them changes what
     * is adopted.
     */
    private static final int ADOPT_IDENTIFICATION = 1;
    private static final int DUPLICATE = 2;

    public void show(final Activity activity) {
        // The dialog waits for the user's choice, so the wait screen is closed first.
        LocalBroadcastUtils.stopWaitScreen(activity);
        new AlertDialog.Builder(activity)
                .setTitle(I18NTexts.getI18NText("ADOPT_DATA_TITLE"))
                .setMessage(I18NTexts.getI18NText("ADOPT_DATA_INFO"))
                .setPositiveButton(I18NTexts.getI18NText("ADOPT_DATA_ADOPT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adopt(activity, ADOPT_IDENTIFICATION);
                    }
                })
                .setNeutralButton(I18NTexts.getI18NText("ADOPT_DATA_DUPLICATE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adopt(activity, DUPLICATE);
                    }
                })
                .setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), null)
                .show();
    }

    private void adopt(final Activity activity, final int adoptType) {
        LocalBroadcastUtils.startWaitScreen(activity, "");
        new AbstractMQuestCommand(activity) {
            @Override
            public void runCmd() {
                QuestioningController controller = QuestioningController.getInstance();
                try {
                    // The result is looked up for the questioning id the controller currently
                    // holds.
                    int resultId = MQuest.getInstance(activity).getBaseFactory().getQuestioningBD()
                            .getResultsInformation(controller.getQningId()).getLastFinishedResultId();
                    controller.adoptDataSet(adoptType, resultId);
                } catch (MQuestBusinessException e) {
                    controller.handleFatalError(e, true);
                }
            }
        }.startCommand();
    }
}
