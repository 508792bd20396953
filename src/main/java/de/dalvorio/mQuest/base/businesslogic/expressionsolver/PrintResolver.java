/*
 * Solves print expressions of the form "formula->text(var)text". The part before "->" is evaluated
 * with a FormulaReplacementSolver. Unless that yields null, "???" or "0", the part after is
 * printed with the first parenthesised variable replaced by its value from a
 * DispatcherVariableResolver. collect walks the same structure only to extract question ids.
 * Exceptions make solve return "???", while collect only logs them.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

public class PrintResolver implements IReplacementSolver {

	/**
	 * Separates the condition formula from the print text; its length of two is hard-coded in
	 * substring(idx + 2).
	 */
	private static final String DELIM = "->";
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(PrintResolver.class.getName());
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int contextId;
	private final int subContextId;
	private final DependencyInjection di;

	public PrintResolver(IBQuestionnaire qnnaire, IBResult result, int contextId, int subContextId, DependencyInjection di) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.contextId = contextId;
		this.subContextId = subContextId; 
		this.di = di;
	}

	public String solve(String key, String content) {
		try {
			String toBeReturned = "";
			// idx > 0 requires a non-empty formula, so content without "->", or content starting
			// with it, returns "".
			int idx = content.indexOf(DELIM);
			if (idx > 0) {
				String formulaString = content.substring(0, idx);
				// Non-numeric results are disallowed and no error handler is passed.
				String formulaResult = (String) new FormulaReplacementSolver(this.qnnaire, this.result, this.contextId, this.subContextId, false, this.di, null).solve("F", formulaString);
				// A null formula result also prints nothing, because toBeReturned stays "".
				if (formulaResult != null) {
          if (formulaResult.equals("???")) {
            //don't print anything if one formula dependency cannot be solved
            return "";
          }
					else if (formulaResult.equals("0")) {
						//don't print ifformula value is zero
						return "";
					}
					StringBuffer toBeReturnedBuf = new StringBuffer();
					// For "Q1>2->Age: (AGE) years" this gives "Age: (AGE) years", with "Q1>2" as
					// the condition.
					String printExpression = content.substring(idx + 2, content.length());
					if (printExpression != null) {
						int idx1 = printExpression.indexOf("(");
						int idx2 = printExpression.indexOf(")");
						// The text is printed verbatim unless "(" comes before ")", and a leading
						// "()" also stays verbatim because idx2 must exceed 1; only the first pair
						// is substituted.
						if ((idx1 > -1) && (idx2 > 1) && (idx2 > idx1)) {
							toBeReturnedBuf.append(printExpression.substring(0, idx1));
							// Stays "???" when the dispatcher throws IllegalStateException, so an
							// unresolvable variable shows as "???" inside the text; other
							// exceptions reach the outer catch.
							Object dispatchResult = "???";
							try {
								dispatchResult = new DispatcherVariableResolver(this.qnnaire, this.result, this.subContextId, this.di).solveVar(printExpression.substring(idx1 + 1, idx2));
							} catch (IllegalStateException ise) {
								// do nothing here
							}
							// Doubles are formatted by the environment with zero decimals; other
							// values use String.valueOf, so a null value prints "null".
							toBeReturnedBuf.append(dispatchResult instanceof Double ? AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
									.formatNumber(((Double) dispatchResult).doubleValue(), true, 0) : String.valueOf(dispatchResult));
							toBeReturnedBuf.append(printExpression.substring(idx2 + 1));
							toBeReturned = toBeReturnedBuf.toString();
						} else {
							toBeReturned = printExpression;
						}
					}
				}

			}

			return toBeReturned;
		} catch (Exception e) {
			cat.error("during solving print expression", e);
			// Any other failure turns the whole expression into "???".
			return "???";
		}
	}

	public void collect(String key, String content) {
		try {
			String formulaString = null;
			int idx = content.indexOf(DELIM);
			if (idx > 0) {
				formulaString = content.substring(0, idx);
				// Collects ids from the condition formula and then from the parenthesised
				// variable, without evaluating either.
				new FormulaReplacementSolver(this.qnnaire, this.result, this.contextId, this.subContextId, false, this.di, null).collect("F", formulaString);
				String printExpression = content.substring(idx + 2, content.length());
				if (printExpression != null) {
					int idx1 = printExpression.indexOf("(");
					int idx2 = printExpression.indexOf(")");
					if ((idx1 > -1) && (idx2 > 1)) {
						String varName = printExpression.substring(idx1 + 1, idx2);
						this.di.bl().expressionBL().getQuestionIdsOutOfFormula(varName);
					}
				}
			}
		} catch (Exception e) {
			cat.error("during collecting print expression", e);
		}

	}

}
