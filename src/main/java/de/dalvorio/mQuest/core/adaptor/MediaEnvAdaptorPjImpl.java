package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.impl.MediaFileNameResolver;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Defines access operations for file system functions.
 */
public class MediaEnvAdaptorPjImpl implements MediaEnvAdaptorInterface {
    
    private final static String WINDOWS_MEDIA_TITLE = "Windows Media";
    
    private final static String WINDOWS_IMAGE_VIEWER_TITLE = "Bilder & Videos";
    
    public static final String MEDIA_DIR_HISTORY = "history";
    
    public static final String MEDIA_DIR_SYNCHRONIZED_APPENDIX = "synchronized";
    
    /**
     * refernec to logging adapter
     */
    static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor("de.dalvorio.mQuest.custom.MediaEnvAdapterPjImpl");
    
    /**
     * Fetched once per instance; every storage path and the audio recorder in this class come from
     * this adapter.
     */
    private IMediaDeviceSpecificInterface mediaDeviceSpecific = AbstractEnvAdaptorFactory
            .getMediaDeviceSpecificAdapter();

	@Override
	public void cleanAudioRecorder() {
		mediaDeviceSpecific.closeAudioRecorder();
	}

	@Override
	public boolean isMediaTypeSupported(int mediaType) {
		// Unknown media types, and known types in an unlisted environment, fall through and return
		// false.
		int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
        
        switch (mediaType) {
        case 12:
        case 13:
        case 14:
	            if (environment == 1 || environment == 7) {
	                return true;
	            }
	            break;
        case 33:
            if (environment == 1 || environment == 7) {
                return true;
            }
            break;
        case 29:
        case 30:
    		if (environment == 7) {
                return true;
            }
            break;
        case 21:
            // supported in every environment
            return true;
        case 18:
        	 if (environment == 1 ||
             		environment == 2 ||
             		environment == 7 || 
         			environment == 9) {
                 return true;
             }
            break;
        default:
            break;
        }
        return false;
	}

	@Override
	public String getMediaStorage() {
		return mediaDeviceSpecific.getMediaStorage();
	}

	@Override
	public void linkMediaToTask(String mediaFileName, String taskId){
		AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeMediaTaskMapping(mediaFileName, taskId);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteMediaToTaskMapping(String mediaFileName) {
		AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(mediaFileName);
	}

	/**
	 * Name layout is qning-question-resultID, then "!" for kept files, then "+index" only when the
	 * index is not 0, then "." and extension. For example ("q1","Q5",42,true,"jpg",0) gives
	 * "q1-Q5-42!.jpg", and index 3 gives "q1-Q5-42!+3.jpg".
	 */
	private File getSingleFormatMediaFile(String storagePath, String qningName, String questionName,
	        long resultID, boolean isKeptFile, String extension, long responseIndex) {
		String keptString = (isKeptFile) ? "!" : "";
		
		File file = new File(storagePath, qningName+"-"+questionName+"-"+resultID+keptString+
		        ((responseIndex != 0)?("+"+responseIndex):"")+"."+extension);
		// A directory with that name does not count; only an existing regular file is returned.
		if (file.exists() && file.isFile())
			return file;
		return null;
	}

	@Override
	public boolean deleteRenamedSynchronizedMediaDatas() {
		// Becomes false as soon as one matching file cannot be deleted; the remaining files are
		// still tried.
		boolean done = true;
        // search for all datafiles, which have now the starting folder = folder of the file
        // and are renamed now. so there are filenames without (client)
        // - folderm is the mediastorage
        String storage = getMediaStorage();
        if (storage != null) {
            // search all datafiles, which have now the starting folder = folder of the file
            File dir = new File(storage, MEDIA_DIR_SYNCHRONIZED_APPENDIX);
            if (dir.exists() && dir.isDirectory()) {
                String[] entries = dir.list();
                File entry;
                for (int i = 0; i < entries.length; i++) {
                    // Only names without a client ID are removed; names that still carry one are
                    // kept in the synchronized folder.
                    if (!MediaControl.hasMediaFileNameClientID(entries[i])) {
                        entry = new File(dir, entries[i]);
                        if (entry.exists() && entry.isFile()) {
                        	// The task mapping is removed only after the file is really gone, so a
                        	// failed delete keeps its mapping.
                        	if(entry.delete()){
                        		this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(entry.getName()));
                        	}else{
                        		done = false;
                        	}
                        }
                    }
                }
                // if folder is empty, than delete it
                entries = dir.list();
                if (entries == null || entries.length == 0) {
                	// Removed only once nothing is left in it; a non-empty folder stays.
                	dir.delete();
                }
            }
        }
        return done;
	}

