package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Resolves the stop indexes of traffic questionnaires: INSTOPIDX and OUTSTOPIDX (index of the
 * stop last entered / left in the current result) and CURRENTSTOPIDX (current stop of the
 * questionnaire's ride). An unset index is -1.
 */
public class TrafficVarResolver implements IVariableResolver {

	private final String qnnId;
	private final int resultId;
	private final IMQuestPropertiesDAO propertyDao;

	public TrafficVarResolver(String qnnId, int resultId, IMQuestPropertiesDAO propertyDao) {
		this.qnnId = qnnId;
		this.resultId = resultId;
		this.propertyDao = propertyDao;
	}

	public Object solveVar(String varname) {
		String key;
		if ("INSTOPIDX".equals(varname)) {
			key = MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX
					+ getPropertyKeyPostFixWhichIsUniqueForResult(qnnId, resultId);
		} else if ("OUTSTOPIDX".equals(varname)) {
			key = MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX
					+ getPropertyKeyPostFixWhichIsUniqueForResult(qnnId, resultId);
		} else if ("CURRENTSTOPIDX".equals(varname)) {
			key = MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX
					+ getPropertyKeyPostFixWhichIsUniqueForQnnaire(qnnId);
		} else {
			throw new IllegalStateException("no traffic variable: " + varname);
		}
		Integer index = propertyDao.getInt(key, true, false);
		return new Double(index == null ? -1 : index.intValue());
	}

	/**
	 * @return the postfix of the property keys that belong to one result of a questionnaire
	 */
	public static String getPropertyKeyPostFixWhichIsUniqueForResult(String qnnId, long resultId) {
		return qnnId + "_" + resultId;
	}

	/**
	 * @return the postfix of the property keys that belong to a questionnaire
	 */
	public static String getPropertyKeyPostFixWhichIsUniqueForQnnaire(String qnnId) {
		return qnnId;
	}
}
