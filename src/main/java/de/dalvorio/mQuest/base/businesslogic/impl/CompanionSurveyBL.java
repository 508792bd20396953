package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Links the data set of a master survey with the data set of its companion survey. The links are
 * kept in the properties: master to companion data set, companion to master data set and companion
 * to master questionnaire. A data set whose result has status 1 is finished.
 */
public class CompanionSurveyBL {

	private static final int FINISHED_RESULT_STATUS = 1;

	private final DependencyInjection di;

	/** Id of the survey announced by willStartCompanionSurvey and not yet linked. */
	private long companionSurveyInStart = -1;

	public CompanionSurveyBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * @return the property key holding the companion data set id of the given master data set
	 */
	public static String getMasterToCompanionRelationKey(int masterDataSetId) {
		return "CS-M2C-" + masterDataSetId;
	}

	/**
	 * @return the property key holding the master data set id of the given companion data set
	 */
	public static String getCompanionToMasterRelationKey(int companionDataSetId) {
		return "CS-C2M-" + companionDataSetId;
	}

	/**
	 * @return the property key holding the master questionnaire of the given companion data set
	 */
	public static String getCompanionToMasterQuestionnaireRelationKey(int companionDataSetId) {
		return "CS-C2MQ-" + companionDataSetId;
	}

	/**
	 * True if the given data set is a companion data set linked to a master data set.
	 *
	 * @param dao the properties holding the links
	 * @param companionDataSetId the data set of the current survey
	 * @param surveyId the id of the current survey
	 */
	public static boolean canSwitchToMasterSurvey(IMQuestPropertiesDAO dao, int companionDataSetId, long surveyId) {
		return dao.getInt(getCompanionToMasterRelationKey(companionDataSetId), true, true) != null;
	}

	/**
	 * The given survey is started as a companion survey; until it is linked by
	 * didStartCompanionSurvey, it already counts as having a master.
	 */
	public void willStartCompanionSurvey(long surveyId) {
		companionSurveyInStart = surveyId;
	}

	/**
	 * Links the companion survey of the given state with its master data set.
	 */
	public void didStartCompanionSurvey(int masterDataSetId, String masterQuestionnaire, IQuestioningState state) {
		link(masterDataSetId, state.getResultPersistId(), masterQuestionnaire);
		if (state.getId() == companionSurveyInStart) {
			companionSurveyInStart = -1;
		}
	}

	/**
	 * The master data set is done: it no longer links to its companion.
	 */
	public void didEndMasterSurvey(int masterDataSetId) {
		di.dao().propertyDao().removeProperty(getMasterToCompanionRelationKey(masterDataSetId), true);
	}

	/**
	 * The companion data set is done: it no longer links to its master.
	 */
	public void didEndCompanionSurvey(int companionDataSetId) {
		IMQuestPropertiesDAO dao = di.dao().propertyDao();
		dao.removeProperty(getCompanionToMasterRelationKey(companionDataSetId), true);
		dao.removeProperty(getCompanionToMasterQuestionnaireRelationKey(companionDataSetId), true);
	}

	/**
	 * A continuous survey started a new master data set, which takes over the companion data set.
	 */
	public void didStartContinousMasterSurvey(int newMasterDataSetId, String masterQuestionnaire, int companionDataSetId) {
		link(newMasterDataSetId, companionDataSetId, masterQuestionnaire);
	}

	/**
	 * A continuous survey started a new companion data set for the master data set.
	 */
	public void didStartContinousCompanionSurvey(int newCompanionDataSetId, int masterDataSetId, String masterQuestionnaire) {
		link(masterDataSetId, newCompanionDataSetId, masterQuestionnaire);
	}

	private void link(int masterDataSetId, int companionDataSetId, String masterQuestionnaire) {
		IMQuestPropertiesDAO dao = di.dao().propertyDao();
		dao.setInt(getMasterToCompanionRelationKey(masterDataSetId), companionDataSetId, true);
		dao.setInt(getCompanionToMasterRelationKey(companionDataSetId), masterDataSetId, true);
		if (masterQuestionnaire != null) {
			dao.setUTF(getCompanionToMasterQuestionnaireRelationKey(companionDataSetId), masterQuestionnaire, true);
		}
	}

	/**
	 * The context for switching from the master survey of the given state to its companion survey.
	 * The companion data set id is -1 if none was started yet.
	 */
	public CompanionSurveyContext getCompanionSurvey(IQuestioningState state) {
		int masterDataSetId = state.getResultPersistId();
		Integer companionDataSetId = di.dao().propertyDao().getInt(getMasterToCompanionRelationKey(masterDataSetId), true, true);
		return new CompanionSurveyContext(masterDataSetId, companionDataSetId != null ? companionDataSetId.intValue() : -1,
				state.getQuestionnaireId(), SurveyModel.getCompanionSurveyQuestionnaireName(state.getBQuestionnaire()));
	}

	/**
	 * The context for switching from the companion survey of the given state back to its master
	 * survey. The master data set id is -1 if the companion is not linked.
	 */
	public CompanionSurveyContext getMasterSurvey(IQuestioningState state) {
		int companionDataSetId = state.getResultPersistId();
		IMQuestPropertiesDAO dao = di.dao().propertyDao();
		Integer masterDataSetId = dao.getInt(getCompanionToMasterRelationKey(companionDataSetId), true, true);
		String masterQuestionnaire = dao.getUTF(getCompanionToMasterQuestionnaireRelationKey(companionDataSetId), true, true);
		return new CompanionSurveyContext(masterDataSetId != null ? masterDataSetId.intValue() : -1, companionDataSetId,
				masterQuestionnaire, state.getQuestionnaireId());
	}

	/**
	 * True if the master survey of the given state has a finished companion data set.
	 */
	public boolean hasFinishedCompanionSurveyDataset(IQuestioningState state) {
		Integer companionDataSetId = di.dao().propertyDao().getInt(getMasterToCompanionRelationKey(state.getResultPersistId()),
				true, true);
		return companionDataSetId != null && isFinished(companionDataSetId.intValue());
	}

	/**
	 * True if the current survey is a companion survey whose master data set is not finished yet.
	 */
	public boolean hasMasterSurveyDataset() {
		Survey survey = di.model().survey();
		if (survey == null) {
			return false;
		}
		if (survey.getSurveyId() == companionSurveyInStart) {
			return true;
		}
		IBResult result = survey.getResult();
		if (result == null) {
			return false;
		}
		Integer masterDataSetId = di.dao().propertyDao().getInt(getCompanionToMasterRelationKey(result.getPersistId()), true, true);
		if (masterDataSetId == null) {
			return false;
		}
		IBResult masterResult = di.dao().resultDao().getResult(masterDataSetId.intValue());
		return masterResult != null && masterResult.getStatus() != FINISHED_RESULT_STATUS;
	}

	private boolean isFinished(int dataSetId) {
		IBResult result = di.dao().resultDao().getResult(dataSetId);
		return result != null && result.getStatus() == FINISHED_RESULT_STATUS;
	}
}
