package de.dalvorio.mQuest.base.businesslogic.qnnaireInfo;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.mese.types.ResultStatusTypes;

/**
 * Collects the information shown for a task: whether its questionnaire is on the device, its version, and how many
 * results of the task are completed, paused, canceled and synchronized.
 */
public class QuestionnaireInfosController {
	private static final int[] COMPLETED_STATES = { ResultStatusTypes.NEW, ResultStatusTypes.OLD,
			ResultStatusTypes.MODIFIED, ResultStatusTypes.COPIED, ResultStatusTypes.SYNCHRONIZED };

	private static QuestionnaireInfosController instance;

	public static synchronized QuestionnaireInfosController getInstance() {
		if (instance == null) {
			instance = new QuestionnaireInfosController();
		}
		return instance;
	}

	/**
	 * @param taskId the task
	 * @param questionnaireName the questionnaire of the task
	 * @return the information of the task's questionnaire and results
	 */
	public QuestionnaireInfosTO getProjectInfos(String taskId, String questionnaireName) {
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		IQuestionnaireDAO qnnaireDAO = factory.getQnnaireDAO();
		IResultsDAO resultsDAO = factory.getResultsDAO();
		QuestionnaireInfosTO infos = new QuestionnaireInfosTO();

		IBQuestionnaire questionnaire = qnnaireDAO.existsQuestionnaire(questionnaireName)
				? qnnaireDAO.getQuestionnaire(questionnaireName, "") : null;
		infos.setQuestionnaireIsAvailable(questionnaire != null);
		if (questionnaire != null) {
			infos.setQuestionnaireVersion(questionnaire.getVersion());
			infos.setKeepCanceledResult(questionnaire.isKeepCanceledResult());
		}
		infos.setNumberOfCompletedResults(count(resultsDAO, taskId, COMPLETED_STATES));
		infos.setNumberOfPausedResults(count(resultsDAO, taskId, new int[] { ResultStatusTypes.PAUSED }));
		infos.setNumberOfCanceledResults(count(resultsDAO, taskId, new int[] { ResultStatusTypes.CANCELED }));
		infos.setNumberOfSynchronizedResults(count(resultsDAO, taskId, new int[] { ResultStatusTypes.SYNCHRONIZED }));
		return infos;
	}

	private static int count(IResultsDAO resultsDAO, String taskId, int[] states) {
		int[] ids = resultsDAO.getResultIdListOfTask(taskId, states);
		return ids == null ? 0 : ids.length;
	}
}
