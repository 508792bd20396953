package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

/**
 * Precondition of a question: alternatives (or) of all-of terms (and); when none holds the
 * survey goes on at the else element.
 */
public class Precondition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Or[] or = null;
	private int elsegotoquest = -1;

	public Precondition() {
		super();
	}

	public Or[] getOr() {
		return or;
	}

	public void setOr(Or[] or) {
		this.or = or;
	}

	public int getElsegotoquest() {
		return elsegotoquest;
	}

	public void setElsegotoquest(int elsegotoquest) {
		this.elsegotoquest = elsegotoquest;
	}
}
