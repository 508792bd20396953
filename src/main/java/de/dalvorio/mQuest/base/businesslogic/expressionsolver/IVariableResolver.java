package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

/**
 * Resolves the value of one variable of a formula.
 */
public interface IVariableResolver {

	/**
	 * @param var
	 *            the variable name as it stands in the formula
	 * @return the value (Double or String)
	 * @throws IllegalStateException
	 *             if the variable cannot be resolved
	 */
	Object solveVar(String var);
}
