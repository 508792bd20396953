/*
 * Resets the local interview counter for one task after a yes/no confirmation. runCmd builds an
 * inner command that creates a LocalCounter from the base factory and resets the count for the
 * task id. That inner command then runs any confirmation command. The outer command's confirmation
 * command is copied onto the inner one before the dialog is shown, so the follow-up still fires
 * after the reset.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ResetLocalCounterCommand extends AbstractMQuestCommand{
	private String taskId;

	public ResetLocalCounterCommand(Activity activity, String taskId) {
		super(activity);
		this.taskId = taskId;
	}

	@Override
	public String getCommandId() {
		
		return "localcounterreset";
	}
	
	public void runCmd() {
		
		// The reset is deferred into this command, which runs only when the user answers Yes.
		AbstractMQuestCommand realResetCommand = new AbstractMQuestCommand(activity){

			@Override
			public void runCmd() {			    
				LocalCounter counter = new LocalCounter(MQuest.getInstance(activity).getBaseFactory());	    
				// The reset is keyed by the task id, with an empty string as the second argument.
				counter.resetLocalCount(taskId, "");
				// Inside the anonymous command the unqualified confirmCommand resolves to the
				// anonymous command's own inherited field. That is why the outer value is copied
				// into it before the dialog opens.
				if (confirmCommand != null){
					confirmCommand.execute();
				}
			}			
								
		};
		realResetCommand.setConfirmCommand(confirmCommand);
		
		// No is bound to null, so declining leaves the counter as it was.
		DialogFactory.displayYesOrNoDialog(activity,
										   I18NTexts.getI18NText("START_SCREEN_RESET_LOCAL_COUNTER_DIALOG_TITLE"), 
										   I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_RESET_LOCAL_COUNTER"), 
										   3, 
										   realResetCommand, 
										   null);						
				
	}

}
