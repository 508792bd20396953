package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

/**
 * Rotation schedule of a chapter: its type and the orders to choose from.
 */
public class BRotationSchedule implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int type = -1;
	private BRotationItem[] rotationItems = null;

	public BRotationSchedule() {
		super();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public BRotationItem[] getRotationItems() {
		return rotationItems;
	}

	public void setRotationItems(BRotationItem[] rotationItems) {
		this.rotationItems = rotationItems;
	}
}
