package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.core.mese.persist.MediaData;

import java.util.List;
import java.util.Vector;

public interface MediaEnvAdaptorInterface extends IQuestioningMediaEnvAdaptor {
    /**
     * Status codes for media operations; each constant has its own value from 1 to 6, so callers
     * can compare against them directly.
     */
    public final static int MEDIA_TO_PLAY_DOES_NOT_EXIST = 1;

    public final static int MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST = 2;

    public final static int MEDIA_COULD_DELETED = 3;

    public final static int MEDIA_STORAGE_NOT_ACCESSABLE = 4;

    public final static int MEDIA_STORAGE_MEMORY_CARD_NOT_INSERTED = 5;

    public final static int MEDIA_STORAGE_MEMORY_CARD_WRITE_PROTECTED = 6;

	void cleanAudioRecorder();

	/**
	 * information whether the media type is available for the runtime environment
	 * 
	 * @return true, if the the media type is available on the runtim environment (PDA, phone, etc.)
	 */
	@Override
	boolean isMediaTypeSupported(int mediaType);

	/**
	 * searches the folder/card, where media-responses get stored.
	 * 
	 * @return the folder-path
	 */
	String getMediaStorage();

	/**
	 * links a task to the media-file.
	 * 
	 * @param mediaFileName
	 *            the filename of the media-file, without its file-extension.
	 *            
	 * @param taskId the id of the task, to which this task can be mapped to.
	 */
	void linkMediaToTask(String mediaFileName, String taskId);

	/**
	 * Counterpart of linkMediaToTask; it takes the same file name without its extension.
	 */
	void deleteMediaToTaskMapping(String mediaFileName);

	/**
	 * delete all media-responses of the given questionnaire, which could be mapped with a
	 * result-id of the given Result-IDs-Set.
	 * 
	 * @param qningName
	 *            the name/id of the questionnaire, of which the datas should get deleted. never null
	 * @param resultIds
	 *            set with result-ids of which the corresponding datas should be deleted. never null
	 * @return true, if every media-response of one of the resultIds could be deleted. It also is true, if for none
	 *         result-id of the given set could be found a media-response-file.
	 */
	@Override
	boolean deleteMediaDataOfCorespondingResult(String qningName, long[] resultIds, boolean isClientIds);

	/**
	 * delete the media-responses of the given questionnaire, which are stored in the history-folder.
	 * 
	 * @param qningName
	 *            the name/id of the questionnaire, of which the datas should get deleted. never null
	 * @param resultIds
	 *            set with result-ids. never null
	 * @return true, if every found media-response could be deleted. It also is true, if no media-response-file
	 *         could be found.
	 */
	@Override
	boolean deleteHistoryMediaResponses(String qningName, long[] resultIds);

	/** moves the given files (the files which are in the vector) to the synchronized folder. */
	void moveSynchronizedMediaFiles(Vector mediaDataFiles);

	/** moves the given files (the files which are in the vector) to the history folder. */
	void moveKeptMediaFiles(Vector mediaDataFiles);

	/**
	 * searches all media-responses, which have on media-response the same {@link MediaFileName#getQuestionName} value. This means, in one media-response
	 * there are several media-data-pieces in different formats not. The media-responses which are founds are returned with an id.
	 */
	List getAllMediaFileIndexes(String qningName, String questionId, int resultId);

	/**
	 * searches all media-data, which are{@link MediaData#STATUS_SYNCED not synced yet} to the server and belongs to
	 * the given questionnaire (param qningName).
	 * 
	 * @param qningName
	 *            questionnaire of which unsynced media-datas should be searches.
	 * @return a set with {@link MediaData} elements. These represent all media-data-files, which have the given
	 *         questionnaire set, but are not synced yet.
	 */
	MediaData[] getNotSyncedMediaDatas(String qningName);

	/**
	 * searches media-responses with the id of the given result-ids-set (param oldResIDs). Then the ids in the resIds
	 * are updated. This is possible, because at the client, the ids are equivalent to the ids generated at the server
	 * and the server can therefor send the new ids and map the old ids to ensure sychnonization of entries.
	 * 
	 * @param qning
	 *            the name/id of the questionnaire, in which the result-ids have to be updated.
	 * @param oldResIDs
	 *            array, which holds the old ids. This is used to search all corresponding media datas.
	 * @param newResIDs
	 *            array, which holds the new ids and replaces the corresponding oldResIDs element.
	 * @return an array with all media-data-files, which had a fileName with one of the oldResIDs. All this files got
	 *         renamed according to the ids of newResIDs. null, if one of the parameters is null. The set is empty,
	 *         if not media-data was affected.
	 */
	MediaData[] getRenamedMediaDataIDs(IQuestionnaire qning, int[] oldResIDs, long[] newResIDs);

	/**
	 * provide a device specific implementation for this.
	 * 
	 * @return implemantation of {@link IMediaDeviceSpecificInterface}, which is used to do the device specific media
	 *         actions.
	 */
	IMediaDeviceSpecificInterface getMediaDeviceSpecific();

	/**
	 * Returns entry names inside the media storage, not full paths.
	 */
	String[] getAllMediaForQuestionnaire(String qningName);

	/**
	 * Returns whether every file the implementation tried to remove could be deleted.
	 */
	boolean deleteRenamedSynchronizedMediaDatas();

	/**
	 * Only the result-ID part of matching file names changes; names of other results are left
	 * alone.
	 */
	void renameMediaDataFilesResultId(String qningName, long oldResultId, long newResultId);
}
