/*
 * Serializable holder for a task's id, name, version, status, questionnaire name, three timestamps
 * and three string-to-string tables. The protected copy constructor lets subclasses, such as the
 * V1000 task, take over these fields. getQuestionnaire and setQuestionnaire are a second name for
 * questionnaireName, so both pairs read and write one field.
 */
package de.dalvorio.mQuest.tasks;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A task as servers of API level 922 and below send it.
 */
public class TaskTransferObjectV922 implements Serializable {

	/**
	 * Java serialization checks this value when it reads an object back, so changing it makes
	 * previously serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private long version;
	private int status;
	private String questionnaireName;
	private long startTimestamp;
	private long endTimestamp;
	private long dueTimestamp;
	/**
	 * The three tables are kept as they are given, and they stay null until a setter or the copy
	 * constructor fills them.
	 */
	private Hashtable<String, String> shortDescription;
	private Hashtable<String, String> detailDescription;
	private Hashtable<String, String> parameter;

	public TaskTransferObjectV922() {
	}

	/**
	 * Copies the fields of another task.
	 */
	protected TaskTransferObjectV922(TaskTransferObjectV922 other) {
		// Primitives and Strings are copied by value, but the three Hashtables are copied by
		// reference, so the copy and other share them.
		this.id = other.getId();
		this.name = other.getName();
		this.version = other.getVersion();
		this.status = other.getStatus();
		this.questionnaireName = other.getQuestionnaireName();
		this.startTimestamp = other.getStartTimestamp();
		this.endTimestamp = other.getEndTimestamp();
		this.dueTimestamp = other.getDueTimestamp();
		this.shortDescription = other.getShortDescription();
		this.detailDescription = other.getDetailDescription();
		this.parameter = other.getParameter();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getQuestionnaireName() {
		return questionnaireName;
	}

	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public long getDueTimestamp() {
		return dueTimestamp;
	}

	public void setDueTimestamp(long dueTimestamp) {
		this.dueTimestamp = dueTimestamp;
	}

	public Hashtable<String, String> getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(Hashtable<String, String> shortDescription) {
		this.shortDescription = shortDescription;
	}

	public Hashtable<String, String> getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(Hashtable<String, String> detailDescription) {
		this.detailDescription = detailDescription;
	}

	public Hashtable<String, String> getParameter() {
		return parameter;
	}

	public void setParameter(Hashtable<String, String> parameter) {
		this.parameter = parameter;
	}

	/**
	 * The questionnaire name under its short name.
	 */
	public String getQuestionnaire() {
		// Returns the same field as getQuestionnaireName, and setQuestionnaire overwrites it.
		return questionnaireName;
	}

	public void setQuestionnaire(String questionnaire) {
		this.questionnaireName = questionnaire;
	}
}
