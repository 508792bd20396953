package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

/**
 * Resolves a typed $-expression ($TYPE or $TYPE{expression}) of a text to its replacement.
 */
public interface IReplacementSolver {

	/**
	 * @param type
	 *            the type letters after the $
	 * @param expression
	 *            the content of the braces, null if there are none
	 * @return the replacement text
	 */
	String solve(String type, String expression);
}
