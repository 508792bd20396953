package de.dalvorio.mQuest.mQuestMobileCore.io.rest;

/**
 * An API level of the survey server such as "v1000"; compared by its number.
 */
public class APILevel implements Comparable<APILevel> {

	private final int level;

	/**
	 * @param level "v" followed by the number; null or an unreadable text is level 0
	 */
	public APILevel(String level) {
		int value = 0;
		if (level != null) {
			String digits = level.trim();
			if (digits.startsWith("v") || digits.startsWith("V")) {
				digits = digits.substring(1);
			}
			try {
				value = Integer.parseInt(digits);
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		this.level = value;
	}

	@Override
	public int compareTo(APILevel other) {
		return Integer.compare(level, other.level);
	}

	@Override
	public String toString() {
		return "v" + level;
	}
}