	/**
	 * @param directoryPath absolute path of directory to delete the media file in.
	 * @param medianResponseDataSetFileNames files matching media response data set file names to delete 
	 * @return count of successful deleted media file data sets.
	 */
	public int deleteMediaResponsesOfDataSetsInDirectory(String directoryPath, String[] medianResponseDataSetFileNames) {
		File currentDirectory = null;
		int fileDeletedCount = 0;
		for (int i = 0; i<medianResponseDataSetFileNames.length; i++) {
			currentDirectory = new File(directoryPath, medianResponseDataSetFileNames[i]);
			// The task mapping is dropped only for files that were actually deleted.
			if(currentDirectory.delete()){
				fileDeletedCount++; 
				deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(currentDirectory.getName()));
			}
		}
		return fileDeletedCount;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean deleteMediaDataOfCorespondingResult(final String qningName, final long[] resultIDs, final boolean isClientIDs){
		// If the storage path cannot be listed, list returns null and the method reports success.
		String mediaStorage = getMediaStorage();
		if (mediaStorage == null)
			return true;
		//search all files corresponding to the given questionnaire and the resultIDs.
		String[] entries = new File(mediaStorage).list(new FilenameFilter() {
            // filtering of all files in the given path which have to belong to the given qningName
            // and the given resultIDs
            @Override
            public boolean accept(File dir, String name) {
                return isMediaFileMemberOfQningResult(name, qningName, resultIDs, isClientIDs);
            }
        });
		//if none resultsetfiles exist, than no files in the corresponding folder, then return
        //"no delete" and nothing to do, because there are no files
        if (entries == null)
            return true;
        //else do one deletion-step
        int deletedFiles = deleteMediaResponsesOfDataSetsInDirectory(mediaStorage, entries);
        if (deletedFiles > 0) {
        	EventLog.log("Deleted " +deletedFiles+" media-responses of questionnaire: "+qningName);
        }
        //if the number of deleted files not equals the number of to delete files,
        //then there was any error by deleting a file and it was not done as planed
        return !(deletedFiles != entries.length);
	}
	
	/**
     * {@inheritDoc}.
     */
	@Override
	public boolean deleteHistoryMediaResponses(final String questionnaireName, final long[] resultIds) {
		// Only the questionnaire name is used to select files here, so every history file of the
		// questionnaire is deleted whatever resultIds holds.
		String mediaStorage = getMediaStorage();
        // get folder of history-files
        File historyFile = new File(mediaStorage, MEDIA_DIR_HISTORY);
        //search all files corresponding to the given questionnaire.
		String[] entries = historyFile.list(new FilenameFilter() {
            // filtering of all files in the given path which have to belong to the given qningName
            @Override
            public boolean accept(File dir, String name) {
                return MediaControl.isMediaFileMemberOfQning(name, questionnaireName);
            }
        });
		//if none resultsetfiles exist, than no files in the corresponding folder, then return
        //"no delete" and nothing to do, because there are no files
        if (entries == null)
            return true;
		//else do one deletion-step
		int deletedFiles = deleteMediaResponsesOfDataSetsInDirectory(historyFile.getAbsolutePath(), entries);
        if (deletedFiles > 0) {
        	EventLog.log("Deleted " +deletedFiles+" history media-responses of questionnaire: "+questionnaireName);
        }
        //if the number of deleted files not equals the number of to delete files,
        //then there was any error by deleting a file and it was not done as planed
		return !(deletedFiles != entries.length);
	}
	
