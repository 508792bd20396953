package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceElementBL;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Business logic component, which determines various states
 *  of Chapters (complete, not complete, etc.).
 */
public class ChapterStateBL
{
    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ChapterStateBL.class.getName());

    /**
     * Possible states of a chapter.
     */
    public enum State { UNKNOWN, OPEN, PAUSED, COMPLETE }

    private DependencyInjection di;

    public ChapterStateBL(DependencyInjection di)
    {
        this.di = di;
    }

    /**
     * Returns whether it is set in the element-properties or properties of one of the element's ancestors, that phase-
     * management information of the specified element should be determined by ACE-element states
     */
    public boolean useAceElementStates(ISurveyElement element)
    {
        ElementPropertyBL elementPropertyBL = new ElementPropertyBL(di);
        // Defaults to false when neither the element nor any ancestor sets the property.
        return elementPropertyBL.getBoolInHierarchy(element,
                                                    "questioning_chapter_use_ace_element_states",
                                                    false);
    }

    /**
     * Returns whether the chapter with the given id is complete.
     *
     * If the chapter's state is determined by ACE-element states, the chapter is complete when its ACE-element
     * state is DONE. Otherwise the chapter and its sub-chapters are checked against the current survey's result.
     */
    public boolean isChapterComplete(int chapterId, boolean strict, boolean ignorePresetState)
    {
        Survey survey = di.model().survey();
        // Without a current survey or a matching chapter, the chapter is reported as not complete.
        if (survey == null) return false;

        Chapter chapter = survey.getQuestionnaire().getChapter(chapterId);
        if (chapter == null) return false;

        // When ACE-element states are enabled, they replace the result-tree check entirely, and
        // the strict and ignorePresetState flags are ignored.
        if (useAceElementStates(chapter))
        {
            AceElementBL aceElementBL = new AceElementBL(di);
            return aceElementBL.getState(chapter) == AceElementBL.State.DONE;
        }

        return isChapterAndItsSubChapterComplete(chapterId,
                                                 survey.getResult(),
                                                 survey.getQuestionnaire(),
                                                 strict,
                                                 survey.state().pathCache(),
                                                 ignorePresetState);
    }

    /**
     * Returns whether the chapter and its sub-chapters are complete.
     *
     * When a dynamic iteration gets skipped because of a condition-jump it will not be checked if it is complete or not
     */
    public boolean isChapterAndItsSubChapterComplete(int chapterId, IBResult result, IBQuestionnaire questionnaire, boolean strict, Hashtable pathCache, boolean ignorePresetState)
    {
        SequenceBL sequenceBL = di.bl().sequenceBL();

        int parentChapterId = sequenceBL.getFilteredParentIdOfElement(chapterId, questionnaire, result, pathCache);
        // A chapter with no filtered parent is complete as soon as it appears in the result tree.
        // The strict and ignorePresetState flags play no part in that case.
        if (parentChapterId == 0)
        {
            return result.getResultTree().containsKey(new Integer(chapterId));
        }
        else
        {
            // fetch chapter tables of result and removed result chapters
            SortedHashtable resultChapterTable = sequenceBL.getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), chapterId, result);
            SortedHashtable removedChapterTable = sequenceBL.getChapterTable(TreeType.REMOVED_RESULT_CHAPTERS, result.getRemovedResultChapters(), questionnaire.getChapters(), chapterId, result);

            return isChapterAndItsSubChapterComplete(chapterId,
                                                     result,
                                                     questionnaire,
                                                     strict,
                                                     pathCache,
                                                     resultChapterTable,
                                                     removedChapterTable,
                                                     ignorePresetState);
        }
    }

    /**
     * Overloaded version of isChapterAndItsSubChapterComplete, which takes already determined result and
     * removed chapter tables.
     */
    public boolean isChapterAndItsSubChapterComplete(int chapterId, IBResult result, IBQuestionnaire questionnaire, boolean strict, Hashtable pathCache, SortedHashtable resultChapterTable, SortedHashtable removedChapterTable, boolean ignorePresetState)
    {
        SequenceBL sequenceBL = di.bl().sequenceBL();

        int parentChapterId = sequenceBL.getFilteredParentIdOfElement(chapterId, questionnaire, result, pathCache);

        // Same top-level rule as the three-argument-table variant. The parent is determined again
        // here because this overload can be called directly.
        if (parentChapterId == 0)
        {
            return result.getResultTree().containsKey(new Integer(chapterId));
        } 
        else
        {
            // fetch questioning tree
            SortedHashtable questioningChapterTable = sequenceBL.getChapterTable(TreeType.QUESTIONING, result.getQuestioningTree(), questionnaire.getChapters(), chapterId, result);

            // special case: handle removed result chapters
            boolean isChapterRemovedFromParent = result.getRemovedResultChapters().containsKey(new Integer(parentChapterId));
            // A removed-table entry under the chapter's own id marks removal from a repeating
            // parent. An entry under the parent's id marks removal from the parent.
            boolean isChapterRemovedFromRepeatingParent = result.getRemovedResultChapters().containsKey(new Integer(chapterId));
            boolean completeDuringRemoval = false;

            // chapter has been removed from its parent or from its repeating parent
            if (isChapterRemovedFromParent || isChapterRemovedFromRepeatingParent)
            {
                // conduct ChapterState-check on removed chapter against the removed chapter table
                completeDuringRemoval = isChapterComplete(chapterId,
                                                          questioningChapterTable,
                                                          questionnaire,
                                                          result,
                                                          removedChapterTable,
                                                          strict,
                                                          ignorePresetState);
            }

            Chapter chapter = questionnaire.getChapter(chapterId);
            if (chapter != null)
            {
                if (!di.bl().conditionBL().checkChapterFilterCondition(chapter, result, questionnaire))
                {
                    // This check runs before the semi-complete check, so a filtered chapter counts
                    // as complete even if it is semi-complete.
                    return true; //a filtered chapter is seen as complete
                }
                
                if (isChapterSemiComplete(chapter, result, strict))
                {
                    return false;
                }
            }

            // checking whether the total chapter has been completed
            boolean isComplete = false;

            // A chapter passes when either check succeeds: the one against the removed-chapter
            // table or the one against the current result table.
            if (completeDuringRemoval || isChapterComplete(chapterId, questioningChapterTable, questionnaire, result, resultChapterTable, strict, ignorePresetState))
            {
                isComplete = true;
            }

            return isComplete;
        }
    }

    private boolean isChapterSemiComplete(IBChapter chapter, IBResult result, boolean strict)
    {
        boolean chapterIsComplete = chapter.isComplete();
        boolean chapterIsSemiComplete = result.getSemicompleteChapterIds().containsKey(chapter.getChapterId());

        // A semi-complete chapter blocks completion in non-strict mode always, but in strict mode
        // only when the chapter itself is flagged complete. For example, strict=true with
        // isComplete()=false lets a semi-complete chapter through.
        return strict && chapterIsSemiComplete && chapterIsComplete || !strict && chapterIsSemiComplete;
    }

    /**
     * Checks the sub-chapters of the questioning sub-chapter table against the result sub-chapter table.
     * Without a result sub-chapter table a non-strict check always fails.
     */
    private boolean isChapterComplete(int chapterId, SortedHashtable questioningSubChapterTable, IBQuestionnaire questionnaire, IBResult resultObject, SortedHashtable resultSubChapterTable, boolean strict, boolean ignorePresetState)
    {
        // no result available and not strict
        if (resultSubChapterTable == null && !strict) return false;

        IBChapter parentChapter = questionnaire.getChapter(chapterId);

        // a non-strict chapter overview may be completed by a minimal number of sub-chapters
        int minChapters = -1;
        boolean hasMinimalChapters = false;
        // Strict checks never use a minimum, so every relevant sub-chapter must be complete.
        if (!strict && parentChapter.isChapteroverview())
        {
            minChapters = ElementPropertiesReader.getIntValue(parentChapter, "questioning_chapter_min_number_of_sub_chapters_to_complete", -1);
            // The minimum only takes effect when it is below the number of questioning
            // sub-chapters. With 4 sub-chapters, a minimum of 2 lets 2 complete ones suffice,
            // while a minimum of 4 or more falls back to requiring all of them. A minimum of 0
            // makes the final check always true.
            hasMinimalChapters = minChapters != -1 && minChapters < questioningSubChapterTable.size();
        }
        int counter = 0;
        // preset value is true
        boolean result = true;

        for (int i=0; i<questioningSubChapterTable.size(); i++)
        {
            Integer subChapterId = (Integer)questioningSubChapterTable.getKeyAt(i);
            IBChapter subChapter = questionnaire.getChapter(subChapterId);

            if (subChapter == null) continue;

            // A non-dynamic sub-chapter is inspected only when it, or the chapter being checked,
            // is a chapter overview. Any other plain sub-chapter neither fails nor counts.
            if (!subChapter.isDynamicChapter())
            {
                // if you encounter a chapter overview look at it's subtree for completion
                if (subChapter.isChapteroverview() || parentChapter.isChapteroverview())
                {
                    // Sub-chapters removed by their filter condition are skipped. They count
                    // neither toward the minimum nor against completion.
                    if (!di.bl().conditionBL().checkChapterFilterCondition(subChapter, resultObject, questionnaire))continue;
                    
                    if (isChapterSemiComplete(subChapter, resultObject, strict))
                    {
                        if(hasMinimalChapters)
                            continue;
                        else
                            return false;
                    }

                    // is subchapter complete?
                    boolean isComplete = subChapter.isComplete();

                    boolean isntResultChapter = resultSubChapterTable != null && !resultSubChapterTable.containsKey(subChapterId);

                    boolean isntResult = (resultSubChapterTable == null);

                    // the current chapter has been skipped by a condition jump
                    if (chapterHasBeenSkippedByConditionJump(subChapter, questionnaire, resultObject, resultSubChapterTable))
                    {
                        continue;
                    }

                    // In strict mode, a sub-chapter flagged complete fails when it is absent from
                    // the result table or when there is no result table. In non-strict mode, any
                    // sub-chapter absent from the result table fails. A null table never reaches
                    // this point in non-strict mode, because the check at the top returns false
                    // first.
                    if ((strict && isComplete && (isntResultChapter || isntResult)) || (!strict && isntResultChapter))
                    {
                        if(hasMinimalChapters)
                            continue;
                        else
                            return false;
                    }
                    else
                    {
                        // if the chapter has sub branches
                        SortedHashtable subChapters = (SortedHashtable)questioningSubChapterTable.get(subChapterId);

                        // provide corresponding result sub-chapter to next iteration
                        SortedHashtable resultSubTable = (resultSubChapterTable != null) ? (SortedHashtable)resultSubChapterTable.get(subChapterId) : null;

                        // check all sub branches
                        result = isChapterComplete(subChapterId.intValue(), subChapters, questionnaire, resultObject, resultSubTable, strict, ignorePresetState);

                        if(!result)
                        {
                            if(hasMinimalChapters)
                                continue;
                            else
                                return false;
                        }
                        else if(hasMinimalChapters)
                        {
                            counter++;
                        }
                    }
                }
            }
            else if (subChapter.isDynamicChapter())
            {
                if (chapterHasBeenSkippedByConditionJump(subChapter, questionnaire, resultObject, resultSubChapterTable))
                {
                    continue;
                }
            
                // if you encounter a dynamic chapter, everything has to be checked
                DynamicChapterBL dynamicChapterBL = di.bl().dynamicChapterBL();

                List<DynamicChapterIteration> dynamicChapterIterations =
                    dynamicChapterBL.getDynamicChapterIterations(subChapter.getChapterId(), resultObject);

                // preset iterations may be ignored for chapter validation
                boolean ignorePreset = ElementPropertiesReader.getBoolValue(subChapter, "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation", false);
                for (DynamicChapterIteration iteration : dynamicChapterIterations)
                {
                    // 102: preset iteration
                    if ((iteration.getIterationType() == 102) && ignorePresetState && ignorePreset)
                    {
                        continue;
                    }

                    boolean skippedByConditionJump = false;
                    if (resultSubChapterTable != null)
                    {
                        // This stays false whenever there is no result table to look the iteration
                        // up in.
                        skippedByConditionJump = di.bl().sequenceBL().isElementInSequence(iteration.getIterationId(), TreeType.RESULT, resultSubChapterTable, questionnaire, resultObject);
                    }

                    // Dynamic chapters always must be completely filled out, strict or not strict
                    if (!dynamicChapterBL.isIncompleteDynamicIteration(iteration, skippedByConditionJump))
                    {
                        if(hasMinimalChapters)
                            counter++;
                    }
                    else
                    {
                        if(!hasMinimalChapters)
                            return false;
                    }
                }                
            }
            // Stops as soon as the minimum is reached. Iterations that leave through continue skip
            // this check, so the check after the loop still applies the same rule.
            if (hasMinimalChapters && counter >= minChapters)
            {
                return true;
            }
        }
        if (hasMinimalChapters)
        {
            return counter >= minChapters;
        }
        return result;
    }
    
    /**
     * Gibt zurueck, ob das erkannte Kapitel per Condition-Filter uebersprungen wurde (auch indirekt durch den Parent!)
     */
    public boolean chapterHasBeenSkippedByConditionJump(IBChapter chapter, IBQuestionnaire questionnaire, IBResult result, SortedHashtable pathCache)
    {
        int chapterId = chapter.getChapterId();

        // chapters that are not contained in the path are checked for being skipped
        boolean ignoreCondition = false;
        if (pathCache != null)
        {
            // When pathCache is null, ignoreCondition stays false, so the chapter is never
            // reported as skipped. This also guarantees that the call on the next branch never
            // receives a null table.
            ignoreCondition = !pathCache.containsKey(Integer.valueOf(chapterId));
        }

        // if it is a dynamic chapter or a chapter overview, it might have been skipped by a condition jump
        if ((chapter.isChapteroverview() || chapter.isDynamicChapter()) && ignoreCondition && hasChapterBeenSkipped(questionnaire, result, chapterId))
        {
            if (findQuestionElementInResultTreeRoot(questionnaire, result, pathCache))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether chapter has been skipped (in regards to chapter-completion)
     */
    private boolean hasChapterBeenSkipped(IBQuestionnaire questionnaire, IBResult result, Integer chapterId)
    {
        boolean hasBeenSkipped = false;

        try
        {
            List parentNodeList = new TreeBL().getParentNodeList(chapterId, questionnaire.getQuestionnaireTree(), questionnaire.getChapters());
            if (parentNodeList != null)
            {
                // a working copy of parentNodeList
                List reducedParentNodeList = new ArrayList(parentNodeList);

                for (Iterator i = parentNodeList.iterator(); i.hasNext();)
                {
                    Integer parentNodeId = (Integer) i.next();

                    // remove current elem from list, so reducedParentNodeList = a list of the remaining parents
                    reducedParentNodeList.remove(0);

                    if (existsInResultTree(questionnaire, result, parentNodeId, reducedParentNodeList))
                    {
                        // The first parent found in the result tree, or in a removed table,
                        // decides the outcome. The chapter counts as skipped only when that parent
                        // is not a chapter overview.
                        hasBeenSkipped = !questionnaire.getChapter(parentNodeId).isChapteroverview();
                        break;
                    }
                }
            }
        }
        catch (Throwable th)
        {
            log.error("Error while checking if the child-chapter [" + chapterId + "] has been skipped (in regards to chapter-completion)!", th);
        }
        return hasBeenSkipped;
    }

    /**
     * Service method
     *
     * @param chapterId          - id of chapter, checked for existence in result tree
     * @param reducedParentNodes - ids of parents whose removed result chapters are checked as well
     */
    private boolean existsInResultTree(IBQuestionnaire questionnaire, IBResult result, Integer chapterId, List<Integer> reducedParentNodes)
    {
        TreeBL treeBl = new TreeBL();
        // The result tree is checked first. Removed-result tables are consulted only when the
        // chapter is not found there.
        boolean exists = treeBl.elementExists(chapterId, result.getResultTree());

        if (!exists)
        {
            // "prefetch" removed-table for the chapterId
            SortedHashtable removedTable = (SortedHashtable) result.getRemovedResultChapters().get(chapterId);

            // is child of a repeating parent that has been skipped/deleted before?
            exists = treeBl.elementExists(chapterId, removedTable);

            // fetch removed-result-table of next parent
            for (Integer parentId : reducedParentNodes)
            {
                // Removed tables are keyed by the id of the chapter they were removed from, so
                // each remaining parent's table is looked up in turn.
                SortedHashtable parentRemovedTable = (SortedHashtable) result.getRemovedResultChapters().get(parentId);

                // exists if current elem is in removed list of one of the parents
                exists = exists || treeBl.elementExists(chapterId, parentRemovedTable);

                if (exists) break;
            }
        }

        return exists;
    }


    /**
     * returns true, when result has at least one answered question in result-tree root
     */
    private boolean findQuestionElementInResultTreeRoot(IBQuestionnaire questionnaire, IBResult resultObject, SortedHashtable pathObject)
    {
        SequenceBL sequenceBL = di.bl().sequenceBL();
        // Only the top-level keys of the given table are tested. Questions nested deeper are not
        // found.
        for (int i = 0; i < pathObject.size(); i++)
        {
            Integer questionId = (Integer) pathObject.getKeyAt(i);
            if (sequenceBL.idBelongsToAQuestion(questionId, resultObject, questionnaire))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * returns true, when there is at least one question in the chapter's result tree or in the given questioning tree
     */
    public boolean chapterHasAtLeastOneConductedQuestion(int chapterId, SortedHashtable questioningChapterTable)
    {
        // Without a current survey, the result is false, and the questioning table is not
        // examined.
        Survey s = di.model().survey();
        if (s == null) return false;

        // check result tree for a question
        SortedHashtable resultTree = di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT, s.getResult().getResultTree(), s.getQuestionnaire().getChapters());

        // found one
        if (treeContainsNonNodeElement(resultTree, s.getQuestionnaire().getChapters()))
            return true;

        // check questioning tree for chapter
        if (treeContainsNonNodeElement(questioningChapterTable, s.getQuestionnaire().getChapters()))
            return true;

        // nothing found
        return false;
    }

    /**
     * Looks deeply inside a chapter's tree to find questions within
     * @return true - when there's a non-node element (question) within the passed tree, else false
     */
    private boolean treeContainsNonNodeElement(SortedHashtable tree, SortedHashtable noesHashtable)
    {
        if (tree == null) return false;

        // The list acts as a final holder that the anonymous callback can write to, since a
        // captured local must be final.
        final List questionIds = new ArrayList();
        di.bl().treeBL().applyCheckToTreeElements(tree, noesHashtable, new ITreeElementCheck()
        {
            public boolean checkElement(int id, int level, SortedHashtable tree, Hashtable nodes, boolean isNode)
            {
                // somehow we found a question - abort further checking
                if (!isNode) { questionIds.add(new Integer(id)); return false; }

                // Returning false stops the traversal. After the first question is found, node
                // visits also return false.
                return questionIds.size() == 0; //only returns false when questions in tree have been found
            }
        });

        return questionIds.size() > 0;
    }

    public ChapterStateBL.State getState(int chapterId)
    {
        Survey survey = di.model().survey();
        // A missing survey or an unknown chapter id yields UNKNOWN rather than an exception.
        if (survey == null) return State.UNKNOWN;
        if (survey.getQuestionnaire().getChapter(chapterId) == null) return State.UNKNOWN;

        // Chapter in PAUSE state?
        if (isChapterPaused(chapterId, survey))
        {
            return State.PAUSED;
        }

        // Chapter Not Started Yet?
        if (isChapterOpen(chapterId, survey))
        {
            return State.OPEN;
        }

        // In all other cases: Chapter COMPLETE
        return State.COMPLETE;
    }

    /**
     * Returns 'true', if the chapter has no entries in the result tree.
     */
    private boolean isChapterOpen(int chapterId, Survey s)
    {
        SortedHashtable resultTree = di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT, s.getResult().getResultTree(), null);
        // A chapter whose subtree cannot be built is treated the same as an empty one.
        return resultTree == null || resultTree.isEmpty();
    }

    /**
     * The chapter is in PAUSED state when it is registered as semi-complete in the result.
     */
    private boolean isChapterPaused(int chapterId, Survey s)
    {
        return s.getResult().getSemicompleteChapterIds().containsKey(chapterId);
    }
}
