package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

/**
 * Adopts the answers of an earlier data set of the same questionnaire into the running data set.
 * Type 1 adopts the answers of the identification questions, type 2 duplicates all answers.
 * Answers inside dynamic chapters belong to the iterations of the earlier data set and are not
 * adopted.
 */
public class AdoptDataSetsBL {
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AdoptDataSetsBL.class);

	private static final int ADOPT_IDENTIFICATION = 1;
	private static final int DUPLICATE = 2;

	private final DependencyInjection di;

	public AdoptDataSetsBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Copies the answers of the data set resultId into the result of the given state, replacing the
	 * answers it has for the same questions.
	 *
	 * @param state the running questioning
	 * @param resultId persist id of the data set to adopt from
	 * @param adoptionType ADOPT_IDENTIFICATION or DUPLICATE
	 */
	public void adopt(IQuestioningState state, int resultId, int adoptionType) throws MQuestBusinessException {
		if (adoptionType != ADOPT_IDENTIFICATION && adoptionType != DUPLICATE) {
			log.error("Unknown adoption type " + adoptionType);
			return;
		}
		IResultsDAO resultsDao = di.dao().resultDao();
		String questionnaireId = state.getQuestionnaireId();
		IBQuestionnaire questionnaire = state.getBQuestionnaire();
		IBResult target = state.getBResult();
		IBResult origin = resultsDao.getResult(questionnaireId, resultId);
		if (origin == null || target == null || origin.getPersistId() == target.getPersistId()) {
			throw new MQuestBusinessException(di.dao().propertyDao().getI18NText("ADOPT_DATA_TITLE"),
					di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
		}
		IBQuestion[] questions = di.dao().questionnaireDao().getQuestions(questionnaire);
		for (int i = 0; questions != null && i < questions.length; i++) {
			IBQuestion question = questions[i];
			if ((adoptionType == ADOPT_IDENTIFICATION && !question.isUsedForIdent())
					|| isInDynamicChapter(question.getQuestionId(), questionnaire)) {
				continue;
			}
			IBResponse source = resultsDao.getResponse(questionnaireId, origin, -1L, question.getQuestionId());
			if (source == null) {
				continue;
			}
			IBResponse copy = resultsDao.getResponse(questionnaireId, target, -1L, question.getQuestionId());
			if (copy == null) {
				copy = resultsDao.createResponseInstance(target.getPersistId());
				copy.setQuestionId(question.getQuestionId());
				copy.setDynamicChapterIterationId(-1);
			}
			copy.setResponseText(source.getResponseText());
			copy.setSelectedChoices(source.getSelectedChoices());
			copy.setResponseAclKey(source.getResponseAclKey());
			resultsDao.storeResponse(target, copy, questionnaireId);
		}
		resultsDao.storeResult(target, questionnaireId);
	}

	private boolean isInDynamicChapter(int questionId, IBQuestionnaire questionnaire) {
		int[] path = di.bl().treeBL().getIdPathToRoot(questionId, questionnaire.getQuestionnaireTree(), null);
		for (int i = 0; path != null && i < path.length; i++) {
			Chapter chapter = questionnaire.getChapter(path[i]);
			if (chapter != null && chapter.isDynamicChapter()) {
				return true;
			}
		}
		return false;
	}
}
