package de.dalvorio.mQuest.mese.types;

/**
 * The compare view of a composite question (header and rows), filled by the business logic.
 */
public class CompositeCompareModel {

	public CompositeCompareModel() {
	}
}
