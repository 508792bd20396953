/*
 * Derives a single completion state for a chapter from the ACE outputs found beneath it. getState
 * first collects the non-dynamic chapters in the chapter's questionnaire subtree that pass their
 * filter condition and declare an ACE element id. It then traverses the subtree again, reading the
 * stored response of each question whose output element id matches one of those ids. Finally it
 * folds the per-id states into one State. Ids without any matching output question stay NONE and
 * do not count.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ITreeElementCheck;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AceElementBL {

    public enum State {
        NONE,
        OPEN,
        PARTIAL,
        DONE
    }

    private final DependencyInjection di;

    public AceElementBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Folds the per-id states: NONE entries are skipped, all DONE gives DONE, any DONE or PARTIAL
     * gives PARTIAL, and anything else gives OPEN. For example, {DONE, NONE, OPEN} gives PARTIAL.
     * With no ids at all, or only NONE, allDone is never cleared and DONE is returned.
     */
    public AceElementBL.State getState(IBChapter chapter) {
        int chapterId = chapter.getChapterId();
        Map<Integer, String> elementIds = findAceElements(chapterId);
        Map<String, String> elementStates = getElementStates(chapterId, elementIds);

        boolean allDone = true, anyDone = false, anyPartial = false;

        for(String state: elementStates.values()) {
            // Comparisons ignore case, and a stored completionState that is not one of the enum
            // names counts as neither done nor partial.
            if(State.NONE.toString().equalsIgnoreCase(state)) continue;
            allDone = allDone && State.DONE.toString().equalsIgnoreCase(state);
            anyDone = anyDone || State.DONE.toString().equalsIgnoreCase(state);
            anyPartial = anyPartial || State.PARTIAL.toString().equalsIgnoreCase(state);
        }

        if(allDone) return State.DONE;
        if(anyDone) return State.PARTIAL;
        if(anyPartial) return State.PARTIAL;
        return State.OPEN;
    }

    /**
     * Returns a map from chapter id to its declared ACE element id, or an empty map without a
     * current survey.
     */
    private Map<Integer, String> findAceElements(int chapterId) {
        final Survey survey = di.model().survey();
        if(survey == null) {
            return Collections.emptyMap();
        }
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();
        SortedHashtable questioningSubtree = di.bl().treeBL().getSubTree(
                chapterId, TreeType.QUESTIONNAIRE, questionnaire.getQuestionnaireTree(), null);
        // The subtree is placed under a new root keyed by chapterId, so the chapter itself is part
        // of the tree handed to the check.
        SortedHashtable questioningSubRoot = new SortedHashtable();
        questioningSubRoot.put(chapterId, questioningSubtree);
        final Map<Integer, String> aceNodes = new HashMap<>();
        di.bl().treeBL().applyCheckToTreeElements(questioningSubRoot, questionnaire.getChapters(), new ITreeElementCheck() {
            @Override
            public boolean checkElement(int elementId, int parentId, SortedHashtable tree, Hashtable path, boolean isEnter) {
                // Only enter events are checked; leave events are always accepted.
                if (!isEnter) {
                    return true;
                }
                Chapter chapter = questionnaire.getChapter(elementId);
                if (chapter == null) {
                    return false;
                }
                if (chapter.isDynamicChapter()) {
                    return false;
                }
                // A chapter is rejected if it is missing, dynamic or fails its filter condition
                // against the current result; only accepted chapters can contribute an element id.
                if (!di.bl().conditionBL().checkChapterFilterCondition(chapter, survey.state().result(), questionnaire)) {
                    return false;
                }
                String elementIdValue = SurveyModel.Audit.ACE.getElementId(chapter);
                if (elementIdValue != null) {
                    aceNodes.put(elementId, elementIdValue);
                }
                return true;
            }
        });
        return aceNodes;
    }

    /**
     * Every collected id starts as NONE. Because the map is keyed by element id value, chapters
     * that declare the same id share one state entry.
     */
    private Map<String, String> getElementStates(final int chapterId, final Map<Integer, String> elementIds) {
        Survey survey = di.model().survey();
        if(survey == null) {
            return Collections.emptyMap();
        }
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();
        // All responses are read in the context and sub-context of the current result.
        SurveyElementContext ctx = SurveyElementContext.obtain(survey.state().result());
        final int contextId = ctx.getContextId();
        final int subContextId = ctx.getSubContextId();
        final Map<String, String> elementStates = new HashMap<>();
        for(String elementIdValue: elementIds.values()) {
            elementStates.put(elementIdValue, State.NONE.toString());
        }

        SortedHashtable questioningSubtree = di.bl().treeBL().getSubTree(
                chapterId, TreeType.QUESTIONING, questionnaire.getQuestionnaireTree(), null);
        di.bl().treeBL().traverseTree(questioningSubtree, new TreeBL.TraverseListener() {

            @Override
            public void visitLeaf(int elementId) {
                IBQuestion question = di.dao().questionnaireDao().getQuestion(elementId, questionnaire);
                String outputElementId = SurveyModel.Audit.ACE.getOutputElementId(question);
                recordOutputState(question, outputElementId);
            }

            // A question counts only if its output element id is one of the collected ids. No
            // stored value makes the state OPEN; otherwise the response map's completionState is
            // used, or DONE if that key is absent. A later leaf with the same id overwrites an
            // earlier one.
            private void recordOutputState(IBQuestion question, String outputElementId) {
                if(question == null || outputElementId == null) {
                    return;
                }
                if(!elementStates.containsKey(outputElementId)) {
                    return;
                }
                ResponseBL.Response typedResponse = di.bl().responseBL().getTypedResponse(contextId, subContextId, question.getVarname());
                if(typedResponse.value.type == ResponseBL.Response.Type.NULL) {
                    elementStates.put(outputElementId, State.OPEN.toString());
                    return;
                }
                Map<String, String> aceResponse = (Map<String, String>) typedResponse.value.object;
                String completionState = aceResponse.get("completionState");
                if(completionState == null) {
                    elementStates.put(outputElementId, State.DONE.toString());
                } else {
                    elementStates.put(outputElementId, completionState);
                }
            }

            @Override
            public boolean willEnterNode(int elementId) {
                // Non-chapter nodes and dynamic chapters are not entered, so their questions never
                // affect the states.
                Chapter chapter = questionnaire.getChapter(elementId);
                if(chapter == null) {
                    return false;
                }
                if(chapter.isDynamicChapter()) {
                    return false;
                }
                return true;
            }

            @Override
            public void didLeaveNode(int elementId) { }
        });

        return elementStates;
    }
}
