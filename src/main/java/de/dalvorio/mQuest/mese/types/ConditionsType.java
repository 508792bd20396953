package de.dalvorio.mQuest.mese.types;

/**
 * Kinds of question conditions.
 */
public class ConditionsType {

	/** Checked before the question is shown; jumps if not fulfilled. */
	public static final int PRE_BRANCHING = 1;

	/** Checked when the question is left; shows its validation text if not fulfilled. */
	public static final int VALIDATION = 2;

	/** Checked when the question is left; jumps if fulfilled. */
	public static final int POST_BRANCHING = 3;

	/**
	 * @return the kind of the condition type text ("1".."3", or a name containing "pre",
	 *         "valid" or "post"/"branch"), 0 if unknown
	 */
	public static int matchType(String conditionType) {
		if (conditionType == null)
			return 0;
		String type = conditionType.trim().toLowerCase();
		if (type.equals("1") || type.contains("pre"))
			return PRE_BRANCHING;
		if (type.equals("2") || type.contains("valid"))
			return VALIDATION;
		if (type.equals("3") || type.contains("post") || type.contains("branch"))
			return POST_BRANCHING;
		return 0;
	}
}
