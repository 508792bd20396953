package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

/**
 * Term of a precondition: compares the response of a question with a value by an operator (see
 * OperatorType).
 */
public class And implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int questionId = -1;
	private int operator = -1;
	private String value = null;

	public And() {
		super();
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
