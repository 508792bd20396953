package de.dalvorio.mQuest.base.ui.model;

/**
 * Tells the UI which question of a composite question triggered its refresh.
 */
public class CompositeUpdateContext {

	public int triggerIndex;

	public CompositeUpdateContext() {
	}
}
