package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;

/**
 * A question added to or removed from a composite question, for the UI to apply.
 */
public class CompositeActionEvent {

	private int type;
	private int questionId;
	private IBQuestion question;

	public CompositeActionEvent() {
	}

	/**
	 * @return the action (add or remove)
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public IBQuestion getQuestion() {
		return question;
	}

	public void setQuestion(IBQuestion question) {
		this.question = question;
	}
}
