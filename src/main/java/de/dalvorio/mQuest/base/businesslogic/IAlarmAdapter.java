package de.dalvorio.mQuest.base.businesslogic;

/**
 * Platform adapter that schedules alarms for tasks (start, notification and end events).
 */
public interface IAlarmAdapter
{
	/**
	 * Schedules an alarm.
	 * 
	 * @param action
	 *            the action fired at the time, e.g. de.dalvorio.mQuestSurvey.TASK_START_EVENT
	 * @param timeMillis
	 *            the time of the alarm
	 * @param taskId
	 *            the task the alarm belongs to
	 */
	void scheduleAlarm(String action, long timeMillis, String taskId);
}
