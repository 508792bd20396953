package de.dalvorio.mQuestSurvey.utils.fileexplorer;

import java.io.File;

/**
 * One entry of a file list: the file and its type (one of the <code>FILE_TYPE_*</code> of {@link FilePersistence}).
 * Entries sort by type, then by name, ignoring case.
 */
public class FileListEntry implements Comparable<FileListEntry>
{
	private final File file;

	private final short fileType;

	public FileListEntry(File file, short fileType)
	{
		this.file = file;
		this.fileType = fileType;
	}

	public File getFile()
	{
		return file;
	}

	@Override
	public int compareTo(FileListEntry other)
	{
		if (fileType != other.fileType)
		{
			return fileType < other.fileType ? -1 : 1;
		}
		return file.getName().compareToIgnoreCase(other.file.getName());
	}
}
