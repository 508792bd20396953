package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

/**
 * Alternative of a precondition: holds if all its terms hold.
 */
public class Or implements Serializable
{
	private static final long serialVersionUID = 1L;

	private And[] and = null;

	public Or() {
		super();
	}

	public And[] getAnd() {
		return and;
	}

	public void setAnd(And[] and) {
		this.and = and;
	}
}
