package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

/**
 * Score of one base data entry (contract) for the audit templates. For the audit score the
 * state is 1 (passed), 0 (not passed) or -1 (unknown); for a topic it is 1 (completely ok), 2
 * (partly ok), 8 (not ok) or 0 (not determined).
 */
public class Contract
{
	public String id;

	public String name;

	public int state;

	public int requirement_count;
}
