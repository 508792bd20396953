/*
 * Evaluates formula text through the expression business logic and resolves its variables with a
 * DispatcherVariableResolver built from the stored questionnaire, result, sub-context id and
 * dependency injection. The key argument is ignored in both methods. solve returns the formula
 * result string, and collect only triggers the extraction of question ids.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

public class FormulaReplacementSolver implements IReplacementSolver {

	private int contextId;
	private final int subContextId;
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private boolean allowNonNumeric;
	private final DependencyInjection di;
	private final JepBL.ErrorHandler errorHandler;

	public FormulaReplacementSolver(IBQuestionnaire qnnaire, IBResult result, int contextId, int subContextId, boolean allowNonNumeric, DependencyInjection di, JepBL.ErrorHandler errorHandler) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.contextId = contextId;
		this.subContextId = subContextId;
		this.allowNonNumeric = allowNonNumeric;
		this.di = di;
		this.errorHandler = errorHandler;
	}

	public String solve(String key, String content) {
		// A fresh dispatcher is built on each call, so no resolver state carries over between
		// solve calls.
		IVariableResolver dispatcher = new DispatcherVariableResolver(this.qnnaire, this.result, this.subContextId, this.di);
		String result = this.di.bl().expressionBL().solveFormula(content, dispatcher, this.qnnaire, this.result, this.contextId, this.subContextId, this.allowNonNumeric, this.errorHandler);
		return result;
	}

	public String collect(String key, String formula) {
		// The extracted ids are not kept, and collect always returns an empty string, so callers
		// get nothing back from it.
		this.di.bl().expressionBL().getQuestionIdsOutOfFormula(formula);
		return "";
	}

}
