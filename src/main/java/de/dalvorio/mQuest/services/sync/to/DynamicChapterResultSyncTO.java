package de.dalvorio.mQuest.services.sync.to;

/**
 * The iterations of one dynamic chapter of a result as uploaded to the server (list form of
 * {@link ResultSyncTO#getDynamicChapterResultsList()}).
 */
public class DynamicChapterResultSyncTO
{
	public DynamicChapterResultSyncTO()
	{
	}
}
