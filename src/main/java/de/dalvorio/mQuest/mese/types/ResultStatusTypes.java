/*
 * Int codes 1 to 9 for result states, with -1 as UNASSIGNED; ALL_STATES lists the nine in
 * ascending order without UNASSIGNED, so a new state has to be added there too.
 */
package de.dalvorio.mQuest.mese.types;

public class ResultStatusTypes {

	public static final int UNASSIGNED = -1;
	
	public static final int NEW = 1;

	public static final int OLD = 2;

	public static final int MODIFIED = 3;

	public static final int PAUSED = 4;

	public static final int INTERRUPTED = 5;

	public static final int TRAINING = 6;
	
	public static final int COPIED = 7;
	
	public static final int CANCELED = 8;

	public static final int SYNCHRONIZED = 9;
	
	public static final int[] ALL_STATES = { NEW, OLD, MODIFIED, PAUSED, INTERRUPTED, TRAINING, COPIED, CANCELED, SYNCHRONIZED };
}