	/**
	 * checks, if the file represents a media-response of the given questionnaire and a result of the given set of
	 * result-IDs.
	 * 
	 * @param fileName
	 *            name of the file to check of.
	 * @param qningName
	 *            name of the questionnaire of which media-response has to belong the file.
	 * @param resultIDs
	 *            array of set ids of which one has to be matched with one of the media-response of the file.
	 * @param isClientIDs
	 *            if the ids of the file represent client-ids or not.
	 * @return true, if the file contains in its name a set-id, which need a client-id and the client-ids are true or
	 *         the set-id(s) in the file-name is "contained" in the array of the result-ids.
	 */
	protected boolean isMediaFileMemberOfQningResult(
			String fileName, 
			String qningName, 
			long[] resultIDs,
			boolean isClientIDs) 
	{
		// The result ID is the text after the last "-". With client IDs it ends at the last "!";
		// otherwise it ends at the first "+" after that "-", or at the last "." if there is none.
		// For example "q1-Q5-42!.jpg" with client IDs and "q1-Q5-42+3.jpg" without both give 42.
		if (MediaControl.isMediaFileMemberOfQning(fileName, qningName)) {
			int resultIDStartIndex = fileName.lastIndexOf("-");
			int resultIDEndIndex = fileName.lastIndexOf("!");
			if (!isClientIDs) {
				resultIDEndIndex = fileName.indexOf("+",resultIDStartIndex);
				if (resultIDEndIndex < 0) {
					resultIDEndIndex = fileName.lastIndexOf(".");
				}
			}
			// With client IDs, a name without "!" has no ID to read and never matches.
			if (resultIDEndIndex > -1) {
				String resultIDString = fileName.substring(resultIDStartIndex + 1, resultIDEndIndex);
				try {
					long id =  Long.parseLong(resultIDString);
					for (int i = 0; i < resultIDs.length; i++) {
						if (id == resultIDs[i]) {
							return true;
						}
					}
				}
				catch (NumberFormatException nfe) {
					// A name whose ID part is not a number is logged and treated as not matching
					// rather than stopping the directory listing.
					cat.error("Found invalid filename while checking if mediafile ("+fileName+") belongs to result-IDs!");
				}
			}
		}
		return false;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MediaData[] getRenamedMediaDataIDs(IQuestionnaire questn, int[] oldResIDs, long[] newResIDs) {
		// must both have the same number of elements
		// could be that there is no resultID => hence, return null.
		if (oldResIDs == null || newResIDs == null || questn == null)
			return null;
		// MediaDataPieces holder
		Vector mediaPieces = new Vector();
		String oldMediaFileName;
		String newMediaFileName;
		int startIndex;
		int endIndex;
		int oldID;
		long newID;
		File oldFile;
		File newFile;
		String oldMediaFileType;
		String newMediaFileType;
		boolean changed = false;
		String mediaStorage = getMediaStorage();
		// every file starting with the name of the questionnaire contains the ID of the result-set in it
        // this ID part has to be replaced with the corresponding ID of the subsequent array.
        // HashTable holds the connection questionpropertyname and max index for this questionproperty, with which current filename can be replaced 
        Map multipleMediaFileCount = new HashMap();
        if (mediaStorage != null) {
        	final String questionnaireName = questn.getQuestionnaireId();
            // list with folder-contents of files in the mediastorage, with filtering
            // of all files in the given path, which starts with the name of the questionnaire
            String[] entry = new File(mediaStorage).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return MediaControl.isMediaFileMemberOfQning(name, questionnaireName);
                }
            });
            if (entry != null) {
                // Sorting fixes the order in which files of one question get their new series
                // numbers in getFilenameSuffixAndCachMultipleMediaFileCount.
                Arrays.sort(entry);
                // for alle files in the mediastorage path,
                // which are belonging to the questionnaire
                for (int i = 0; i < entry.length; i++) {
                    // try, if files can be renamed
                    // for alle IDs in the old-IDs-set/list
                    changed = false;
                    // Each file is compared with every old ID until one matches; a file carries
                    // one result ID, so the first match ends the loop.
                    for (int n = 0; n < oldResIDs.length; n++) {
                        try {
                        	oldMediaFileName = entry[i];
                            // get the id-part from the filename
                            startIndex = oldMediaFileName.lastIndexOf("-") + 1;
                            // could be that there is not ID
                            endIndex = oldMediaFileName.lastIndexOf("!");
                            // Only names with a "!" marker are renamed, so files that already use
                            // server IDs are skipped.
                            if (endIndex != -1) {
                                // get the id as int value
                                oldID = Integer.parseInt(oldMediaFileName.substring(startIndex, endIndex));
                                // check, if the old IDs contain the old ID string
                                // if not contained, than nothing to do
                                if (!(endIndex <= 1) && !(startIndex <= 1) && oldResIDs[n] == oldID) {
                                	// new ID parsed to string
                                	String newMediaFileTypeAndIndexes = null;
                                	MediaFileNameResolver oldMediaFileNameResolver = MediaFileNameResolver.resolve(oldMediaFileName);
                                	// This file type keeps its row and column in the new name
                                	// instead of a renumbered series index.
                                	if(oldMediaFileNameResolver.getType() == 103){
                                		newMediaFileTypeAndIndexes = "+" + oldMediaFileNameResolver.getRowAndColumn()
                                				+ "." + oldMediaFileNameResolver.getExtension();
                                	}else{
                                		newMediaFileTypeAndIndexes = getFilenameSuffixAndCachMultipleMediaFileCount(multipleMediaFileCount, questionnaireName, oldMediaFileName, endIndex);
                                	}
                                	newID = newResIDs[n];
                                	// create new and old file-names and do the renamings
                                    newMediaFileName = oldMediaFileName.substring(0, startIndex) + newID + newMediaFileTypeAndIndexes;
                                    // create new and old files to rename them
                                    oldFile = new File(mediaStorage, oldMediaFileName);
                                    newFile = new File(mediaStorage, newMediaFileName);
                                    oldMediaFileType = oldFile.getName();
                                    newMediaFileType = newFile.getName();
                                    changed = oldFile.renameTo(newFile);
                                    // On a failed rename the task data is not touched and the file
                                    // is not returned; the remaining old IDs are not checked for
                                    // this file.
                                    if (!changed) {
                                    	cat.error("renaming of media file was not successful: "+oldFile.getAbsolutePath()+" --> "+newFile.getAbsolutePath());
                                        break;
                                    }
                                    // The stored mapping is renamed first, and the status and
                                    // server-side ID are then set under the new name, so all three
                                    // updates refer to the same key.
                                    ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
                                    String newFileNameWithoutExtension = MediaType.getFileNameWithoutExtension(newMediaFileType); 
                                    taskDAO.updateMediaFileName(MediaType.getFileNameWithoutExtension(oldMediaFileType), newFileNameWithoutExtension);
                                    taskDAO.updateMediaResponseStatus(newFileNameWithoutExtension, 202);
                                    // The new ID is narrowed to int here; values above
                                    // Integer.MAX_VALUE would wrap.
                                    taskDAO.setMediaResponseServerSideId(newFileNameWithoutExtension, (int)newID);
                                    MediaData md = new MediaData();
                                    md.fileName = newFile.getAbsolutePath();
                                    mediaPieces.addElement(md);
                                    break;
                                    // one renaming of the next file to rename
                                }
                            }
                        }
                        catch (Exception e) {
                            // log the error and continue with the next id
                            cat.error("Error during getting the renamed media datas", e);
                        }
					} // end of old ids iteration
			}
		}
	}
		// Never null once all three arguments are set; an empty array means no file was renamed.
		MediaData[] retData = new MediaData[mediaPieces.size()];
        mediaPieces.copyInto(retData);
        return retData;
	}

	/**
	 * Calculates the filename suffix which needs to get appended to the new media name. As a side
	 * effect it caches the number of media files per question for a given result set. Series of 
	 * media files have an index for each media file. This counter for a question is used instead of the legacy result set
	 * id to identify a question (some questions would have to get a different result set id otherwise)
	 */
	private String getFilenameSuffixAndCachMultipleMediaFileCount(Map multipleMediaFileCount, String questionnaireName,
			String oldMediaFileName, int startIndex) {
		String newMediaFileType = oldMediaFileName.substring(startIndex + 1);
		Long oldCounter = MediaControl.extractIndex(oldMediaFileName);
		// Without a series index only the extension is kept, for example "!.jpg" becomes ".jpg".
		if(oldCounter.equals(new Long(0L))){
			newMediaFileType = newMediaFileType.substring(newMediaFileType.lastIndexOf("."));
		}else{
			// The count is kept per question variable name and shared by every file renamed in one
			// call. The first file of a question becomes 1, the next 2, and so on; "+4.jpg" and
			// then "+7.jpg" become "+1.jpg" and "+2.jpg".
			String currentQuestionVarName = MediaControl.extractVarname(questionnaireName, oldMediaFileName);
			Integer newCount = (Integer) multipleMediaFileCount.get(currentQuestionVarName);
			if(newCount == null){
				newCount = new Integer(0);
			}
			int incremented = newCount.intValue() + 1; 
			newCount = new Integer(incremented);
			multipleMediaFileCount.put(currentQuestionVarName, newCount);
			// Only the old counter text after "+" is replaced; the extension is left as it is.
			String oldCounterText = "+" + oldCounter.toString();
			int counterPos = newMediaFileType.indexOf(oldCounterText);
			if (counterPos >= 0) {
				newMediaFileType = newMediaFileType.substring(0, counterPos + 1) + newCount.toString()
						+ newMediaFileType.substring(counterPos + oldCounterText.length());
			}
		}
		return newMediaFileType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void renameMediaDataFilesResultId(final String questionnaireName,
			final long oldResultId, final long newResultId) {
        String mediaStorage = getMediaStorage();
        // if no mediastorage is set then nothing to do!
        if (mediaStorage != null) {
            final File mF = new File(mediaStorage);
            // if the mediastorage is existing and a folder, then ...
            if (mF.exists() && mF.isDirectory()) {
                // list with folder-contents of files in the mediastorage, with filtering
                // of all files in the given path, which starts with the name of the questionnaire
                // and are search-specimen
            	
                String[] entry = mF.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only files that still carry a client ID equal to oldResultId are
                        // selected.
                        return isMediaFileMemberOfQningResult(name, questionnaireName, new long[]{oldResultId}, true);
                    }
                });
                if (entry != null) {
                    File currentFileInUse;
                    String oldFileName;
                    String newFileName;
                    String patternForRenaming;
                    String patternReminder;
                    String fileFormatEnding;//nur fuer wichtig bei mehrformatfaehigen medien
                    // for all entries of the search results
                    for (int i = 0; i < entry.length; i++) {
                        currentFileInUse = new File(mF, entry[i]);
                        // if file exists
                        if (currentFileInUse.exists() && currentFileInUse.isFile()) {
                            // build old+new file-name
                            oldFileName = currentFileInUse.getName();
                            // everything before the id-part must be the same in the old and new format
                            patternForRenaming = oldFileName.substring(0, oldFileName.lastIndexOf("-") + 1);
                            // everything after the id-part must not be changed at all
                            patternReminder = oldFileName.substring(oldFileName.lastIndexOf("!"), oldFileName.length());
                            //bei mehrformatfaehigen medien muss index fuer multiple beachtet werden
                            Long multipleAppendix = MediaControl.extractIndex(oldFileName);
                            // Without a series index the "!" part is dropped, for example
                            // "q1-Q5-17!.jpg" becomes "q1-Q5-9001.jpg". With an index it is kept,
                            // so "q1-Q5-17!+2.jpg" becomes "q1-Q5-9001!+2.jpg".
                            if(multipleAppendix.equals(new Long(0L))){
    	            			fileFormatEnding = patternReminder.substring(patternReminder.lastIndexOf("."));
    	            			patternReminder = fileFormatEnding; 
    	            		}
                            newFileName = patternForRenaming + newResultId + patternReminder;
                            // renaming
                            currentFileInUse.renameTo(new File(mF, newFileName));
                            // could be checked for each file, if the rename was succesfull

                        }
                    }
                }
            }
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MediaData[] getNotSyncedMediaDatas(String questionnaireName) {
		// Returns null when the storage is unset or is not a directory, and an empty array when it
		// cannot be listed.
		MediaData[] mediaData = null;
		String mediaStorage = getMediaStorage();
		// if no mediastorage is set then nothing to do!
		if (mediaStorage == null)
			return mediaData;
		File mF = new File(mediaStorage);
		// if the mediastorage is existing and a folder, then ...
		if (!mF.exists() || !mF.isDirectory())
			return mediaData;
		// build up a holder for not synced media-data
		Vector mediaDataVector = new Vector();
		// each entry is one filename of any media-data in the sd-card
		String[] entries = mF.list();
		// if the folder can not be listed, then return an empty set
		if (entries == null) {
			return new MediaData[0];
		}
		// for alle files with 
		// - the same questionname  
		// - without client
		for (int i = 0; i < entries.length; i++) {
			if (MediaControl.isMediaFileMemberOfQning(entries[i], questionnaireName)) {
				// A name without a client ID counts as not yet synced; only regular files in the
				// storage root are taken, not those in subfolders.
				if (!MediaControl.hasMediaFileNameClientID(entries[i])) {
					File entry = new File(mF, entries[i]);
					if (entry.exists() && entry.isFile()) {
						// generate newMediaDatum and add this to the holder
						MediaData mediaDatum = new MediaData();
						mediaDatum.fileName = entry.getAbsolutePath();
						mediaDataVector.addElement(mediaDatum);
					}
				}
			}
		}
		// generate and add the media-datas
		mediaData = new MediaData[mediaDataVector.size()];
		mediaDataVector.copyInto(mediaData);
		return mediaData;
	}

	@Override
	public boolean existsMediaFile(String qningName, String questionId, int resultId,
			int type, String extension, long responseIndex) {
		String mediaStorage = getMediaStorage();
		if (mediaStorage == null) 
			return false;
		File mF = new File(mediaStorage);
		if (!mF.exists() || !mF.isDirectory()) 
			return false;
		File sF = null;
		// This type is looked up as a single-format kept file with a normalised extension; an
		// empty extension never matches. All other types go through the multi-format lookup.
		if(type == 29){
			if(extension.length() > 0){
				sF = getSingleFormatMediaFile(
						mediaStorage, qningName, questionId, resultId, true, MediaType.getExtensionOfFileName(extension), responseIndex);
			}
		}else{
			sF = MediaControl.getMultiFormatMediaFile(mediaStorage, qningName, questionId, resultId, type, responseIndex);
		}
		if (sF != null) 
			return true;
		return false;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void moveSynchronizedMediaFiles(Vector filesToMove) {
		if (filesToMove != null) {
            File synchronizedFolder;
            File tmpSourceFile;
            // synchronize all files
            for (int i = 0; i < filesToMove.size(); i++) {
                // Elements must be File instances; anything else fails the cast.
                tmpSourceFile = (File) filesToMove.elementAt(i);
                // The task mapping is removed before the move, even when the file no longer
                // exists.
                deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(tmpSourceFile.getName()));
                // get the synchronized folder
                synchronizedFolder = new File(tmpSourceFile.getParent(), MEDIA_DIR_SYNCHRONIZED_APPENDIX);
                // if it is not existing, than (first time) generate a new folde
                if (!synchronizedFolder.exists()) {
                	synchronizedFolder.mkdir();
                }
                // move file from old folder to new folder
                if(tmpSourceFile.exists() && tmpSourceFile.isFile()){
                	// The boolean result of renameTo is not checked, so a failed move leaves the
                	// file where it was.
                	tmpSourceFile.renameTo(new File(synchronizedFolder, tmpSourceFile.getName()));
                }
            }
        }
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void moveKeptMediaFiles(Vector filesToKeep) {
		if (filesToKeep != null) {
            File historyFolder;
            File tmpSourceFile;
            // move all files
            for (int i = 0; i < filesToKeep.size(); i++) {
                // Unlike moveSynchronizedMediaFiles, this keeps the task mapping of each moved
                // file.
                tmpSourceFile = (File) filesToKeep.elementAt(i);
                // get the history folder
                historyFolder = new File(tmpSourceFile.getParent(), MEDIA_DIR_HISTORY);
                // if it is not existing, than (first time) generate a new folder
                if (!historyFolder.exists()) {
                	historyFolder.mkdir();
                }
                // move file from old folder to new folder
                if(tmpSourceFile.exists() && tmpSourceFile.isFile()){
                	// The boolean result of renameTo is not checked, so a failed move leaves the
                	// file where it was.
                	tmpSourceFile.renameTo(new File(historyFolder, tmpSourceFile.getName()));
                }
            }
        }		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List getAllMediaFileIndexes(String qningName, String questionID, int resultSetID) {
 	   String mediaStorage = getMediaStorage();
 	   return MediaControl.getAllMediaFileIndexes(mediaStorage, qningName, questionID, resultSetID);
	}

	@Override
	public IMediaDeviceSpecificInterface getMediaDeviceSpecific() {
		return mediaDeviceSpecific;
	}

	@Override
	public String[] getAllMediaForQuestionnaire(String questionnaireId) {
		// Returns an empty array when the storage is unset or is not a directory.
		String mediaStorage = getMediaStorage();
        Vector files = new Vector();
        if (mediaStorage != null) {
            final File mF = new File(mediaStorage);
            // if the mediastorage is existing and a folder, then ...
            if (mF.exists() && mF.isDirectory()) {
            	// list all files in the mediastorage
                String[] entries = mF.list();
                for(int i=0; i<entries.length;i++){
                	if(MediaControl.isMediaFileMemberOfQning(entries[i], questionnaireId)){
                		files.add(entries[i]);
                	}
                }
            }
        }
        String[] result = new String[files.size()];
        files.toArray(result);
        return result;
	}

	@Override
	public boolean deleteMediaDataResponse(String questionnaireID, long resultSetID, String questionID, int questionType) {
		// Indexes come back as Long values; with no files the loop does not run and the result is
		// true.
		List fileIndexesList = this.getAllMediaFileIndexes(questionnaireID, questionID, (int) resultSetID);
		//if zero file exist
		boolean result = true;
		//we iterate over each list index
		for (int fileIndexCounter = 0; fileIndexCounter < fileIndexesList.size(); fileIndexCounter ++) {
			//get the file with the current index
			result = deleteMediaDataFile(questionnaireID, resultSetID, questionID, questionType, ((Long) fileIndexesList.get(fileIndexCounter)).longValue()) && result; 
		}
		return result;
	}
	
	/**
	 * A missing storage path or a missing file counts as a successful delete.
	 */
	private boolean deleteMediaDataFile(String questionnaireID, long resultSetID, String questionID, int questionType, long responseIndex) {
		//get the path of the media files
		String mediaStoragePath = this.getMediaStorage();
		boolean isValidMediaStoragePath = !(mediaStoragePath == null);
		
		if (isValidMediaStoragePath) {
			//get the media file having given path as root directory 
			File mediaFile = MediaControl.getMultiFormatMediaFile(mediaStoragePath, questionnaireID, questionID, resultSetID, questionType, responseIndex);
			
			//if the media file exists
			if (!(mediaFile == null)) {
				// The mapping is removed before the delete is attempted, so it is gone even if the
				// file delete fails.
				deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaFile.getName()));
				//attempt to delete it and return result
				return mediaFile.delete();
			}else {
				//consider any missing file as a successful delete 
				return true;
			}	
		} else {
			//consider any missing file as a successful delete
			return true;
		}
	}
}
