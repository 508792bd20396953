package de.dalvorio.mQuest.base.businesslogic.model.impl;

/**
 * Outcome of a condition check: the element to go to and the validation text to show.
 */
public class CondtionsValidTO
{
	public int gotoQuest = -1;

	public String validationtext = null;
}
