package de.dalvorio.mQuest.tasks;

/**
 * Class holding the possible values of the client side task status field.
 * 
 */
public class TaskClientStatus {
	
	/** client side task status field value 0*/
	public static final int NEW = 0;
	
	/** client side task status field value 1*/
	public static final int IN_PROGRESS = 1;
	
	/** client side task status field value 3*/
	public static final int REJECTED = 3;
	
	/** client side task status field value 4*/
	public static final int ABORTED = 4;
	
	/** client side task status field value 5*/
	public static final int FINISHED = 5;
	
	/** client side task status field value 6*/
	public static final int EXPIRED = 6;

	/**
	 * client side task status field value 7 : the task is incomplete resulting from
	 * one or more questionnaires being incomplete (pending)
	 */
	public static final int INCOMPLETE = 7;
}
