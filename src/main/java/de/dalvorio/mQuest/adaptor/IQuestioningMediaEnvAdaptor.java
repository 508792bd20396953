/*
 * Declares a media-type check and operations that find or delete stored media, each method
 * returning a boolean.
 */
package de.dalvorio.mQuest.adaptor;

public interface IQuestioningMediaEnvAdaptor
{

	public boolean isMediaTypeSupported(int mediaType);


	/**
	 * Takes arrays of identifiers, so a single call can cover several responses or results.
	 */
	public boolean deleteHistoryMediaResponses(String mediaBasedirPath, long[] mediaDataResponseIds);
	public boolean deleteMediaDataOfCorespondingResult(String mediaBasedir, long[] resultRef, boolean question);
	public boolean existsMediaFile(String mediaBaseDirPath, String fileName, int questionId, int index, String answerUid, long responseId);
	public boolean deleteMediaDataResponse(String mediaBaseDirPath, long responseId, String answerUid, int questionId);

}
