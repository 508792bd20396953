package de.dalvorio.mQuest.tasks;

/**
 * When a task is shown in the task list and when it can be started. Stored as its int value.
 */
public enum TaskAvailability {

	ALWAYS_VISIBLE_ALWAYS_STARTABLE(0),
	VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME(1),
	VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE(2),
	ALWAYS_VISIBLE_STARTABLE_IN_TIMEFRAME(3),
	ALWAYS_VISIBLE_STARTABLE_IN_GEO_FENCE(4);

	private final int value;

	TaskAvailability(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return the availability of the stored value; an unknown value gives
	 *         {@link #ALWAYS_VISIBLE_ALWAYS_STARTABLE}
	 */
	public static TaskAvailability valueOf(int value) {
		for (TaskAvailability availability : values()) {
			if (availability.value == value) {
				return availability;
			}
		}
		return ALWAYS_VISIBLE_ALWAYS_STARTABLE;
	}
}
