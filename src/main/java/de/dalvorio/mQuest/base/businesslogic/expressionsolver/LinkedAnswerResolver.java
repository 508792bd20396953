package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseValueBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;

/**
 * Replaces $T{question variable} (e.g. Q12) by the answer given to the question as text, read in
 * the current iteration.
 */
public class LinkedAnswerResolver implements IReplacementSolver {

	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private final ResponseValueBL responseValueBL;
	private final ExpressionBL expressionBL;

	public LinkedAnswerResolver(IBQuestionnaire qnnaire, IBResult result, int subContextId,
			ResponseValueBL responseValueBL, ExpressionBL expressionBL) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.responseValueBL = responseValueBL;
		this.expressionBL = expressionBL;
	}

	public String solve(String type, String expression) {
		if (expression == null) {
			return "";
		}
		QuestionVariable variable = expressionBL.parseQuestVar(toQuestVar(expression));
		variable.setIterationId(subContextId);
		String value = responseValueBL.getValue4QuestVar(qnnaire, result, variable, true);
		return value == null ? "" : value;
	}

	/**
	 * Records the referenced question among the missing references; returns an empty text.
	 */
	public String collect(String type, String expression) {
		if (expression != null) {
			try {
				QuestionVariable variable = expressionBL.parseQuestVar(toQuestVar(expression));
				Integer questionId = Integer.valueOf(variable.getQuestionId());
				expressionBL.getMissingRefs().put(questionId, questionId);
			} catch (IllegalArgumentException e) {
				// no question variable
			}
		}
		return "";
	}

	/**
	 * A bare question id (e.g. 12) is read as question variable Q12.
	 */
	private static String toQuestVar(String expression) {
		String variable = expression.trim();
		return variable.length() > 0 && Character.isDigit(variable.charAt(0)) ? "Q" + variable : variable;
	}
}
