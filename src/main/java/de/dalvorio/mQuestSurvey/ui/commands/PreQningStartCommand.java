/*
 * Decides how a questionnaire interview starts, either fresh for a task or resumed from a stored
 * result. runCmd loads the questionnaire by name and checks its user-start property. It then hands
 * off to a custom pre-questioning action if the module factory supplies one, and otherwise to a
 * start or resume command. When user start is disabled and no result is being resumed, it shows an
 * information dialog that leads back to the start screen. Subclasses override the two protected
 * hooks to change which command or action runs.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class PreQningStartCommand extends AbstractMQuestCommand{

	/**
	 * Passed to the start command or custom action for a fresh interview, and to the action call
	 * in both cases.
	 */
	protected String taskId;
	protected String qnnaireName;
	/**
	 * A value of -1 or lower means no stored result, so a new interview is started; anything
	 * higher names a paused result to resume.
	 */
	protected int resultId = -1;
	
	
	
	public PreQningStartCommand(Activity activity, String taskId, int resultId,  String qnnaireName) {
		super(activity);
		this.taskId = taskId;
		this.resultId = resultId;
		this.qnnaireName = qnnaireName;
	}
	@Override
	public String getCommandId() {
		return "start";
	}
	@Override
	public void runCmd() {
		IQuestionnaireDAO qnnaireDAO = MQuest.getInstance(activity).getBaseFactory().getQnnaireDAO();
		IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(qnnaireName, "");
		// cleanUp is called on a DAO fetched again from the factory, after the questionnaire has
		// already been loaded from it.
		MQuest.getInstance(activity).getBaseFactory().getQnnaireDAO().cleanUp();
		// Resuming skips the user-start check: resultId 5 proceeds even when the property is
		// false, while resultId -1 needs the property to be true.
		if( isUserStartEnabled(qnnaire) || resultId > -1){
			// A module-specific action takes over the whole start; only when none exists does the
			// default start or resume command run.
			IPreQuestioningAction action = AndroidModuleFactory.getPreQuestioningAction(qnnaire);
			if( action == null) {
				getStartNewQningCommand().run();
			}else {
				executeAction(action);
			}
		}else{
			// The OK button leads back to the start screen through ShowStartCommando.
			DialogFactory.displayOkDialog(activity, 	
					I18NTexts.getI18NText("GENERIC_INFORMATION"), 
					I18NTexts.getI18NText("NO_USER_START_MSG"), 
					4, 
					new ShowStartCommando(activity));
		}
	}

	/**
	 * Reads the flag from the questionnaire's element properties, with true passed as the second
	 * argument to getElementProperty.
	 */
	private boolean isUserStartEnabled(IBQuestionnaire qnnaire) {
		ElementPropertiesReader propReader = new ElementPropertiesReader(qnnaire.getElementproperties());
		return propReader.getElementProperty("questioning_user_start_enabled", true);
	}
	
	/**
	 * Example: resultId -1 gives a StartQningCommando for taskId, and resultId 3 gives a
	 * StartPausedQningCommando for result 3.
	 */
	protected AbstractMQuestCommand getStartNewQningCommand() {
		return resultId <= -1 ? new StartQningCommando(activity, taskId, qnnaireName) : new StartPausedQningCommando(activity, resultId, qnnaireName);		
	}
	
	/**
	 * The training subclass overrides this so that the action's training entry point is called
	 * instead.
	 */
	protected void executeAction(IPreQuestioningAction action){
		action.action(activity, taskId, this.resultId);		
	}
}
