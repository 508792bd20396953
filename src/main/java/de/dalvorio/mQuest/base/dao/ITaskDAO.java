/*
 * Declares the store for tasks, keyed by a String task id, with their status, finish type, named
 * parameters and presets per chapter variable. It also covers mappings from media file names to
 * task ids, the status and server-side id of media responses, and attachment metadata per task and
 * attachment name. Loaders that return IBTask objects take a String internalTaskClassToAdapt.
 * Status queries return arrays of ids or questionnaire names instead.
 */
package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;

import java.util.Map;

/**
 * Persistence of tasks, their parameters and presets, and of the mapping of media files to tasks.
 */
public interface ITaskDAO {

	/**
	 * Stores a task transfer object received from the server, or updates the stored one.
	 */
	void storeOrUpdateTask(Object task);

	/**
	 * Stores a task generated on the client.
	 */
	void storeGeneratedTask(Object task);

	void updateFinishType(String taskId, long finishType);

	void upsertTaskParameter(String taskId, String paramName, String paramValue);

	void upsertTaskPresets(String taskId, String chapterVarName, PresetEntryTransferObject[] presets);

	void deleteTask(String taskId);

	void updateTaskStatus(String taskId, int status);

	IBTask[] loadAllTasks(String internalTaskClassToAdapt);

	IBTask[] loadAllTasks(String internalTaskClassToAdapt, String[] orderByCols);

	/**
	 * Takes several questionnaire names at once, while loadTaskForQuestionnaire takes a single
	 * name but still returns an array.
	 */
	IBTask[] loadTasksForQuestionnairesOfCategory(String[] qneNames, String internalTaskClassToAdapt, String[] orderByCols);

	IBTask[] loadTaskForQuestionnaire(String qneName, String internalTaskClassToAdapt);

	/**
	 * Returns task ids as strings rather than IBTask objects, filtered by an int task type instead
	 * of a class name.
	 */
	String[] loadTaskForQuestionnaireWithTaskType(String qneName, int taskType);

	String[] loadQuestionnaireNameList(int taskStatus);

	String loadQuestionnaireName(String taskId);

	String loadTaskName(String taskId);

	/**
	 * Like loadTasksIdsWithStatus, this takes an int status and returns an id array, so check
	 * which one callers use before changing either.
	 */
	String[] loadTaskIdList(int status);

	String[] loadTasksIdsWithStatus(int taskStatus);

	IBTask getTaskById(String taskId, String internalTaskClassToAdapt);

	IBTask[] getTimeframeSensitiveTasks();

	int getTimeframeSensitiveTaskCount();

	int numberOfNotSyncedMediaResponses(String questionnaireName);

	String loadTaskIdForMediaFile(String mediaFileName);

	void storeMediaTaskMapping(String mediaFileName, String taskId);

	void deleteAllMappingsForTask(String taskId);

	void deleteMappingForMediaFile(String mediaFileName);

	/**
	 * Takes a fragment of a file name, while deleteMappingForMediaFile takes a whole name.
	 */
	void deleteMappingsForMediaFilePrefix(String mediaFileNameFragment);

	void updateMediaFileName(String oldFileName, String newFileName);

	/**
	 * Media responses are addressed here by a String tag, not by file name or task id.
	 */
	void updateMediaResponseStatus(String tag, int newStatus);

	void setMediaResponseServerSideId(String tag, int newServerSideId);

	Map<String, AttachmentMetaData> getTaskAttachmentsMetaDataForTask(String taskId);

	void storeTaskAttachmentMetaData(String taskId, String attachmentName, String attachmentType, long filesize);

	void deleteTaskAttachmentMetaData(String taskId, String attachmentName);
}
