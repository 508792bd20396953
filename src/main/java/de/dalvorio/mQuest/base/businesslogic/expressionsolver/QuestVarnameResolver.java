/*
 * Produces the variable name of a chapter or question for $V replacements, using the current
 * element id unless the braces name another one.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

/**
 * Replaces $V by the variable name of the current element, $V{id} by the variable name of the
 * element with that id.
 */
public class QuestVarnameResolver implements IReplacementSolver {

	private final IQuestionnaireDAO questionnaireDao;
	private final IBQuestionnaire qnnaire;
	private final int elementId;

	public QuestVarnameResolver(IQuestionnaireDAO questionnaireDao, IBQuestionnaire qnnaire, int elementId) {
		this.questionnaireDao = questionnaireDao;
		this.qnnaire = qnnaire;
		this.elementId = elementId;
	}

	public String solve(String type, String expression) {
		int id = elementId;
		if (expression != null && expression.trim().length() > 0) {
			String idText = expression.trim();
			// "Q12" and "12" both give id 12; any other text makes parseInt throw
			// NumberFormatException.
			id = Integer.parseInt(idText.startsWith("Q") ? idText.substring(1) : idText);
		}
		// Chapters are checked first, so an id held by a chapter never reaches the question
		// lookup; an unknown id gives an empty text.
		Chapter chapter = qnnaire.getChapter(id);
		if (chapter != null) {
			return chapter.getVarname();
		}
		IBQuestion question = questionnaireDao.getQuestion(id, qnnaire);
		return question == null ? "" : question.getVarname();
	}
}
