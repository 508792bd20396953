/*
 * Describes one task of a task list as a mutable bean: identity and category, name and
 * descriptions, a start, due and end timestamp, the questionnaire to run, type, availability,
 * finish type, status and several flags. Two typed tables travel with it, task parameters by name
 * and lists of chapter presets keyed by string, both created empty. The setters store what they
 * are given, and no field is validated or derived from another.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.tasks.TaskAvailability;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * Implementor-class of IBTask: a task on the task list with its questionnaire, time frame,
 * status, parameters and chapter presets.
 */
public class BTask implements IBTask, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id = null;
	private String categoryId = null;
	private String name = null;
	private String shortDescription = null;
	private String detailDescription = null;
	private boolean notifyAtTaskStart = false;
	/**
	 * The three timestamps start at 0 and are kept as long values with no ordering check among
	 * start, due and end.
	 */
	private long startTimestamp = 0;
	private long dueTimestamp = 0;
	private long endTimestamp = 0;
	private boolean training = false;
	/**
	 * A long here, unlike the int versions in the questionnaire and result models.
	 */
	private long version = 0;
	private String questionnaire = null;
	/**
	 * Defaults to TASK_TYPE_STANDARD_TASK, which is reached through IBTask because this class
	 * declares no such constant.
	 */
	private int taskType = TASK_TYPE_STANDARD_TASK;
	/**
	 * Null until set, so callers reading the availability must handle a task without one.
	 */
	private TaskAvailability taskAvailability = null;
	/**
	 * A long code starting at 0, while status is an int that also starts at 0.
	 */
	private long finishType = 0;
	private int status = 0;
	private boolean localTime = false;
	private boolean rejectAbortEnabled = false;
	/**
	 * Each key maps to a list of presets. The table starts empty, and the setter replaces it
	 * entirely, even with null.
	 */
	private Hashtable<String, List<IBChapterPreset>> chapterPresets = new Hashtable<String, List<IBChapterPreset>>();
	/**
	 * Hashtable rejects null keys and values, so any parameter put through the returned table
	 * needs both a non-null name and a non-null value.
	 */
	private Hashtable<String, String> taskParameter = new Hashtable<String, String>();

	public BTask() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	public boolean isNotifyAtTaskStart() {
		return notifyAtTaskStart;
	}

	public void setNotifyAtTaskStart(boolean notifyAtTaskStart) {
		this.notifyAtTaskStart = notifyAtTaskStart;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public long getDueTimestamp() {
		return dueTimestamp;
	}

	public void setDueTimestamp(long dueTimestamp) {
		this.dueTimestamp = dueTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public boolean isTraining() {
		return training;
	}

	public void setTraining(boolean training) {
		this.training = training;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(String questionnaire) {
		this.questionnaire = questionnaire;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public TaskAvailability getTaskAvailability() {
		return taskAvailability;
	}

	public void setTaskAvailability(TaskAvailability taskAvailability) {
		this.taskAvailability = taskAvailability;
	}

	public long getFinishType() {
		return finishType;
	}

	public void setFinishType(long finishType) {
		this.finishType = finishType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isLocalTime() {
		return localTime;
	}

	public void setLocalTime(boolean localTime) {
		this.localTime = localTime;
	}

	public boolean isRejectAbortEnabled() {
		return rejectAbortEnabled;
	}

	public void setRejectAbortEnabled(boolean rejectAbortEnabled) {
		this.rejectAbortEnabled = rejectAbortEnabled;
	}

	/**
	 * Returns the live table, so adding presets through it changes this task directly.
	 */
	public Hashtable<String, List<IBChapterPreset>> getChapterPresets() {
		return chapterPresets;
	}

	public void setChapterPresets(Hashtable<String, List<IBChapterPreset>> chapterPresets) {
		this.chapterPresets = chapterPresets;
	}

	public Hashtable<String, String> getTaskParameter() {
		return taskParameter;
	}

	public void setTaskParameter(Hashtable<String, String> taskParameter) {
		this.taskParameter = taskParameter;
	}
}
