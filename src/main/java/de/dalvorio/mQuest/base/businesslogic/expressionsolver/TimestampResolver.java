package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

/**
 * Resolves TIMESTAMP to the current time in milliseconds.
 */
public class TimestampResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		return new Double(System.currentTimeMillis());
	}
}
