package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A task as servers of API level 1000 and above send it: the V922 fields plus finish type, task
 * type, attachments and chapter presets.
 */
public class TaskTransferObjectV1000 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private long version;
	private int status;
	private String questionnaireName;
	private long startTimestamp;
	private long endTimestamp;
	private long dueTimestamp;
	private Hashtable<String, String> shortDescription;
	private Hashtable<String, String> detailDescription;
	private Hashtable<String, String> parameter;
	private long finishType = -1;
	private int taskType;
	private boolean rejectAbortEnabled;
	private List<AttachmentInfoContainer> attachments;
	private Map<String, List<PresetEntryTransferObject>> chapterPresets;

	public TaskTransferObjectV1000() {
	}

	public TaskTransferObjectV1000(TaskTransferObjectV1000 other) {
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
		this.finishType = other.getFinishType();
		this.taskType = other.getTaskType();
		this.rejectAbortEnabled = other.isRejectAbortEnabled();
		this.attachments = other.getAttachments();
		this.chapterPresets = other.getChapterPresets();
	}

	public TaskTransferObjectV1000(TaskTransferObjectV922 other) {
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

	public long getFinishType() {
		return finishType;
	}

	public void setFinishType(long finishType) {
		this.finishType = finishType;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public boolean isRejectAbortEnabled() {
		return rejectAbortEnabled;
	}

	public void setRejectAbortEnabled(boolean rejectAbortEnabled) {
		this.rejectAbortEnabled = rejectAbortEnabled;
	}

	public List<AttachmentInfoContainer> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentInfoContainer> attachments) {
		this.attachments = attachments;
	}

	public Map<String, List<PresetEntryTransferObject>> getChapterPresets() {
		return chapterPresets;
	}

	public void setChapterPresets(Map<String, List<PresetEntryTransferObject>> chapterPresets) {
		this.chapterPresets = chapterPresets;
	}

	/**
	 * The questionnaire name under its short name.
	 */
	public String getQuestionnaire() {
		return questionnaireName;
	}

	public void setQuestionnaire(String questionnaire) {
		this.questionnaireName = questionnaire;
	}

	/**
	 * The parameters under the name the task model uses.
	 */
	public Hashtable<String, String> getTaskParameter() {
		return parameter;
	}

	public void setTaskParameter(Hashtable<String, String> taskParameter) {
		this.parameter = taskParameter;
	}
}
