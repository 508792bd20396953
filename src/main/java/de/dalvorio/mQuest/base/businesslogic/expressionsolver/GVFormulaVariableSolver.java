/*
 * Resolves formula variables that begin with G to the texts of global variables read from the
 * properties DAO, and throws when no value is stored.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Solves global variable references in formulas: G_name (or Gname) gives the value of the
 * global variable name as text.
 */
public class GVFormulaVariableSolver implements IVariableResolver {

	private final IBResult result;
	private final IMQuestPropertiesDAO propertyDao;

	public GVFormulaVariableSolver(IBResult result, IMQuestPropertiesDAO propertyDao) {
		this.result = result;
		this.propertyDao = propertyDao;
	}

	public Object solveVar(String var) {
		if (var == null || !var.startsWith("G")) {
			throw new IllegalStateException("Expected G.. for solving GV in Formulas.");
		}
		// "G_city" and "Gcity" both become "city"; if no value is stored under that name, the full
		// reference "G_city" is tried as the key before giving up.
		String name = var.startsWith("G_") ? var.substring(2) : var.substring(1);
		String value = propertyDao.getGlobalVarValue(name);
		if (value == null) {
			value = propertyDao.getGlobalVarValue(var);
		}
		if (value == null) {
			throw new IllegalStateException("global variable not set: " + name);
		}
		return value;
	}
}
