package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

/**
 * One order of a rotation schedule: the element ids in the order to ask them.
 */
public class BRotationItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int[] sequence = null;

	public BRotationItem() {
		super();
	}

	public int[] getSequence() {
		return sequence;
	}

	public void setSequence(int[] sequence) {
		this.sequence = sequence;
	}
}
