package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Serializable result of one questioning, so every field an implementation keeps must be
 * serializable too. All times are server time.
 */
public interface IBResult extends Serializable
{
	// //////////////////////////////////////////////////////////
	// RESULTS
	// //////////////////////////////////////////////////////////

	SortedHashtable getResultTree();

	/**
	 * The result tree is separate from getQuestioningTree, which covers the whole questioning with
	 * all repetitions and may be null.
	 */
	void setResultTree(SortedHashtable resultTree);

	/**
	 * setSurveyContext exists only for JSON conversion.
	 */
	SurveyElementContext getSurveyContext();

	// Hashtable of Integers (question.id), Integer (choiceanswer.id)
	// attention: multi choice answers only (selection = true)!!!
	@Deprecated
	Hashtable getResponseIds();

	/**
	 * get Hashtable of results of semi completed chapters, containing chapters (value) that are either finished or
	 * reopened in after-interview validation mode.
	 * 
	 * @return
	 */
	Hashtable getSemicompleteChapterIds();

	/**
	 * Stores removed results in after interview validation mode. Indexed by ChapterId. Has value true if chapter was
	 * removed, only contains chapterIds
	 * 
	 * @return
	 */
	SortedHashtable getRemovedResultChapters();

	/**
	 * get the internal id, to identify this result on server side. don't mix this with the result tree id - this id
	 * represents all entries as a group
	 * 
	 * @return
	 */
	long getServersideGeneratedId();

	/**
	 * Counterpart of getServersideGeneratedId. This id groups all entries and is not the result
	 * tree id.
	 */
	void setServersideGeneratedId(long servsid);

	/**
	 * Get the time that this questioning (result) started. Will be automatically set when access this value. ALWAYS
	 * SERVER TIME
	 * 
	 * @return
	 */
	long getStarttime();

	/**
	 * set the starttime
	 */
	void setStarttime(long time);

	/**
	 * Get the time that this questioning (result) will handed over to the server. This time stamp will be set, when
	 * putting in the outbox. ALWAYS SERVER TIME
	 * 
	 * @return
	 */
	long getHandovertime();

	/**
	 * set the handover time
	 */
	void setHandovertime(long handovertime);

	/**
	 * Get the time that this questioning (result) has finished. Will be automatically set when access this value.
	 * ALWAYS SERVER TIME
	 * 
	 * @return
	 */
	long getEndtime();

	/**
	 * set the endtime
	 */
	void setEndtime(long endtime);

	/**
	 * Persist id of the questioning result, kept apart from getPersistId.
	 */
	int getQuestioningResultPersistId();

	/**
	 * save the QuestioningResultPersistId
	 * 
	 */
	void setQuestioningResultPersistId(int persistId);

	int getPersistId();

	public void setPersistId(int persistId);

	String getInterviewer();

	void setInterviewer(String interviewer);

	/**
	 * Valuations from the valueHashtable of the questionnaire
	 */
	String[] getGlobalvarValues();

	/**
	 * Set the validation valuations
	 * 
	 * @param globalvarValues
	 */
	void setGlobalvarValues(String[] globalvarValues);

	/**
	 * Return the status of the questionning.
	 * 
	 * @return one of complete, semi complete, incomplete
	 */
	int getStatus();

	/**
	 * Set the status of the questioning
	 * 
	 * @param status
	 */
	void setStatus(int status);

	/**
	 * Get the chapter validation
	 * 
	 * @return
	 */
	BChapterValidation getChapterValidation();

	/**
	 * set chapter validationn
	 */
	void setChapterValidation(BChapterValidation chapterValidation);

	/**
	 * Version of the current result
	 * 
	 * @return
	 */
	int getVersion();

	/**
	 * Set version to the questioningResult
	 */
	void setVersion(int version);

	/**
	 * @return the correspondingTaskId
	 */
	String getCorrespondingTaskId();

	/**
	 * @param correspondingTaskId
	 *            the correspondingTaskId to set
	 */
	void setCorrespondingTaskId(String correspondingTaskId);

	/**
	 * @return the language
	 */
	String getLanguage();

	/**
	 * @param language
	 *            the language to set
	 */
	void setLanguage(String language);

	/**
	 * Stores the paused question. getPausedQuestionID returns -1 for a new result.
	 */
	void setPausedQuestionID(int currentQuestionID);

	/**
	 * If pausedelement is a question, return questionId, else if new result, return -1
	 * 
	 * @return
	 */
	int getPausedQuestionID();

	/** Return the questioning tree of the whole questioning including all repetitions or null */
	SortedHashtable getQuestioningTree();

	/** Set the questioning tree of the whole questioning.
	 * 
	 * If questioning tree is not equal to result tree, all repetition stuff is deleted as well.
	 * 
	 * @param questioningTree
	 */
	void setQuestioningTree(SortedHashtable questioningTree);

	/** for jsonify reasons */
	void setResponseIds(Hashtable responses);

	/** for jsonify reasons */
	void setSurveyContext(SurveyElementContext context);

	/**
	 * get all dynamic chapter results in a hashtable
	 * 
	 * @return
	 */
	public HashMap<Integer, DynamicChapterResults> getDynamicChapterResults();

	/**
	 * save dynamic chapter results to a global hashtable
	 * 
	 * @param dynamicIterationResults
	 */
	public void setDynamicChapterResults(HashMap<Integer, DynamicChapterResults> dynamicIterationResults);

	/** return whether result has dynamic resultcontainer, works also when context has not set yet */
	boolean hasDynamicContext();

    /**
     * Contains a list of questions visited during Questioning with negative test question ids included
     * (@see QuestionTestUtil)
     *
     * @return sorted list of questions visited
     */
    int[] getResultSequence();

    /**
     * Sets a list of questions visited during Questioning with negative test question ids included
     * (@see QuestionTestUtil)
     * Typically called by other software modules, when saving a response.
     *
     * @param resultSequence sorted list of questions visited
     */
    void setResultSequence(int[] resultSequence);
}
