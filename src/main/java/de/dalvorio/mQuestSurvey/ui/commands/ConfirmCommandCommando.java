/*
 * Asks the questioning business delegate whether a command needs confirmation for a questioning,
 * then either runs the wrapped command at once or opens a dialog chosen by the returned message.
 * When a callback is present, its freshly prepared response replaces the constructor's response
 * before the check. A business exception produces an error dialog and is passed to the questioning
 * controller's fatal-error handler.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ConfirmCommandCommando extends AbstractMQuestCommand {

	private long 								qningId;
	private int 								commandType;
	private ISurveyElementResponse 				response;
	/**
	 * Executed directly when no message comes back. Otherwise it is handed to the chosen dialog,
	 * except for message type 2, whose OK dialog receives no command.
	 */
	private AbstractMQuestCommand 				command;
	private IQuestionTypeActivityCallback 		callback;
	
	public ConfirmCommandCommando(Activity activity, long qningId, int commandType, ISurveyElementResponse response, IQuestionTypeActivityCallback callback, AbstractMQuestCommand command) {
		super(activity);
		this.qningId = qningId;
		this.commandType = commandType;
		this.response = response;
		this.command = command;
		this.callback = callback;
	}
	
	@Override
	public void runCmd() {
		try {
		    if (callback != null) {
		        // prepareResponse is called before getResponse so the callback collects its
		        // current input. The fetched response overrides the one given to the constructor.
		        callback.prepareResponse();
		        response = callback.getResponse();
		    }
			IMessage msg = MQuest.getInstance(activity).getBaseFactory().getQuestioningBD().confirmCommand(qningId, commandType, response);
			if (msg != null) {
				// password check requested
				if (msg.getMessageType() == 7) {
					// Only the password dialog is posted to the UI thread. The other branches call
					// DialogFactory from the current thread.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogFactory.displayOkOrCancelPwCheckDialog(activity, I18NTexts.getI18NText("ACTION_PW_CHECK_SCREEN_TITLE"), 5, I18NTexts.getI18NText("ACTION_PW_CHECK_DESCRIPTION_TEXT"), 
									I18NTexts.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), msg.getPwToCheck(), command, null);
							
						}
					});
					
				} else if (msg.getMessageType() == 2) {
					DialogFactory.displayOkDialog(activity, msg.getTitle(), msg.getMessage(), 3, null);
				} else if (msg.getMessageType() == 8) {
					DialogFactory.displayCodeConfirmDialog(activity, msg.getTitle(), msg.getMessage(), command, msg.getMessageType());
				} else if (commandType == 30) {
					String yesLabel = I18NTexts.getI18NText("YES_DELETE_COMMAND_LABEL");
					String noLabel = I18NTexts.getI18NText("NO_COMMAND_LABEL");
					DialogFactory.displayDialog(activity, msg.getTitle(), msg.getMessage(), msg.getMessageType(), yesLabel, noLabel, command, null);
				} else {
					DialogFactory.displayYesOrNoDialog(activity, msg.getTitle(), msg.getMessage(), msg.getMessageType(), command, null);
				}
			} else {
				// A null message means no confirmation is needed, so the wrapped command runs
				// right away.
				command.execute();
			}
		} catch (MQuestBusinessException bex) {
			log.error("Error during confirm commmand - leaving questioning!", bex);
			// The error dialog is requested before the controller resets its state.
			DialogFactory.displayOkDialog(activity, bex.getTitle(), bex.getMessage(), bex.getType(), null);
			// reset the controller state after a fatal error
			QuestioningController.getInstance().handleFatalError(bex, true);
		}
	}

}
