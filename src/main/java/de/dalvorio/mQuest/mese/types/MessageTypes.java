/*
 * Distinct int codes 1 to 8 for message kinds, so a switch can give each its own case.
 */
package de.dalvorio.mQuest.mese.types;

/**
 * Defines integer constants for message types
 *
 */
public class MessageTypes {

	public static final int ERROR_TYPE = 1;
	
	public static final int FORBIDDEN_TYPE = 2;
	
	public static final int WARNING_TYPE = 3;

	public static final int INFORMATION_TYPE = 4;

	public static final int QUESTION_TYPE = 5;

	public static final int NONE = 6;
	
	public static final int PASSWORD_CHECK = 7;
	
	public static final int CONFIRMATION_CODE = 8;
}
