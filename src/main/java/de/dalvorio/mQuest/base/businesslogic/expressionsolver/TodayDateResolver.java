package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import java.util.Calendar;

/**
 * Resolves TODAY to the current date as number JJJJMMTT, the form date questions have in formulas.
 */
public class TodayDateResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		Calendar now = Calendar.getInstance();
		return new Double(now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH));
	}
}
