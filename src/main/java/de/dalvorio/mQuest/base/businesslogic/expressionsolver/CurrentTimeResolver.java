package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import java.util.Calendar;

/**
 * Resolves TIME to the current time of day as number HHMM.
 */
public class CurrentTimeResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		Calendar now = Calendar.getInstance();
		return new Double(now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE));
	}
}
