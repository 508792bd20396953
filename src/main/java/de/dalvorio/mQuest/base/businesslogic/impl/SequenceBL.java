/*
 * Maintains the sequence trees of an open survey result: the questioning tree, which navigation
 * walks through, and the result tree, which records the elements the respondent has reached. Both
 * are nested SortedHashtables keyed by Integer ids, where a chapter key maps to its own sub-table
 * and a question key maps to itself. Adding an element looks up its path in the questioning tree,
 * keeps only the relevant chapters, and inserts that path into the result tree. Removing an
 * element walks back up and drops parents that become empty, while chapter tables are parked in
 * the result's removed-chapters map so that a later add can put them back. Navigation turns ids
 * into int[] paths and steps forward or back through them, stopping at chapter overviews and
 * dynamic chapters; when a dynamic context is active, lookups are redirected into the current
 * iteration's subtree.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Collaborators are resolved once in the constructor, except the survey and a few BLs, which are
 * fetched from the injection container at call time.
 */
public class SequenceBL {

    /**
     * Used for debug output of computed paths and for an info message when a path step finds a
     * leaf where a chapter table was expected.
     */
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor("SequenceBL");

	/**
	 * Kept so that the currently open survey can be fetched on every call instead of being
	 * captured once.
	 */
	private final DependencyInjection di;
	private IResultsDAO resultsDao;
	private TreeBL treeBL;
	private DynamicChapterBL dynamicChapterBL;

	/**
	 * The injection container must already be able to supply the results DAO, the TreeBL and the
	 * DynamicChapterBL, because they are read here and never refreshed.
	 */
	public SequenceBL(DependencyInjection di){
		this.di = di;
		this.resultsDao = di.dao().resultDao();
		this.treeBL = di.bl().treeBL();
		this.dynamicChapterBL = di.bl().dynamicChapterBL();
	}

    /**
     * Records a newly reached element in the result tree of the currently open survey, using that
     * survey's path cache.
     */
    public void addToResponseSequence(ISurveyElement addedElement) {
        Survey survey = di.model().survey();
        if(survey == null){ //Case: no survey open
            return;
        }

        // composite question: add every sub-question on its own
        if (addedElement.getType() == 9) {
            // An element of type 9 is cast to BCompositeQuestion, so any type-9 element must be of
            // that class.
            BCompositeQuestion comKom = (BCompositeQuestion)addedElement;
            Vector elementVector = comKom.getCompositeQnList(true);

            // A null sub-question list leaves the result tree unchanged.
            if (elementVector != null) {
                for(int x = 0; x< elementVector.size() ; x++) {
                    IBQuestion q = (IBQuestion)elementVector.elementAt(x);
                    // Each sub-question is inserted under its own question id rather than under
                    // the composite's survey-element id.
                    this.addElementIdToResultSequenceTree(
                            survey.getQuestionnaire(),
                            survey.getResult(), q.getQuestionId(),
                            survey.state().pathCache());
                }
            }
        } else {
            this.addElementIdToResultSequenceTree(
                    survey.getQuestionnaire(),
                    survey.getResult(),
                    addedElement.getSurveyElementId(),
                    survey.state().pathCache());
        }
    }

	/**
	 * Id 0 is the root, so there is nothing to insert for it.
	 */
	public void addElementIdToResultSequenceTree(IBQuestionnaire questionnaire,
                                                 IBResult result,
                                                 int elementId,
                                                 Hashtable pathCache) {

		if (elementId == 0)
			return;
		// The filtered path is taken from the questioning tree, so the result tree only ever gets
		// chapters that matter for navigation (overviews, their direct children and dynamic
		// chapters), plus all non-chapter ids.
		int[] chapterIds = getFilteredPath4Id(questionnaire, result, elementId,	pathCache);
		addPathToSeqTree(questionnaire, TreeType.RESULT, result.getResultTree(), chapterIds, result);

		// If this chapter was removed earlier and its table was parked, that table replaces the
		// fresh, empty table that addPathToSeqTree has just created, so the answers recorded under
		// it come back.
		if (result.getRemovedResultChapters().containsKey(new Integer(elementId))) {
			if (questionnaire.getChapter(elementId) != null) {
				SortedHashtable currTable = result.getResultTree();
				int parentId = getFilteredParentIdOfElement(elementId,
						questionnaire, result, pathCache);
				// A parent of -1 (no relevant parent) or 0 means the chapter sits directly in the
				// result-tree root.
				if ((parentId != -1) && (parentId != 0)) {
					currTable = getChapterTable(TreeType.RESULT, result
							.getResultTree(), questionnaire.getChapters(),
							parentId, result);
				}
				currTable.put(new Integer(elementId), result
						.getRemovedResultChapters().get(new Integer(elementId)));
				// Dropping the parked entry makes the restore happen only once; a second add of
				// the same chapter would otherwise overwrite newer content.
				result.getRemovedResultChapters().remove(new Integer(elementId));
			}
		}
	}

