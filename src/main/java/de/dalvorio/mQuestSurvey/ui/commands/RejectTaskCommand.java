/*
 * Rejects a task after a yes/no confirmation dialog. runCmd builds an inner command that asks the
 * task business logic to reject the stored task id. That inner command is attached to the Yes
 * button and then runs the outer command's confirmation command, if one is set. Choosing No does
 * nothing.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class RejectTaskCommand extends AbstractMQuestCommand {
	private String taskId;

	public RejectTaskCommand(Activity activity, String taskId) {
		super(activity);

		this.taskId = taskId;
	}

	public String getCommandId() {

		return "reject_task";
	}

	public void runCmd() {
		// Nothing is rejected until the user confirms; the rejection runs inside this command,
		// which the dialog triggers.
		AbstractMQuestCommand definitiveRejectTaskCommand = new AbstractMQuestCommand(
				activity) {
			@Override
			public void runCmd() {
				MQuest.getInstance(activity).getBaseFactory().getMQuestTaskBL()
						.rejectTask(RejectTaskCommand.this.taskId);
				// Qualified with RejectTaskCommand.this so the follow-up is the outer command's
				// confirmCommand and not the anonymous command's own.
				if (RejectTaskCommand.this.confirmCommand != null) {
					RejectTaskCommand.this.confirmCommand.execute();
				}
			}
		};

		// The No button gets null, so declining just closes the dialog with the task untouched.
		DialogFactory.displayYesOrNoDialog(activity, I18NTexts
				.getI18NText("TASK_DETAIL_REJECT_TASK_COMMAND_LABEL"),
				I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_REJECT_TASK"),
				3, definitiveRejectTaskCommand,
				null);
	}
}
