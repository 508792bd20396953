package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Replaces $G{name} by the value of the global variable name, an empty text if it is not set.
 */
public class GVResolver implements IReplacementSolver {

	private final IBResult result;
	private final IMQuestPropertiesDAO propertyDao;

	public GVResolver(IBResult result, IMQuestPropertiesDAO propertyDao) {
		this.result = result;
		this.propertyDao = propertyDao;
	}

	public String solve(String type, String expression) {
		if (expression == null) {
			return "";
		}
		String value = propertyDao.getGlobalVarValue(expression.trim());
		return value == null ? "" : value;
	}
}
