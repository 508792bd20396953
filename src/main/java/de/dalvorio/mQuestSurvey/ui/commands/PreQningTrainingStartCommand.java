/*
 * Runs the same start decision as its parent, but for training (test) interviews. It inherits the
 * user-start check and the module-action lookup from PreQningStartCommand. It swaps in training
 * commands and calls the action's training entry point. A fresh training interview first shows a
 * warning dialog that must be confirmed before it starts.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class PreQningTrainingStartCommand extends PreQningStartCommand {


	/**
	 * With no result to resume, -1 is passed, so the parent treats this as a fresh training
	 * interview.
	 */
	public PreQningTrainingStartCommand(AbstractMQuestBaseActivity activity, String taskId,  String qnnaireName) {
		this(activity, taskId, -1, qnnaireName);
	}


	public PreQningTrainingStartCommand(Activity activity, String taskId,int resultId, String qnnaireName) {
		super(activity, taskId, resultId, qnnaireName);
	}
	
	public String getCommandId() {
		return "start_training";	
	}

	@Override
	protected AbstractMQuestCommand getStartNewQningCommand() {
		// A fresh training interview is wrapped in a command that shows an OK/Cancel warning;
		// StartQningTrainingCommand runs only on OK, and Cancel has no follow-up (null). The
		// outer-class qualifiers take taskId and qnnaireName from this training command. A paused
		// one is resumed directly, with no warning.
		AbstractMQuestCommand result =  resultId <= -1 ? new AbstractMQuestCommand(activity){
			@Override
			public void runCmd() {
				DialogFactory.displayOkOrCancelDialog(  activity, 
														I18NTexts.getI18NText("TESTINTERVIEW_WARNING_TITLE"),
														I18NTexts.getI18NText("TESTINTERVIEW_WARNING_MES"),
														4,
														new StartQningTrainingCommand(activity, PreQningTrainingStartCommand.this.taskId, PreQningTrainingStartCommand.this.qnnaireName),
														null);	
			}
			 
		} : new StartPausedQningTrainingCommand(activity, resultId, qnnaireName);		
		
		
		return result;
	}
	
	@Override
	protected void executeAction(IPreQuestioningAction action){
		// Routes the custom action to trainingAction so it can handle test interviews apart from
		// real ones.
		action.trainingAction(activity, taskId, this.resultId);		
	}
	

}
