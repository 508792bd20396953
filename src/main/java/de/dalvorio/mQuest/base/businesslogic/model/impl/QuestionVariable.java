/*
 * Points at one stored value through its question id, iteration id, answer id and answer variant.
 * Each of these stays -1 until it is set, and the default counts only once setDefaultValue has
 * run.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

/**
 * Reference to the value of a question: question, iteration, answer and the variant of the
 * value to read, with an optional default.
 */
public class QuestionVariable
{
	private int questionId = -1;
	private int iterationId = -1;
	private long answerId = -1;
	private int answerVariant = -1;
	/**
	 * 0 alone cannot tell "no default" apart from an explicit default of 0, which is why
	 * hasDefaultValue carries that fact.
	 */
	private int defaultValue = 0;
	private boolean hasDefaultValue = false;

	public QuestionVariable() {
		super();
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getIterationId() {
		return iterationId;
	}

	public void setIterationId(int iterationId) {
		this.iterationId = iterationId;
	}

	public long getAnswerId() {
		return answerId;
	}

	public void setAnswerId(long answerId) {
		this.answerId = answerId;
	}

	public int getAnswerVariant() {
		return answerVariant;
	}

	public void setAnswerVariant(int answerVariant) {
		this.answerVariant = answerVariant;
	}

	/**
	 * Also raises the flag; once raised, nothing here lowers it again.
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
		this.hasDefaultValue = true;
	}

	public boolean hasDefaultValue() {
		return hasDefaultValue;
	}

	public int getDefaultValue() {
		return defaultValue;
	}
}
