package de.dalvorio.mQuest.core;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.mese.types.ResultStatusTypes;

/**
 * Administrative operations on the projects of the client.
 */
public class MQuestClientBaseBL {

	public MQuestClientBaseBL() {
	}

	/**
	 * @return true if the questionnaire is a traffic survey
	 */
	public boolean isTraffic(IBQuestionnaire questionnaire) {
		return SurveyModel.isTraffic(questionnaire);
	}

	/**
	 * Deletes the questionnaire with its results, their media files and its attachments.
	 */
	public void deleteQuestionnaire(String questionnaireId) {
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		IResultsDAO resultsDAO = factory.getResultsDAO();
		int[] resultIds = resultsDAO.getResultIdsOfQuestionnaire(questionnaireId, ResultStatusTypes.ALL_STATES);
		if (resultIds != null) {
			for (int resultId : resultIds) {
				resultsDAO.deleteResult(questionnaireId, resultId, true);
			}
		}
		AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteExistingQuestionnaireAttachments(questionnaireId);
		factory.getQnnaireDAO().deleteQuestionnaire(questionnaireId);
	}

	/**
	 * Deletes the given results of the questionnaire with their media files.
	 */
	public void deleteResults(String questionnaireId, int[] resultIds) {
		IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		if (resultIds != null) {
			for (int resultId : resultIds) {
				resultsDAO.deleteResult(questionnaireId, resultId, true);
			}
		}
	}
}
