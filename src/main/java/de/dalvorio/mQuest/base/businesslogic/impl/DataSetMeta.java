package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * Meta data of a stored data set (result) for the result lists.
 */
public class DataSetMeta
{
	public String taskId;
	public String questionnaireId;
	public int dataSetId;
	public int status;
	public int size;
	public long start;
	public long end;
	public String identificationText;
	public String surveyDescription;
	public String surveyNotesReference;
}