    /**
     * Inserts a path level by level, starting at rootTbl, and creates only the entries that are
     * missing. An existing entry is reused, so adding the same path twice changes nothing. A null
     * path is ignored and an empty path adds nothing.
     */
    public void addPathToSeqTree(IBQuestionnaire questionnaire, TreeType treeType,
                                 SortedHashtable rootTbl, int[] path, IBResult result) {
        if (path != null) {
            SortedHashtable tbl = rootTbl;
            Integer currKey = null;
            for (int i = 0; i < path.length; i++) {
                currKey = new Integer(path[i]);
                // A missing id becomes a leaf mapped to itself only when it is the last id of the
                // path and is neither a chapter nor a dynamic chapter iteration; every other
                // missing id gets a new empty table, and the walk steps into it.
                if (!tbl.containsKey(currKey)) {
                    // just add an entry for the final element type:
                    if (i == path.length -1 && !isChapterType(path[i], questionnaire.getChapters(), result)) {
                        tbl.put(currKey, currKey);
                    }
                    else {
                        SortedHashtable nextTable = new SortedHashtable();
                        tbl.put(currKey, nextTable);
                        if (treeType == TreeType.QUESTIONING) {
                            // Tables created for the questioning tree are also registered in the
                            // TreeBL cache, so lookups by chapter id can find them without walking
                            // the tree.
                            di.bl().treeBL().addToTreeCache(TreeType.QUESTIONING, path[i], nextTable);
                        }
                        tbl = nextTable;
                    }
                }
                else {
                     // An existing last id is left alone; only an inner id leads further down.
                     if (i < path.length - 1) {
                        // path[i] is a chapter -> step down into next level:
                        Object stepDown = tbl.get(currKey);
                        if (stepDown instanceof SortedHashtable) {
                            tbl = (SortedHashtable) stepDown;
                        }
                        else{
                            // The walk then stays at the current level, so the remaining ids of
                            // the path are put into this table.
                            logger.info("Inconsistency while adding path to sequence for element: "+ stepDown);
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps forward with getFollowingShowableElement until it reaches an element that, by the
     * questionnaire tree, is no longer below the question's chapter; returns -1 when forward
     * navigation ends first. No path cache is used here.
     */
    public int getGotoID4EndOfCurrentChapter(IBQuestion question,
                                             IBQuestionnaire questionnaire, IBResult result,
                                             SortedHashtable sequence){
        int qnId = question.getQuestionId();
        int chapterId = question.getChapterId();

        int followingShowableElementId = getFollowingShowableElement(qnId, questionnaire, result, null);
        while (followingShowableElementId != -1){
            if (!treeBL.isNodeParent(followingShowableElementId, chapterId, questionnaire.getQuestionnaireTree())){
                return followingShowableElementId;
            }else{
                followingShowableElementId = getFollowingShowableElement(followingShowableElementId,
                        questionnaire, result, null);
            }
        }
        return -1;
    }

    /**
     * Finds the element that navigation shows after the given one. For 0 (the root) this is the
     * first showable element of the questioning tree. For any other id, the ancestors are tried
     * from the direct parent upward. Example: with path 0,5,12, where 5 is a plain chapter holding
     * 12 and 13, the key after 12 in table 5 is 13, and 13 is returned; if 12 were the last key,
     * the key after 5 in the root table would be used instead.
     */
    public int getFollowingShowableElement(int followingElementsOfElementId, IBQuestionnaire questionnaire,
            IBResult result, Hashtable pathCache){
        SortedHashtable questioningTree = result.getQuestioningTree();

        if(followingElementsOfElementId == 0){
            return getNextShowableElementId(followingElementsOfElementId, questioningTree, questionnaire, result,
                    pathCache);
        }

        int[] fullIdPathInQningTree = getFullPathInQningTree(followingElementsOfElementId, result, questionnaire,
                pathCache);

        // first check if a following sibling of the element itself is possible:
        int hstInd = fullIdPathInQningTree.length - 2;
        // hstInd starts at the direct parent; index 0 is the root, which is why an id of 0 selects
        // the whole questioning tree below.
        while (hstInd >= 0){
            IBChapter currentChapterOfElement  = questionnaire.getChapter(fullIdPathInQningTree[hstInd]);
            // Inside an overview or a dynamic chapter, navigation goes back to that chapter
            // instead of moving on to a sibling.
            if (currentChapterOfElement != null &&
                    (currentChapterOfElement.isChapteroverview() || currentChapterOfElement.isDynamicChapter())){
                return fullIdPathInQningTree[hstInd];
            }

            SortedHashtable currentTable = questioningTree;
            if (fullIdPathInQningTree[hstInd] != 0){
                currentTable = getChapterTable(TreeType.QUESTIONING, questioningTree, questionnaire.getChapters(),
                        fullIdPathInQningTree[hstInd], result);
            }

            // getNextKey gives the sibling that follows the current child at this level, or null
            // when the child is the last one.
            Object tempKey = currentTable.getNextKey(new Integer(fullIdPathInQningTree[hstInd + 1]));
            if (tempKey != null){
                int tempID = ((Integer)tempKey).intValue();
                IBChapter chapterWithTempId = questionnaire.getChapter(tempID);
                // A plain chapter is never shown itself, so navigation descends to its first
                // showable element; overviews and dynamic chapters are returned as they are.
                if (chapterWithTempId != null) {
                    if (chapterWithTempId.isChapteroverview()) {
                        return tempID;
                    }
                    else if (chapterWithTempId.isDynamicChapter()) {
                        return tempID;
                    }
                    else {
                        // the order of the sub-chapters implies the order of the
                        // questions under the sub-chapter -> the from-Id is irrelevant:
                        return getNextShowableElementId(tempID,  questioningTree, questionnaire, result, null);
                    }
                }
                // A non-chapter sibling, including a dynamic chapter iteration id, is returned
                // without a showable check.
                return tempID;
            }

            // No sibling at this level: move up one ancestor and retry; -1 once the root has no
            // further sibling either.
            hstInd--;
        }
        return -1;
    }

    /**
     * Depth-first successor search in seqTree that skips every element that isShowableElement
     * rejects. An elementId of -1 means "before the first entry" and starts at the root, so the
     * result is the first showable element; -1 on an empty tree. A null tree throws
     * IllegalStateException.
     */
    int getNextShowableElementId(int elementId, SortedHashtable seqTree, IBQuestionnaire questionnaire, IBResult result,
            Hashtable pathCache){
        if (seqTree == null){
            throw new IllegalStateException("Initialize Questioning Tree first");
        }
        if (-1 == elementId){
            if (seqTree.size() > 0){
                elementId = 0;
            }
            else{
                return -1;
            }
        }
        // The full path always comes from the result's questioning tree, while the steps below run
        // in seqTree; for -1 or 0 the path is just 0, which getNextElementIdPath treats as
        // seqTree's own root.
        int[] idPath = getFullPathInQningTree(elementId, result, questionnaire, pathCache);
        // shift one down:
        idPath = getNextElementIdPath(idPath, seqTree, questionnaire.getChapters());
        while (idPath != null &&
               !isShowableElement(idPath[idPath.length - 1], questionnaire, result)){
            idPath = getNextElementIdPath(idPath, seqTree, questionnaire.getChapters());
        }
        // A null path means the traversal ran past the last entry, which getCurrentIdByPath turns
        // into -1.
        return getCurrentIdByPath(idPath);
    }

    /**
     * Plain chapters count as not showable, so traversal descends into them; overviews and dynamic
     * chapters are shown; non-chapter ids are shown unless they are dynamic chapter iteration ids.
     */
    private boolean isShowableElement(int elementId, IBQuestionnaire questionnaire, IBResult result){
        boolean isShowableElement = false;
        IBChapter chapter = questionnaire.getChapter(elementId);
        if(chapter != null){
            isShowableElement = (chapter.isChapteroverview() || chapter.isDynamicChapter());
        } else{
            isShowableElement = !dynamicChapterBL.isDynamicChapterIteration(elementId, result);
        }

        return isShowableElement;
    }

    /**
     * Returns the first showable element within the given chapter of the
     * QUESTIONING tree.
     */
    public int getNextElementInSurveyTree(int elementId, Survey survey) {

        IBResult res = survey.getResult();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        // Passing the chapter's sub-table as the tree makes the -1 search start at that chapter's
        // first entry; if the chapter has no table, getNextShowableElementId throws
        // IllegalStateException.
        SortedHashtable questioningTree = getChapterTable(TreeType.QUESTIONING, res.getQuestioningTree(), questionnaire.getChapters(),
                elementId,
                res);
        return getNextShowableElementId(-1, questioningTree, questionnaire, res, null);
    }

    /**
     * Searches forward from the current iteration, given by the survey context's sub-context id;
     * if that iteration has entries, the result is its first showable element. currentId has no
     * effect on the result.
     */
    public int getFirstShowableElementInDynamicChapter(int currentId, IBQuestionnaire questionnaire,
            IBResult result, Hashtable pathCache){
        return getNextShowableElementId(result.getSurveyContext().getSubContextId(),
                                        result.getQuestioningTree(),
                                        questionnaire,
                                        result,
                                        pathCache);
    }

    /**
     * Returns the last id of a path, or -1 for a null or empty path.
     */
    int getCurrentIdByPath(int[] path){
        if (path == null || path.length == 0){
            return -1;
        }
        return path[path.length -1];
    }

	/**
	 * Computes the depth-first successor of a path in tbl. Entry 0 of curId stands for tbl itself
	 * and is never looked up. A null curId yields the root path 0, and an empty tbl yields null.
	 * Example: for root 3:{7,8},4, path 0,3 becomes 0,3,7; path 0,3,8 becomes 0,4; and path 0,4
	 * yields null.
	 */
	public int[] getNextElementIdPath(int[] curId, SortedHashtable tbl, Hashtable chapters){

        int newLevel = -1;
        Integer nextKey = null;

        if (tbl == null){
			throw new IllegalStateException("Initialize questioning tree first");
        }
        if (tbl.size() == 0){
            return null;
        }
        if (curId == null){
            return new int[]{0};
        }
        int treeElementSize = curId.length;
        // collect the elements:
        Object[] orgTreeElements = new Object[treeElementSize];
        // Each later entry is resolved in the node found one level up, so every entry except the
        // last must be a chapter table in tbl.
        orgTreeElements[0] = tbl;
        if (curId.length > 0){
            for (int i = 1; i < curId.length; i++){
                SortedHashtable prevTbl = (SortedHashtable)orgTreeElements[i-1];
                orgTreeElements[i] = prevTbl.get(new Integer(curId[i]));
            }
        }
        // search upwards:
        for (int i = treeElementSize - 1; i >= 0; i--){
            // The loop starts at the deepest level and goes up, so the first level that yields a
            // key decides the new path.
            Object tempElem = orgTreeElements[i];
            if (tempElem instanceof SortedHashtable){
                // Only the node at the end of the path may be stepped into, and only if it has
                // children; this is the descent step.
                if (i + 1 == treeElementSize && ((SortedHashtable)tempElem).size() > 0){
                    nextKey = (Integer)((SortedHashtable)orgTreeElements[i]).getKeyAt(0);
                    newLevel = i + 1;
                }
                else if (i > 0){
                    nextKey = (Integer)((SortedHashtable)orgTreeElements[i-1]).getNextKey(new Integer(curId[i]));
                    newLevel = i;
                }
            }
            else{
                nextKey = (Integer)((SortedHashtable)orgTreeElements[i-1]).getNextKey(new Integer(curId[i]));
                newLevel = i;
            }
            if(nextKey != null){
                break;
            }
        }
        // The new path is cut back to the level where the key was found.
        return nextKey == null ? null : appendToElementIdPath(curId, newLevel, nextKey.intValue());
    }

    /**
     * Keeps the first level entries of curId and puts the key at that level. Example: 0,3,8 with
     * level 1 and key 4 gives 0,4.
     */
    private int[] appendToElementIdPath(int[] curId, int level, int appendedKey){
        int[] newIdPath = new int[level + 1];
        for (int i = 0; i < level; i++){
            newIdPath[i] = curId[i];
        }
        newIdPath[level] = appendedKey;
        return newIdPath;
    }

    /**
     * Returns the root-first id path of an element in the questioning tree; 0 gives the path 0. In
     * a dynamic context, elements below a dynamic chapter are resolved within the current
     * iteration, and those paths are never cached.
     */
    public int[] getFullPathInQningTree(int elementId, IBResult result, IBQuestionnaire questionnaire, Hashtable pathCache) {

        int[] fullIdPath = null;
        if (elementId == 0){
            fullIdPath = new int[] {0};
        }
        else if (result.hasDynamicContext() &&
                dynamicChapterBL.hasElementDynamicChapterParent(elementId, result, questionnaire.getChapters())){
            fullIdPath = dynamicChapterBL.getFullIdPathForElementInDynamicContext(elementId, TreeType.QUESTIONING,
                    result.getQuestioningTree(),
                    result.getSurveyContext(),
                    questionnaire.getChapters());
        }
        else {
            // Cache entries are keyed by element id only; a hit is returned without checking it
            // against the current tree, so a cache must not outlive changes to the tree it was
            // filled from.
            if (pathCache != null){
                Integer key = new Integer(elementId);
                fullIdPath = (int[]) pathCache.get(key);
            }
            if (fullIdPath == null){
                fullIdPath = treeBL.getIdPathInRoot(elementId, result.getQuestioningTree(), questionnaire.getChapters());
            }
            // A null path (element not found) is not cached, so it is looked up again next time.
            if (pathCache != null && fullIdPath != null){
                Integer key = new Integer(elementId);
                pathCache.put(key, fullIdPath);
            }
        }

        if (logger.isDebugEnabled()){
            logger.debug("Full-ID-Path (in QningTree) for " + elementId + ": " + DataStructUtil.getArrayString(fullIdPath));
        }

        return fullIdPath;
    }

    /**
     * Same lookup as getFullPathInQningTree, but in the result tree and without a cache.
     */
    public int[] getFullPathInResultTree(int elementId, IBResult result, IBQuestionnaire questionnaire) {

        int[] fullIdPath = null;

        if (elementId == 0){
            fullIdPath = new int[] {0};
        }
        else if (result.hasDynamicContext() &&
                dynamicChapterBL.hasElementDynamicChapterParent(elementId, result, questionnaire.getChapters())){
            fullIdPath = dynamicChapterBL.getFullIdPathForElementInDynamicContext(elementId, TreeType.RESULT,
                    result.getResultTree(),
                    result.getSurveyContext(),
                    questionnaire.getChapters());
        }
        else {
            fullIdPath = treeBL.getIdPathInRoot(elementId, result.getResultTree(), questionnaire.getChapters());
        }

        if (logger.isDebugEnabled()){
            logger.debug("Full-ID-Path (in Result-Tree) for " + elementId + ": " + DataStructUtil.getArrayString(fullIdPath));
        }

        return fullIdPath;
    }

    /**
     * Returns the questioning-tree path with irrelevant chapters removed, keeping the order.
     * Example: for the path 2,5,12, where 2 is a plain chapter whose parent is no overview, 5 is
     * an overview and 12 is a question, the result is 5,12. An element without a path gives an
     * empty array, never null.
     */
    public int[] getFilteredPath4Id(IBQuestionnaire questionnaire, IBResult result, int elementId, Hashtable pathCache) {
        int[] pathInRoot = getFullPathInQningTree(elementId, result, questionnaire, pathCache);
        Vector filteredPath = new Vector();

        if (pathInRoot != null){
            for (int i = 0; i < pathInRoot.length; i++) {
                if (isRelevantForFilteredPath(pathInRoot[i], questionnaire, result)) {
                    filteredPath.addElement(new Integer(pathInRoot[i]));
                }
            }
        }

        int[] filteredPathAsArray = new int[filteredPath.size()];
        for (int i = 0; i < filteredPath.size(); i++) {
            filteredPathAsArray[i] = ((Integer)filteredPath.elementAt(i)).intValue();
        }

        return filteredPathAsArray;
    }

    /**
     * Same filter applied to a path the caller supplies; pathInRoot must not be null.
     */
    int[] getFilteredPath4Path(IBQuestionnaire questionnaire, IBResult result, int[] pathInRoot) {
        Vector filteredPath = new Vector();

        for (int i = 0; i < pathInRoot.length; i++) {
            if (isRelevantForFilteredPath(pathInRoot[i], questionnaire, result)) {
                filteredPath.addElement(new Integer(pathInRoot[i]));
            }
        }
        return DataStructUtil.getIntegerVectorAsIntArray(filteredPath);
    }

    /**
     * A chapter is kept when it is an overview, a direct child of an overview, or a dynamic
     * chapter. Every id that is not a chapter is kept.
     */
    private boolean isRelevantForFilteredPath(int id, IBQuestionnaire questionnaire, IBResult result) {
        boolean isRelevant = false;

        IBChapter currentChapter = questionnaire.getChapter(id);
        if(currentChapter != null){
            IBChapter chapterParent = questionnaire.getChapter(currentChapter.getParent());
            isRelevant = (currentChapter.isChapteroverview() ||
                    (chapterParent != null && chapterParent.isChapteroverview()) ||
                    (currentChapter.isDynamicChapter())) ? true : false;
        } else{
            dynamicChapterBL.isDynamicChapterIteration(id, result);
            isRelevant = true;
        }

        return isRelevant;
    }

    public void removeElementIdFromResultSequenceTree(
            IBQuestionnaire questionnaire, IBResult result,
            int elementId, boolean chapter)
    {
        removeElementIdFromResultSequenceTree(questionnaire, result, elementId, chapter, true);
    }

    /**
     * Removes an element from the result tree. With allparents, every parent chapter that becomes
     * empty is removed from its own parent as well and is dropped from the semicomplete chapter
     * ids. The path length decides the case: a length of 2 means the element sits directly in the
     * root.
     */
    public void removeElementIdFromResultSequenceTree(
            IBQuestionnaire questionnaire, IBResult result,
            int elementId, boolean chapter, boolean allparents) {

        Integer element = new Integer(elementId);
        int[] idSequence = getFullPathInResultTree(elementId, result, questionnaire);

        if (idSequence != null){
            // Elements nested at least one chapter deep are handled here.
            if (idSequence.length > 2){
                IBChapter removedChapter = questionnaire.getChapter(elementId);
                // Before removing a chapter or dynamic chapter iteration, its table is parked in
                // the removed-chapters map so that addElementIdToResultSequenceTree can restore
                // it.
                if (removedChapter != null || dynamicChapterBL.isDynamicChapterIteration(elementId, result)) {
                    SortedHashtable currentChapterTbl = getChapterTable(TreeType.RESULT, result.getResultTree(),
                        questionnaire.getChapters(), elementId, result);

                    if (currentChapterTbl != null){
                        // With the chapter flag, or for an overview, the whole table is parked;
                        // otherwise only the non-empty tables of direct child overviews and
                        // dynamic chapters are parked.
                        if (chapter){
                            result.getRemovedResultChapters().put(new Integer(elementId), currentChapterTbl);
                        }
                        else if(removedChapter != null && removedChapter.isChapteroverview()){
                            result.getRemovedResultChapters().put(new Integer(elementId), currentChapterTbl);
                        } else {
                            for (int i = 0; i < currentChapterTbl.size(); i++){
                                int subChapterID = ((Integer)currentChapterTbl.getKeyAt(i)).intValue();
                                IBChapter subchapter = questionnaire.getChapter(subChapterID);
                                if (subchapter != null && (subchapter.isChapteroverview() || subchapter.isDynamicChapter()) ){
                                    SortedHashtable subchapterTbl = getChapterTable(TreeType.RESULT, result.getResultTree(),
                                            questionnaire.getChapters(), subChapterID, result);
                                    if (subchapterTbl.size() > 0){
                                        result.getRemovedResultChapters().put(new Integer(subChapterID), subchapterTbl);
                                    }
                                }
                            }
                        }

                    }
                }

                // Walks from the direct parent (length-2) up to level 1. Example: for path
                // 0,3,7,12, 12 is removed from table 7; if 7 becomes empty, 7 is removed from
                // table 3. The root table itself is never changed in this loop.
                for (int i = idSequence.length - 2; i >= 1; i--){
                    SortedHashtable tempTbl = getChapterTable(TreeType.RESULT, result.getResultTree(),
                            questionnaire.getChapters(), idSequence[i], result);
                    tempTbl.remove(element);
                    // The walk stops at the first parent that still has entries, or after the
                    // first step when allparents is false.
                    if (tempTbl.size() == 0 && allparents){
                        // the emptied parent chapter is removed from its own parent next:
                        element = new Integer(idSequence[i]);
                        result.getSemicompleteChapterIds().remove(element);
                    }
                    else{
                         break;
                    }
                }
            }
            else if (idSequence.length == 2){
                // A top-level chapter is parked only when the chapter flag is set and the
                // questionnaire knows the id as a chapter.
                if (chapter && questionnaire.getChapter(elementId) != null){
                    SortedHashtable subTree = treeBL.getSubTree(elementId, TreeType.RESULT, result.getResultTree(), null);
                    result.getRemovedResultChapters().put(new Integer(elementId), subTree);
                }
                result.getResultTree().remove(element);
                result.getSemicompleteChapterIds().remove(element);
            }
        }
    }


    /**
     * Finds the element before idToRemove at its filtered parent's level of the result tree. If
     * idToRemove is not in that table, the table's last key is returned. If idToRemove is the
     * first key, the answer falls back to the parent chapter. Returns -1 when there is nothing
     * before it.
     */
    public int getPreviousShowableElementId(int idToRemove, IBResult result, IBQuestionnaire questionnaire, Hashtable pathCache) {

        Integer prevKey;
        int parentElementId = getFilteredParentIdOfElement(idToRemove, questionnaire, result, pathCache);

        SortedHashtable currTbl = result.getResultTree();
        // Parent -1 or 0 means the element is looked up in the result-tree root.
        if (parentElementId != -1 && parentElementId != 0){
            currTbl = getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(),
                    parentElementId, result);

            if (currTbl == null){
                return -1;
            }

            prevKey = (Integer) currTbl.getPreviousKey(new Integer(idToRemove));
            if (prevKey != null){
                return prevKey.intValue();
            }
            else if (currTbl.size() > 0 && !currTbl.containsKey(new Integer(idToRemove))){
                prevKey = (Integer) currTbl.getKeyAt(currTbl.size() - 1);
                return prevKey.intValue();
            }

            Chapter prevChapter = questionnaire.getChapter(parentElementId);
            if(prevChapter != null){
                // An overview or dynamic parent is shown itself, so it is the previous element; a
                // plain chapter is skipped and its own parent is returned.
                return (prevChapter.isChapteroverview() || prevChapter.isDynamicChapter()) ? parentElementId : prevChapter.getParent();
            }
            else if(dynamicChapterBL.isDynamicChapterIteration(parentElementId, result)){
                // For an iteration id, the parent is looked up in the questioning tree, not in the
                // result tree.
                return treeBL.getParent(parentElementId, result.getQuestioningTree(), questionnaire.getChapters());
            } else {
                return -1;
            }

        } else{
            prevKey = (Integer) currTbl.getPreviousKey(new Integer(idToRemove));
            if (prevKey != null){
                return prevKey.intValue();
            }
            else if (currTbl.size() > 0 && !currTbl.containsKey(new Integer(idToRemove))){
                prevKey = (Integer) currTbl.getKeyAt(currTbl.size() - 1);
                return prevKey.intValue();
            }
            // At root level, being the first key means there is no previous element.
            return -1;
        }
    }


    /**
     * The filtered path runs from the root down, so its second-to-last entry is the nearest
     * relevant ancestor. Example: 5,12 gives 5; a path with fewer than two entries gives -1.
     */
    public int getFilteredParentIdOfElement(int elementId,IBQuestionnaire questionnaire,IBResult result, Hashtable pathCache) {
        int parentId = -1;

        int[] elementPathFilteredAndReversed = getFilteredPath4Id(questionnaire, result, elementId, pathCache);
        if (elementPathFilteredAndReversed != null && elementPathFilteredAndReversed.length >= 2){
            parentId = elementPathFilteredAndReversed[elementPathFilteredAndReversed.length - 2];
        }
        return parentId;
    }


    public boolean isElementInSequence(int elementId, TreeType treeType, SortedHashtable sequence,
            IBQuestionnaire questionnaire, IBResult result){

    	boolean inSequence = false;
    	if(result.hasDynamicContext()){

            // A question below a dynamic chapter is searched only within the current iteration's
            // subtree; other elements are searched in the whole sequence.
            int iterationId = getDynamicIterationIdOfQuestion(result, elementId, questionnaire);
            if(iterationId != -1){
                iterationId = result.getSurveyContext().getSubContextId();
                SortedHashtable subSeq = treeBL.getSubTree(iterationId, treeType, sequence, questionnaire.getChapters());
                inSequence = treeBL.elementExists(elementId, subSeq);
            } else{
                inSequence = treeBL.elementExists(elementId, sequence);
            }
        }
    	else {
    		inSequence = treeBL.elementExists(elementId, sequence);
    	}

    	return inSequence;
    }

    /**
     * Returns false when no survey is open.
     */
    public boolean isElementInResultSequence(int elementId){
        Survey survey = di.model().survey();
        if(survey == null){
            return false;
        }
        IBResult result = survey.getResult();
        return this.isElementInSequence(elementId, TreeType.RESULT, result.getResultTree(), survey.getQuestionnaire(), result);
    }

    /**
     * Finds a chapter's table. In a dynamic context, a chapter below a dynamic chapter is looked
     * up inside the current iteration's subtree, and the result is null if that iteration has no
     * subtree. Iteration ids and all other chapters are looked up from the given tree directly.
     */
    public SortedHashtable getChapterTable(TreeType treeType, SortedHashtable seqTree, Hashtable chapters,
            int chapterId, IBResult result){
        SortedHashtable chapterSubTree;

        if(result.hasDynamicContext()){
            if(dynamicChapterBL.isDynamicChapterIteration(chapterId, result)){
                chapterSubTree = treeBL.getSubTree(chapterId, treeType, seqTree, chapters);
            } else if(dynamicChapterBL.hasElementDynamicChapterParent(chapterId, result, chapters)){
                // first go to the current dynamic chapter iteration:
                chapterSubTree = treeBL.getSubTree(result.getSurveyContext().getSubContextId(), treeType, seqTree, chapters);
                chapterSubTree = chapterSubTree != null ?
                                      treeBL.getSubTree(chapterId, treeType, chapterSubTree, chapters) :
                                      null;
            } else{
                chapterSubTree = treeBL.getSubTree(chapterId, treeType, seqTree, chapters);
            }
        } else {
            chapterSubTree = treeBL.getSubTree(chapterId, treeType, seqTree, chapters);
        }

        return chapterSubTree;
    }


    /**
     * Converts an internal id into its 1-based position among the non-chapter elements that
     * forward navigation visits from the start. Example: for the order overview 4, question 10,
     * question 11, id 11 gives 2. Returns -1 if navigation never reaches the id. seqTree is only
     * checked for null; navigation itself uses the result's questioning tree.
     */
    public int getExternQnId4InternQnId(int internQnId, IBQuestionnaire questionnaire, IBResult result,
            SortedHashtable seqTree, Hashtable pathCache){
        if (seqTree == null){
            throw new IllegalStateException("Initialize Question Sequence first");
        }
        int currentId = 0;
        int externId = 1;

        int nextId = getFollowingShowableElement(currentId, questionnaire, result, pathCache);
        while (internQnId != nextId && nextId != -1){
            IBChapter chapter = questionnaire.getChapter(nextId);
            // Chapters passed on the way are not counted, so only shown questions add to the
            // number.
            if (chapter == null){
                externId++;
            }
            currentId = nextId;
            nextId = getFollowingShowableElement(currentId, questionnaire, result, pathCache);
        }
        if (nextId == -1){
            return -1;
        }
        return externId;
    }



    /**
     * Returns whichever of two ids comes first in seqTree by comparing their index paths level by
     * level, or -1 if either id is missing. Example: index paths 0,2 and 1 differ at level 0, so
     * id1 is returned.
     */
    public int getFirstInSeqTree(int id1, int id2, SortedHashtable seqTree, IBQuestionnaire questionnaire, IBResult result) {
        // optimization:
        if (id1 == id2){
            return id1;
        }

        Vector idPath1 = new Vector(); // Type: Integer
        Vector idPath2 = new Vector(); // Type: Integer

        boolean p1FoundInSeq = getElementIndexPath(id1, seqTree, idPath1, questionnaire, result);
        boolean p2FoundInSeq = getElementIndexPath(id2, seqTree, idPath2, questionnaire, result);

        if (!p1FoundInSeq || !p2FoundInSeq){
            return -1;
        }

        int maxComparedDepth = Math.min(idPath1.size(), idPath2.size());
        for (int i = 0; i < maxComparedDepth; i++){
            Integer elem1 = (Integer) idPath1.elementAt(i);
            Integer elem2 = (Integer) idPath2.elementAt(i);
            if (elem1.intValue() == elem2.intValue()){
                // same branch: keep searching
            }
            else if (elem1.intValue() < elem2.intValue()){
                return id1;
            }
            else{
                return id2;
            }
        }
        // at this point: we know we're in the same branch but one path is deeper than the second.
        //                return the element with the shorter path; with equal lengths id2 is returned.
        return idPath1.size() >= idPath2.size() ? id2 : id1;
    }

    /**
     * Depth-first search that appends the position index at each level on the way to elementId.
     * Entries that are not questions are assumed to hold sub-tables and are searched recursively;
     * a failed branch removes its index again, so on false the vector is back in its starting
     * state. Callers should pass an empty vector.
     */
    public boolean getElementIndexPath(int elementId, SortedHashtable seqTree, Vector idIndexPath,
            IBQuestionnaire questionnaire, IBResult result) {

        for(int i = 0; i < seqTree.size(); i++){
            Integer currentKey = (Integer)seqTree.getKeyAt(i);
        	if(currentKey.intValue() == elementId){
        		idIndexPath.addElement(new Integer(i));
        		return true;
        	}
        	else if (!idBelongsToAQuestion(currentKey.intValue(), result, questionnaire)){
        		SortedHashtable subTree = (SortedHashtable)seqTree.getElementAt(i);
        		// add the current index value to the index path
        		idIndexPath.addElement(new Integer(i));
        		if (getElementIndexPath(elementId, subTree, idIndexPath, questionnaire, result)){
        			return true;
        		}
        		// not found below: drop the index again
        		idIndexPath.removeElementAt(idIndexPath.size() - 1);
        	}//else do nothing, just keep iterating
        }
        return false;
    }

	/**
	 * Elements of type 9 are treated as composites and their sub-questions are removed one by one,
	 * never flagged as chapters; any other element is flagged as a chapter when its type is a
	 * chapter type.
	 */
	public void removeFromResponseResultTree(IBQuestionnaire questionnaire,
			IBResult result, ISurveyElement removedElement, boolean removeFromParentChapters) {
		if (9 == removedElement.getType()) {
			BCompositeQuestion comKom = (BCompositeQuestion) removedElement;
			// Grundsätzlich müssen die Fragen auch einzeln aus dem Resultschuddelbaum
			// entfernt werden:
			Vector elementVector = comKom.getCompositeQnList(true);
			// Sub-questions are removed in reverse list order.
			for (int i = (elementVector.size() - 1); i >= 0; i--) {
				IBQuestion q = (IBQuestion) elementVector.elementAt(i);
				removeElementIdFromResultSequenceTree(questionnaire, result,
						q.getQuestionId(), false, removeFromParentChapters);
			}
		} else {
			boolean removeChapterseq = QuestionType
					.isSurveyElementOfTypeChapter(removedElement.getType());
			removeElementIdFromResultSequenceTree(questionnaire, result,
					removedElement.getSurveyElementId(), removeChapterseq, removeFromParentChapters);
		}
	}

    public void removeFromResponseResultTree(IBQuestionnaire questionnaire,
			IBResult result, ISurveyElement removedElement) {
    	removeFromResponseResultTree(questionnaire, result, removedElement, true);
    }

    public IBResponse getResponse(int questionId, IBResult res, IBQuestionnaire questionnaire) {
        return getResponse(questionId, -1, res, questionnaire);
    }

    /**
     * An iteration of -1 means "derive it": the current iteration is used if the question lies
     * below a dynamic chapter. A given iteration is replaced by -1 when the question has no
     * dynamic chapter parent.
     */
    public IBResponse getResponse(int questionId, int iteration, IBResult res, IBQuestionnaire questionnaire) {
    	if(iteration == -1){
	        // determine the dynamic chapter iteration of the question, if any
	        iteration = getDynamicIterationIdOfQuestion(res, questionId, questionnaire);
    	} else{
	        int parent = di.bl().dynamicChapterBL().getDynamicChapterParent(questionId);
	        // no dynamic chapter parent: the given iteration does not apply
	        if(parent == -1){
	        	iteration = -1;
	        }
    	}
    	return resultsDao.getResponse(questionnaire.getQuestionnaireId(), res, iteration, questionId);
    }

	/**
	 * Returns the current sub-context id when the result has a dynamic context and some chapter on
	 * the question's filtered path is dynamic; otherwise -1. It never looks up a stored iteration
	 * per question.
	 */
	private int getDynamicIterationIdOfQuestion(IBResult res, int questionId, IBQuestionnaire questionnaire) {
		int iteration = -1;
		if(res.hasDynamicContext()){
			int[] pathInRoot 		= this.getFilteredPath4Id(questionnaire, res, questionId, null);
			for (int i = 0; i < pathInRoot.length; i++) {
				int id					= pathInRoot[i];
	            Chapter c				= questionnaire.getChapter(id);
				if(c != null && c.isDynamicChapter()){
					iteration 			= res.getSurveyContext().getSubContextId();
					break;
				}
			}
        }
		return iteration;
	}

    /**
     * An id counts as a question only if the questionnaire does not know it as a chapter and it is
     * not a dynamic chapter iteration; with no questionnaire the answer is false.
     */
    public boolean idBelongsToAQuestion(int id, IBResult result, IBQuestionnaire questionnaire){
        if(questionnaire != null){
            IBChapter chapter = questionnaire.getChapter(id);
            return chapter == null ? !(dynamicChapterBL.isDynamicChapterIteration(id, result)) : false;
        } else{
            return false;
        }
    }

    /**
     * Counts both questionnaire chapters and dynamic chapter iterations, since both hold
     * sub-tables in a sequence tree.
     */
    private boolean isChapterType(int id, Hashtable chapters, IBResult result) {
        if (isChapter(id, chapters)) return true;
        if (dynamicChapterBL.isDynamicChapterIteration(id, result)) return true;
        return false;
    }

    private boolean isChapter(int id, Hashtable chapters) {
        // The id is boxed to Integer for the lookup, so the chapters table must be keyed by
        // Integer.
        return chapters != null && chapters.containsKey(id);
    }

    /**
     * Flattens the tree into the ids of its non-chapter elements, in the order in which
     * applyCheckToTreeElements visits them.
     */
    public int[] generateIdSequence(SortedHashtable seqTree, Hashtable pathCache, final IBResult result) {
        final List sequence = new ArrayList();
        treeBL.applyCheckToTreeElements(seqTree,
                                        pathCache,
                                        new ITreeElementCheck(){
                                            public boolean checkElement(int elementId,
                                                                             int superChapterId,
                                                                             SortedHashtable table,
                                                                             Hashtable chapters,
                                                                             boolean isChapterironment){
                                                // For a chapter node nothing is collected; the
                                                // callback answers false only for dynamic chapters
                                                // and true for every other node.
                                                if(isChapterironment){
                                                    return !(dynamicChapterBL.isDynamicChapter(elementId, chapters));
                                                } else{
                                                    sequence.add(new Integer(elementId));
                                                }
                                                return true;
                                            }
                                        });
        return DataStructUtil.getIntArrayFromCollection(sequence);
    }

    /**
     * Collects the non-chapter ids found below iteration subId of the result tree, in visit order.
     * chapterId does not affect the result.
     */
    public int[] generateDynamicChapterIterationIdSequence(int chapterId,
                                                           int subId,
                                                           IBResult result,
                                                           Hashtable pathCache) {
        SortedHashtable chapterTbl = treeBL.getSubTree(subId,
                                                            TreeType.RESULT,
                                                            result.getResultTree(),
                                                            pathCache);
        final List sequence = new ArrayList();
        treeBL.applyCheckToTreeElements(chapterTbl,
                                        pathCache,
                                        new ITreeElementCheck(){
                                            public boolean checkElement(int elementId,
                                                                             int superChapterId,
                                                                             SortedHashtable table,
                                                                             Hashtable chapters,
                                                                             boolean isChapterironment){
                                                if(!isChapterironment){
                                                    sequence.add(new Integer(elementId));
                                                }
                                                return true;
                                            }
                                        });
        return DataStructUtil.getIntArrayFromCollection(sequence);
    }

    /**
     * Removes elements from the result tree going backward, from idToRemove down to stopId, and
     * stopId is removed as well. Example: with root keys 3,4,5, idToRemove 5 and stopId 3, the ids
     * 5, 4 and 3 are removed. If stopId is never met, removal stops after the first element of its
     * level.
     */
    public void clearSequenceTreeTillGotoID(int stopId, int idToRemove,
            IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {

        // Each predecessor is looked up while its successor is still in the table; after a
        // removal, getPreviousShowableElementId would return the table's last key instead.
        int previousID = getPreviousShowableElementId(idToRemove, result, questionnaire, pathCache);
        // Every removed chapter has its table parked in the removed-chapters map.
        boolean removeChapters = true;

        while(idToRemove != stopId){
        	removeElementIdFromResultSequenceTree(questionnaire, result, idToRemove,  removeChapters);
        	int id = getPreviousShowableElementId(previousID, result, questionnaire, pathCache);
        	// With no further predecessor, the loop ends, and the call after it removes the last
        	// remaining element.
        	if(id == -1){
        		idToRemove = previousID;
        		break;
        	}
        	idToRemove = previousID;
        	previousID = id;
        }

        removeElementIdFromResultSequenceTree(questionnaire, result, idToRemove,  removeChapters);
    }
}
