/*
 * Extends the V922 task with finish type, task type, a reject/abort flag, attachment infos and
 * chapter presets (lists of preset entries keyed by string). There are two copy constructors: one
 * from another V1000 copies every field, and one from a V922 copies only the base fields. The
 * taskParameter accessors read and write the base class's parameter table.
 */
package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A task as servers of API level 1000 and above send it: the V922 fields plus finish type, task
 * type, attachments and chapter presets.
 */
public class TaskTransferObjectV1000 extends TaskTransferObjectV922 {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1, and a task built from a V922 keeps -1 because that constructor never sets it.
	 */
	private long finishType = -1;
	private int taskType;
	private boolean rejectAbortEnabled;
	private List<AttachmentInfoContainer> attachments;
	private Map<String, List<PresetEntryTransferObject>> chapterPresets;

	public TaskTransferObjectV1000() {
	}

	public TaskTransferObjectV1000(TaskTransferObjectV1000 other) {
		super(other);
		this.finishType = other.getFinishType();
		this.taskType = other.getTaskType();
		this.rejectAbortEnabled = other.isRejectAbortEnabled();
		// Attachments and presets are copied as references, so both objects share the same list
		// and map, and a change through one shows in the other.
		this.attachments = other.getAttachments();
		this.chapterPresets = other.getChapterPresets();
	}

	/**
	 * Only the V922 fields are copied; the V1000 fields keep their defaults (-1, 0, false, null,
	 * null).
	 */
	public TaskTransferObjectV1000(TaskTransferObjectV922 other) {
		super(other);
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
	 * The parameters under the name the task model uses.
	 */
	public Hashtable<String, String> getTaskParameter() {
		// Delegates to the base accessors, so taskParameter and parameter are one and the same
		// table.
		return getParameter();
	}

	public void setTaskParameter(Hashtable<String, String> taskParameter) {
		setParameter(taskParameter);
	}
}
