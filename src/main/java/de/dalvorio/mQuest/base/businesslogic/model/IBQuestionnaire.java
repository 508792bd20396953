/*
 * Read access to a questionnaire's structure (tree, chapters, questions, codings, commands), its
 * upload settings and its persistence identity, plus setters for the description and persist id.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

import java.util.Hashtable;

public interface IBQuestionnaire extends IQuestionnaire
{
	SortedHashtable getQuestionnaireTree();

	Hashtable getQuestions();

	SortedHashtable getChapters();

	Hashtable getCodings();

	/**
	 * Returns the coding text registered under the given id.
	 */
	String getCoding(int codingId);

	String getCommand(int commandId);

	Hashtable getCommands();

	int getStartQuestionId();

	String getMore();

	String getUploadHost();

	int getUploadMediaPort();

	boolean hasCommands();

	/**
	 * MarkCriteriaBL treats a null return as a chapter that does not exist.
	 */
	Chapter getChapter(int chapterId);

	public int getPersistId();

	public int getChecksum();

	public String getProvidingCode();

	void setQuestionnairedesc(String questionnaireDesc);

	void setPersistId(int id);

}
