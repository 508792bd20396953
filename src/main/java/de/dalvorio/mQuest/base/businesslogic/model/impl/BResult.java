/*
 * Holds the state of one questioning: the result and questioning trees, removed chapters,
 * semicomplete chapter ids, the survey element context, timing and persistence ids, the
 * interviewer, global variable values, status, validation, language, the paused question and
 * per-chapter dynamic iteration results. Most collections start empty, while the questioning tree
 * and the chapter validation start null, so callers must check those two before use. Every setter
 * replaces the stored reference wholesale; nothing is copied or merged.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Implementor-class of IBResult: the result of one questioning with its trees, sequence, status,
 * times and dynamic chapter iterations.
 */
public class BResult implements IBResult
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created empty, so a new result can be filled without a null check.
	 */
	private SortedHashtable resultTree = new SortedHashtable();
	/**
	 * Null until set, unlike the other trees.
	 */
	private SortedHashtable questioningTree = null;
	private SortedHashtable removedResultChapters = new SortedHashtable();
	private Hashtable responseIds = new Hashtable();
	private Hashtable semicompleteChapterIds = new Hashtable();
	/**
	 * Each result gets a fresh context, and hasDynamicContext reads it.
	 */
	private SurveyElementContext surveyContext = new SurveyElementContext();
	private long serversideGeneratedId = -1;
	private long starttime = 0;
	private long handovertime = 0;
	private long endtime = 0;
	private int questioningResultPersistId = -1;
	private int persistId = -1;
	private String interviewer = null;
	/**
	 * Null until set, and the values are held as given with no check against the questionnaire's
	 * global variables.
	 */
	private String[] globalvarValues = null;
	/**
	 * Status and version start at 0, while both persist ids start at -1.
	 */
	private int status = 0;
	private BChapterValidation chapterValidation = null;
	private int version = 0;
	private String correspondingTaskId = null;
	private String language = null;
	/**
	 * Stays -1 until setPausedQuestionID stores a question id.
	 */
	private int pausedQuestionID = -1;
	/**
	 * Keyed by Integer and starts empty, but the setter may replace it with any map, including
	 * null.
	 */
	private HashMap<Integer, DynamicChapterResults> dynamicChapterResults = new HashMap<Integer, DynamicChapterResults>();
	/**
	 * Starts as an empty array rather than null, so callers can take its length on a fresh result.
	 */
	private int[] resultSequence = new int[0];

	public BResult() {
		super();
	}

	public SortedHashtable getResultTree() {
		return resultTree;
	}

	public void setResultTree(SortedHashtable resultTree) {
		this.resultTree = resultTree;
	}

	public SortedHashtable getQuestioningTree() {
		return questioningTree;
	}

	public void setQuestioningTree(SortedHashtable questioningTree) {
		this.questioningTree = questioningTree;
	}

	public SortedHashtable getRemovedResultChapters() {
		return removedResultChapters;
	}

	public void setRemovedResultChapters(SortedHashtable removedResultChapters) {
		this.removedResultChapters = removedResultChapters;
	}

	/**
	 * Still returns the live table, so changes made through it affect this result.
	 */
	@Deprecated
	public Hashtable getResponseIds() {
		return responseIds;
	}

	public void setResponseIds(Hashtable responses) {
		this.responseIds = responses;
	}

	public Hashtable getSemicompleteChapterIds() {
		return semicompleteChapterIds;
	}

	public void setSemicompleteChapterIds(Hashtable semicompleteChapterIds) {
		this.semicompleteChapterIds = semicompleteChapterIds;
	}

	public SurveyElementContext getSurveyContext() {
		return surveyContext;
	}

	public void setSurveyContext(SurveyElementContext context) {
		this.surveyContext = context;
	}

	public boolean hasDynamicContext() {
		// False when the context was set to null as well as when it is not dynamic, so callers
		// need no separate null check.
		return surveyContext != null && surveyContext.isDynamic();
	}

	public long getServersideGeneratedId() {
		return serversideGeneratedId;
	}

	public void setServersideGeneratedId(long servsid) {
		this.serversideGeneratedId = servsid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long time) {
		this.starttime = time;
	}

	public long getHandovertime() {
		return handovertime;
	}

	public void setHandovertime(long handovertime) {
		this.handovertime = handovertime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getQuestioningResultPersistId() {
		return questioningResultPersistId;
	}

	/**
	 * Sets questioningResultPersistId, which is a separate field from the persistId that
	 * setPersistId sets.
	 */
	public void setQuestioningResultPersistId(int persistId) {
		this.questioningResultPersistId = persistId;
	}

	public int getPersistId() {
		return persistId;
	}

	public void setPersistId(int persistId) {
		this.persistId = persistId;
	}

	public String getInterviewer() {
		return interviewer;
	}

	public void setInterviewer(String interviewer) {
		this.interviewer = interviewer;
	}

	public String[] getGlobalvarValues() {
		return globalvarValues;
	}

	public void setGlobalvarValues(String[] globalvarValues) {
		this.globalvarValues = globalvarValues;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BChapterValidation getChapterValidation() {
		return chapterValidation;
	}

	public void setChapterValidation(BChapterValidation chapterValidation) {
		this.chapterValidation = chapterValidation;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCorrespondingTaskId() {
		return correspondingTaskId;
	}

	public void setCorrespondingTaskId(String correspondingTaskId) {
		this.correspondingTaskId = correspondingTaskId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getPausedQuestionID() {
		return pausedQuestionID;
	}

	public void setPausedQuestionID(int currentQuestionID) {
		this.pausedQuestionID = currentQuestionID;
	}

	public HashMap<Integer, DynamicChapterResults> getDynamicChapterResults() {
		return dynamicChapterResults;
	}

	/**
	 * Stores the given map itself, so entries added to it later appear through
	 * getDynamicChapterResults.
	 */
	public void setDynamicChapterResults(HashMap<Integer, DynamicChapterResults> dynamicIterationResults) {
		this.dynamicChapterResults = dynamicIterationResults;
	}

	public int[] getResultSequence() {
		return resultSequence;
	}

	public void setResultSequence(int[] resultSequence) {
		this.resultSequence = resultSequence;
	}
}
