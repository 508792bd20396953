/*
 * Collects the questionnaire names shown in the delete screen and opens that screen. For type 100
 * it takes the device's questionnaire list and removes the names loaded for task type 102. For any
 * other type it loads the names for that task type. The names are converted to their versioned
 * form, then DeleteQuestionnaires is opened for result 214, or a dialog is shown when there is
 * nothing to list.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.DeleteQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.Vector;

public class RetrieveAllQuestionnairesCommando extends AbstractMQuestCommand {
	private ManagementController managementController;
	/**
	 * Selects the name source: 100 takes the device list with exclusions, and any other value is
	 * passed to loadQuestionnaireNameList.
	 */
	private int qnnaireTaskType;

	public RetrieveAllQuestionnairesCommando(Activity activity,
			int qnnaireTaskType) {
		super(activity);
		this.managementController = ManagementController.getInstance(activity);
		this.qnnaireTaskType = qnnaireTaskType;
	}

	public String getCommandId() {

		return "deleteqning";
	}

	public void runCmd() {
		String[] projectArray = null;
		ITaskDAO taskDAO = MQuest.getInstance(activity).getBaseFactory()
				.getTaskDAO();
		// For 100 the result is the exclusive subset of the device's questionnaire list against
		// the names loaded for task type 102.
		if (qnnaireTaskType == 100) {
			IQuestionnaireDAO qnnaireDAO = MQuest.getInstance(activity)
					.getBaseFactory().getQnnaireDAO();
			String[] excludeQnnaireForDeleted = taskDAO
					.loadQuestionnaireNameList(102);
			String[] qnnaireListv = qnnaireDAO.getQuestionnaireList();
			Vector cleared = StringUtil.getExclusiveSubset(qnnaireListv,
					excludeQnnaireForDeleted);
			// The Vector from getExclusiveSubset is copied into an array of exactly its size,
			// because the rest of the method works on arrays.
			projectArray = new String[cleared.size()];
			cleared.copyInto(projectArray);
		} else {
			projectArray = taskDAO.loadQuestionnaireNameList(qnnaireTaskType);
		}

		// Both branches pass through this step, so the delete screen always receives names
		// converted by getVersionQnaireArray.
		projectArray = managementController.getVersionQnaireArray(projectArray);

		// Both a null and an empty result lead to the no-projects dialog instead of an empty
		// screen.
		if (projectArray != null && projectArray.length > 0) {
			Intent localIntent = new Intent(activity,
					DeleteQuestionnaires.class);
			localIntent.putExtra("delete_questionnaire_list", projectArray);
			// Request code 214 identifies this screen's result in the calling activity.
			activity.startActivityForResult(localIntent, 214);
		} else {
			// The dialog uses type 2 and no follow-up command, so the user stays on the current
			// screen.
			DialogFactory.displayOkDialog(
					activity,
					I18NTexts.getI18NText("GENERIC_NO_PROJECTS"),
					I18NTexts
							.getI18NText("START_SCREEN_NO_PROJECTS_ON_DEVICE_MSG"),
					2, null);

		}
	}

}
