/*
 * Fetches the user's typed answer for $U replacements. The reference is turned into a question id,
 * the sequence logic then fetches that question's response in the result, and a failure at any
 * step yields an empty text.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.impl.SequenceBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Enumeration;

/**
 * Replaces $U{question} (question id or variable name) by the text the user entered as answer
 * to that question, an empty text if there is none.
 */
public class UserInputVariableResolver implements IReplacementSolver {

	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final SequenceBL sequenceBL;

	public UserInputVariableResolver(IBQuestionnaire qnnaire, IBResult result, SequenceBL sequenceBL) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.sequenceBL = sequenceBL;
	}

	public String solve(String type, String expression) {
		if (expression == null || expression.trim().length() == 0) {
			return "";
		}
		int questionId = findQuestionId(expression.trim());
		if (questionId == -1) {
			return "";
		}
		IBResponse response = sequenceBL.getResponse(questionId, result, qnnaire);
		if (response == null || response.getResponseText() == null) {
			return "";
		}
		return response.getResponseText();
	}

	private int findQuestionId(String reference) {
		try {
			// "Q12" and "12" are read as id 12. A name like "age" fails parsing and falls through
			// to a search over the questionnaire's question variable names, where the first match
			// wins.
			return Integer.parseInt(reference.startsWith("Q") ? reference.substring(1) : reference);
		} catch (NumberFormatException e) {
			for (Enumeration questions = qnnaire.getQuestions().elements(); questions.hasMoreElements();) {
				IBQuestion question = (IBQuestion) questions.nextElement();
				if (reference.equals(question.getVarname())) {
					return question.getQuestionId();
				}
			}
			// Minus one marks no match; solve turns it into an empty text.
			return -1;
		}
	}
}
