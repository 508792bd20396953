/*
 * Converts rotation schedule names to int codes and back, and builds a property key for one
 * chapter's rotation index. The name to code mapping has no failure value, while code to name
 * gives null outside 1 to 5. A round trip therefore does not keep unknown names:
 * matchType(matchType("foo")) returns "interviewcounter".
 */
package de.dalvorio.mQuest.mese.types;

/**
 * Defines rotation schedule types, which determine how the rotation index of a chapter is chosen:<br>
 * <ul>
 * <li>{@link RotationScheduleTypes#ROT_SCHEDULE_TYPE_MANUAL ROT_SCHEDULE_TYPE_MANUAL}: "manual"</li>
 * <li>{@link RotationScheduleTypes#ROT_SCHEDULE_TYPE_RANDOM ROT_SCHEDULE_TYPE_RANDOM}: "random"</li>
 * <li>{@link RotationScheduleTypes#ROT_SCHEDULE_TYPE_DATASET_COUNT ROT_SCHEDULE_TYPE_DATASET_COUNT}: "interviewcounter",
 * also used for unknown names</li>
 * <li>{@link RotationScheduleTypes#ROT_SCHEDULE_TYPE_PLUGIN ROT_SCHEDULE_TYPE_PLUGIN}: "plugin"</li>
 * <li>{@link RotationScheduleTypes#ROT_SCHEDULE_TYPE_GLOBAL ROT_SCHEDULE_TYPE_GLOBAL}: "global"</li>
 * </ul>
 *
 */
public class RotationScheduleTypes {

	public static final String PERSIST_ROTATION_IDX_KEY = "Rotation";
	
	public static final String PERSIST_GLOBAL_ROTATION_IDX_KEY = "Global_Rotation";
	
	public static final String PERSIST_GLOBAL_PLUGIN_ROTATION_KEY = "Plugin_Rotation";
	
	public static final String ROT_SCHEDULE_TYPE_GLOBAL_STRING = "global";
	
	private static final String ROT_SCHEDULE_TYPE_MANUAL_STRING = "manual";
	
	private static final String ROT_SCHEDULE_TYPE_RANDOM_STRING = "random";
	
	private static final String ROT_SCHEDULE_TYPE_DATASET_COUNT_STRING = "interviewcounter";
	
	private static final String ROT_SCHEDULE_TYPE_PLUGIN_STRING = "plugin";
	
	public static final int ROT_SCHEDULE_TYPE_MANUAL = 1;

	public static final int ROT_SCHEDULE_TYPE_RANDOM = 2;

	public static final int ROT_SCHEDULE_TYPE_DATASET_COUNT = 3;
	
	public static final int ROT_SCHEDULE_TYPE_PLUGIN = 4;
	
	public static final int ROT_SCHEDULE_TYPE_GLOBAL = 5;
	
	private static final String ROTATION_OF_CHAPTER_PREFIX = "chapter-rotation_";

	/**
	 * Case-sensitive equals, so 'Random' does not match 'random' and yields 3; a null name throws
	 * NullPointerException.
	 */
	public static int matchType(String type) {
		if (type.equals(ROT_SCHEDULE_TYPE_MANUAL_STRING)) {
			return ROT_SCHEDULE_TYPE_MANUAL;
		}
		if (type.equals(ROT_SCHEDULE_TYPE_RANDOM_STRING)) {
			return ROT_SCHEDULE_TYPE_RANDOM;
		}
		if (type.equals(ROT_SCHEDULE_TYPE_DATASET_COUNT_STRING)) {
			return ROT_SCHEDULE_TYPE_DATASET_COUNT;
		}
		if (type.equals(ROT_SCHEDULE_TYPE_PLUGIN_STRING)) {
			return ROT_SCHEDULE_TYPE_PLUGIN;
		}
		if (type.equals(ROT_SCHEDULE_TYPE_GLOBAL_STRING)) {
			return ROT_SCHEDULE_TYPE_GLOBAL;
		}
		return ROT_SCHEDULE_TYPE_DATASET_COUNT;
	}

	/**
	 * Only the global name is public as a String constant; the other four names are reachable from
	 * outside only through this method.
	 */
	public static String matchType(int type) {
		switch (type) {
		case ROT_SCHEDULE_TYPE_MANUAL:
			return (ROT_SCHEDULE_TYPE_MANUAL_STRING);
		case ROT_SCHEDULE_TYPE_RANDOM:
			return (ROT_SCHEDULE_TYPE_RANDOM_STRING);
		case ROT_SCHEDULE_TYPE_DATASET_COUNT:
			return (ROT_SCHEDULE_TYPE_DATASET_COUNT_STRING);
		case ROT_SCHEDULE_TYPE_PLUGIN:
			return (ROT_SCHEDULE_TYPE_PLUGIN_STRING);
		case ROT_SCHEDULE_TYPE_GLOBAL:
			return (ROT_SCHEDULE_TYPE_GLOBAL_STRING);
		default:
			return null;
		}
	}
	
	
	/**
	 * Joins prefix, element id, a hyphen and record id, so 12 and 5 give 'chapter-rotation_12-5'.
	 * Negative ids keep their minus sign, so -1 and 5 give 'chapter-rotation_-1-5'.
	 */
	public static String rotationIndexPropertyKey(int elementId, int recordId) {
    	return ROTATION_OF_CHAPTER_PREFIX + elementId + "-" + recordId;
    	
    }
}
