/*
 * A task with its id, category, descriptions, timestamps, questionnaire reference, type,
 * availability, chapter presets and parameters. The task type is the only value with a setter.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.tasks.TaskAvailability;

import java.util.Hashtable;
import java.util.List;

public interface IBTask {

	/**
	 * Task type codes 100, 101 and 102. The third covers both standard and generated tasks.
	 */
	public static final int TASK_TYPE_STANDARD_TASK = 100;
	public static final int TASK_TYPE_GENERATED_TASK = 101;

	public static final int TASK_TYPE_BOTH = 102;

	// CARE, the above constants should not intersect with the survey-constants
	// of SurveyModel

	String getId();

	String getCategoryId();

	String getName();

	String getShortDescription();

	String getDetailDescription();

	boolean isNotifyAtTaskStart();

	long getStartTimestamp();

	long getDueTimestamp();

	long getEndTimestamp();

	boolean isTraining();

	long getVersion();

	String getQuestionnaire();

	int getTaskType();

	void setTaskType(int taskType);

	TaskAvailability getTaskAvailability();

	public long getFinishType();

	public int getStatus();

	boolean isLocalTime();

	/**
	 * Chapter presets grouped under string keys, with a list of presets per key.
	 */
	public Hashtable<String, List<IBChapterPreset>> getChapterPresets();

	/**
	 * Free task parameters as string pairs.
	 */
	Hashtable<String, String> getTaskParameter();

	public boolean isRejectAbortEnabled();

}
