/*
 * Runs an inspection mode on the survey obtained from the injected model, plus an adaption mode
 * that can be entered while inspecting. enableInspection and initInspection record an origin
 * element, its hierarchy context and the trigger in the survey's inspection context.
 * enterAdaptionOn records its own context and trims the result tree back to the origin.
 * autoEndAdaption and the endInspection methods reset those contexts and return to the element
 * retrieved for the origin. The inspect* entry points jump into a chapter, preset or dynamic
 * iteration under the chapter-link trigger. The remaining methods compute neighbouring element ids
 * over the result tree.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.DynamicContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.HierarchyContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.Hashtable;

public class InspectionBL {

    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(InspectionBL.class);

    /**
     * Supplies the current survey and every collaborating business-logic object; helpers such as
     * HierarchyBL, RetrieveElementBL and SurveyTreeBL are built from it on each call rather than
     * kept in fields.
     */
    private final DependencyInjection di;

    public InspectionBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Without a survey, or while no inspection runs, the command comes back unchanged. Example:
     * during inspection, 1 returns 33 at once, 2 is rewritten and falls through to return 34, and
     * 5 returns 5.
     */
    public int mapCommandForInspection(int command) {
        Survey survey = di.model().survey();
        if (survey == null) return command;

        /* while inspecting, commands 1 and 2 are mapped onto their inspection counterparts */
        if (survey.runsInspection()) {
            if (command == 1) {
                return 33;
            } else if (command == 2) {
                command = 34;
            }
        }

        return command;
    }

    /**
     *
     * Upon dynamic-chapter or chapter-navigation,
     * if no nested navigation within selected branch is required,
     * start inspection for a nicer summary.
     *
     */
    public int handleInspectionOnChapter(int command, ISurveyElementResponse response) {
        Survey survey = di.model().survey();
        if (survey == null) return command;

        if (!SurveyModel.doesInspection(survey, di)) return command;

        // Only commands 19 and 23 can be turned into 35; every other command is returned as given.
        if (command != 19
                && command != 23) {
            return command;
        }

        if (!di.bl().chapterBL().didSelectCompletedBranch(response)) {
            return command;
        }

        if (di.bl().chapterBL().didSelectNestedNavigation(response)) {
            return command;
        }

        // An inspection that is already running is reused as is. Otherwise enableInspection must
        // succeed, and it refuses during an active adaption or without a current element. Example:
        // command 19 on a completed, non-nested branch with no inspection running returns 35 once
        // enabling succeeds, else 19.
        if (survey.runsInspection()) return 35;
        if (!enableInspection(survey, Survey.Inspection.Trigger.on_enter_complete_chapter)) return command;
        return 35;
    }

    public boolean enableInspection(Survey survey, Survey.Inspection.Trigger trigger) {
        if (survey.runsInspection()) return false;
        if (survey.getAdaptionContext().isActive()) return false;

        // The element current before the jump becomes the inspection origin, which endInspection
        // later retrieves again.
        ISurveyElement element = survey.state().currentSurveyElement();
        if (element == null) return false;

        int originId = element.getSurveyElementId();
        // For on_back and on_chapter_link the origin is appended to the response sequence before
        // inspection starts; for on_back the private endInspection removes the retrieved origin
        // element from the result tree again.
        switch (trigger) {
            case on_back:
            case on_chapter_link: {
                /* add element to the response-sequence */
                di.bl().sequenceBL().addToResponseSequence(element);
                break;
            }
        }

        return initInspection(originId, survey, trigger);
    }

    /**
     * Re-checks runsInspection because it is public and can be called without enableInspection. It
     * overwrites origin id, hierarchy context and trigger in the survey's inspection context.
     */
    public boolean initInspection(int originId, Survey survey, Survey.Inspection.Trigger trigger) {
        if (survey.runsInspection()) return false;
        Survey.Inspection inspection = survey.getInspectionContext();
        inspection.originId = originId;
        inspection.hierarchyContext = new HierarchyBL(di).getElementContext(originId);
        inspection.trigger = trigger;
        return true;
    }

    private ISurveyElement endInspection(ISurveyElement element, Survey survey) {
        // Origin and trigger are copied out first because the reset on the next step discards the
        // context they are read from.
        int originId = survey.getInspectionContext().originId;
        Survey.Inspection.Trigger trigger = survey.getInspectionContext().trigger;

        /* Reset inspection before ending it, in order to not resume inspection. */
        survey.getInspectionContext().reset();

        // If no element can be retrieved for the origin, the caller's element is returned, which
        // may be null. Inspection stays reset, and the dynamic-context and sequence steps below
        // are skipped.
        ISurveyElement retrieveElement = new RetrieveElementBL(di).retrieveElementOnInspection(originId, 41, survey);
        if (retrieveElement == null) return element;

        /* clear dynamic-context, iff we're not end inspection in some dynamic chapter-iteration. */
        HierarchyContext context = new HierarchyBL(di).getElementContext(retrieveElement.getSurveyElementId());
        // Whether the dynamic context is cleared depends on the retrieved origin's context, not on
        // the element the inspection ended at.
        if (!context.type().isDynamic()) {
            di.bl().dynamicChapterBL().clearSurveyElementContext(survey.getResult());
        }

        if (trigger == Survey.Inspection.Trigger.on_back) {
            /* remove element that was added to the sequence upon starting inspection */
            di.bl().sequenceBL().removeFromResponseResultTree(survey.getQuestionnaire(), survey.getResult(), retrieveElement);
        }

        return retrieveElement;
    }

    /**
     *
     * If we're running inspection and the given iteration is not the origin id of inspection, don't do anything.
     *
     */
    public void autoEndInspection(int originId) {
        Survey survey = di.model().survey();
        if (survey == null) return;
        if (!survey.runsInspection()) return;
        // Any other origin id leaves inspection running. The element returned by endInspection is
        // discarded, and null is passed because no fallback element is needed.
        if (survey.getInspectionContext().originId == originId) endInspection(null, survey);
    }

    /**
     *
     * If inspection runs, no adaption is active and the selected branch is neither completed nor a nested navigation,
     * enter adaption-mode.
     *
     */
    public void enterAdaptionOnBranchSelection(ISurveyElementResponse response, int originId) {
        Survey survey = di.model().survey();
        if (survey == null) return;
        if (!survey.runsInspection()) return;
        if (survey.getAdaptionContext().isActive()) return;

        if (di.bl().chapterBL().didSelectCompletedBranch(response)) return;
        if (di.bl().chapterBL().didSelectNestedNavigation(response)) return;

        di.bl().inspectionBL().enterAdaptionOn(originId, survey);
    }

    /**
     *
     * Enter new branch by clicking on it in the navigation-view, if chapter isn't chapter-overview and chapter isn't yet complete.
     *
     */
    public void enterAdaptionOnFastNavigation(IBChapter chapter, int originId) {
        Survey survey = di.model().survey();
        if (survey == null) return;
        if (!survey.runsInspection()) return;
        if (survey.getAdaptionContext().isActive()) return;
        if (chapter.isChapteroverview()) return;
        if (di.bl().chapterStateBL().getState(chapter.getChapterId()) == ChapterStateBL.State.COMPLETE) return;
        di.bl().inspectionBL().enterAdaptionOn(originId, survey);
    }

    public void enterAdaptionOn(int originId, Survey survey) {
        HierarchyContext context = new HierarchyBL(di).getElementContext(originId);
        Survey.AdaptionContext adaption = survey.getAdaptionContext();
        adaption.originId = originId;
        adaption.hierarchyContext = context;

        SortedHashtable resultTree = survey.getResult().getResultTree();
        if (!adaption.hierarchyContext.type().isRoot()) {
            // Outside the root context only the subtree of the adapted context is trimmed; at the
            // root the whole result tree is.
            resultTree = di.bl().treeBL().getSubTree(adaption.hierarchyContext.subContextId(), TreeType.RESULT, resultTree, null);
        }

        /* remove results written in current context greater than currently selected */
        if (resultTree != null) {
            // Walks keys from last to first and removes each one up to and including the origin.
            // Example: keys 10, 20, 30, 40 with origin 20 remove 40, 30 and 20, leaving 10. If the
            // origin key is absent, the whole (sub)tree is emptied.
            for (int i = resultTree.size() - 1; i >= 0; i--) {
                Integer key = (Integer) resultTree.getKeyAt(i);
                Object value = resultTree.get(key);

                /* going to be removed value is of type chapter (with subtree) */
                if (value instanceof SortedHashtable) {
                    // Removed chapter subtrees are not discarded; they are kept in the result's
                    // removed-chapters table under their key.
                    survey.getResult().getRemovedResultChapters().put(key, value);
                }

                resultTree.remove(key);
                // The Integer key is unboxed, so this compares numbers, not references.
                if (key == adaption.originId) break;
            }
        }

        /* reset the iteration-state of the adapted dynamic iteration */
        if (context.type().isDynamic()) {
            DynamicChapterIteration iteration = ((DynamicContext) context).getIteration();
            // Only iteration types 101 and 102 get their state reset, to 1 and 2 respectively;
            // other types keep their state.
            switch (iteration.getIterationType()) {
                case 101:
                    iteration.setIterationState(1);
                    break;
                case 102:
                    iteration.setIterationState(2);
                    break;
            }
        }

        // Computed after trimming, and only used later by autoEndAdaption.
        adaption.hasReferencesOutOfContext = hasAdaptionReferencesOutOfContext(survey, adaption);

        // An unchanged hierarchy or a fast-navigation trigger resets both the adaption and the
        // inspection context. The tree trimming and iteration-state reset done above are not
        // undone.
        if (adaption.hierarchyContext.equals(survey.getInspectionContext().hierarchyContext)
            || survey.getInspectionContext().trigger == Survey.Inspection.Trigger.on_fast_navigation) {
            /* if hierarchy not changed, undo adaption-method-call */
            survey.getAdaptionContext().reset();
            survey.getInspectionContext().reset();
        }
    }

    /**
     *
     * For chapter-link triggered inspections, reads from the element-hierarchy of the adapted branch
     * whether it is configured to contain references out of its context.
     *
     */
    private boolean hasAdaptionReferencesOutOfContext(Survey survey, Survey.AdaptionContext adaption) {
        if (survey.getInspectionContext().trigger != Survey.Inspection.Trigger.on_chapter_link) return false;

        HierarchyContext context = adaption.hierarchyContext;
        IBChapter chapter;
        // Only navigation and dynamic contexts yield a chapter to read the property from; every
        // other context type answers false.
        switch (context.type()) {
            case NAVIGATION:
                chapter = ((NavigationContext) context).getBranch();
                break;
            case DYNAMIC:
                chapter = ((DynamicContext) context).getDynamicChapter();
                break;
            default: return false;
        }

        // The flag is looked up along the chapter's element hierarchy with default false, and the
        // loader parses each properties string as a boolean.
        return new ElementPropertyBL(di).getValueInElementHierarchy(chapter, "questioning_chapter_contains_references_out_of_context", false, new ElementPropertyBL.EPLoader<Boolean>() {
            @Override
            public Boolean load(String properties, String configEntry, Boolean defaultValue) {
                return ElementPropertiesReader.getBoolValue(properties, configEntry, defaultValue);
            }
        });
    }

    /**
     *
     * After a response was set while adaption-mode is active, end the adaption once its hierarchy-context is reached.
     * If the adapted context contains references out of it, the inspection is ended as well and the user is informed.
     *
     */
    public void autoEndAdaption(ISurveyElement element) {
        Survey survey = di.model().survey();
        if (survey == null) return;

        int contextId = element.getSurveyElementId();

        Survey.AdaptionContext adaption = survey.getAdaptionContext();
        if (!adaption.isActive()) return;

        int originId = adaption.originId;
        // Adaption ends only when the response was set on the element whose id equals the adaption
        // context id; other elements leave it active.
        if (adaption.hierarchyContext.contextId() != contextId) return;

        /* remember, whether we need a summary having the inspection-chapter displayed */
        boolean inspectsChapterSummary = adaption.hasReferencesOutOfContext;

        // The adaption is reset before recomputing, and the origin id saved above is what the ACE
        // output recomputation receives.
        adaption.reset();
        di.bl().aceBL().recomputeAceElementOutput(originId);
        recomputeOtherElementsAfterAdaption(survey);

        /* continue with all normal XDirections inside adaption-mode, do not end inspection */
        if (!inspectsChapterSummary) return;

        // The caller's element serves as the fallback if the origin cannot be retrieved. The
        // returned element is ignored, and the info message is attached to the element passed in.
        endInspection(element, survey);

        String caution = I18NTexts.getI18NText("GENERIC_INFORMATION");
        String message = I18NTexts.getI18NText("SURVEY_ADAPTION_DUE_TO_REFERENCES_OUT_OF_CONTEXT");
        element.addMessage(MessageBuilder.buildInfoMessage(caution, message));
    }

    private void recomputeOtherElementsAfterAdaption(Survey survey) {
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();
        // Only ACE questionnaires recompute; for any other questionnaire this returns without
        // touching the tree.
        if (!SurveyModel.Audit.isAceQuestionnaire(questionnaire)) return;

        SortedHashtable resultTree = survey.getResult().getResultTree();
        SortedHashtable aceTree = questionnaire.getChapters();

        // The check returns true only for iteration ids that are non-dynamic chapters of the
        // questionnaire. For questions it always returns false, and the call is used for its side
        // effect of re-saving the existing response of each question with recompute-after-adaption
        // enabled.
        di.bl().treeBL().applyCheckToTreeElements(resultTree, aceTree, new ITreeElementCheck() {
            @Override
            public boolean checkElement(int elementId, int contextId, SortedHashtable fromTree, Hashtable options, boolean isIteration) {
                if (isIteration) {
                    IBChapter chapter = questionnaire.getChapter(elementId);

                    /* process regular chapters only */
                    if (chapter == null) return false;
                    if (chapter.isDynamicChapter()) return false;

                    return true;
                } else {
                    /* process questions with recompute-after-adaption enabled only */
                    IBQuestion question = di.dao().questionnaireDao().getQuestion(elementId, questionnaire);
                    if (question == null) return false;

                    if (!ElementPropertiesReader.isRecomputeAfterAdaptionEnabled(question)) return false;

                    ResponseBL.ResponseContainer existingResponse = di.bl().responseBL().getNextQuestionResponse(question, -1, 1);
                    di.bl().responseBL().saveResponse(question, existingResponse.response);
                }

                return false;
            }
        });
    }

    public ISurveyElement endInspection() {
        Survey survey = di.model().survey();
        if (survey == null) return null;

        if (!survey.runsInspection()) {
            log.error("Inconsistency: cannot end inspection without running inspection!");
            return null;
        }

        ISurveyElement element;
        try {
            // The state is fetched before anything is changed, so a business exception returns
            // null with the element's messages and the inspection untouched.
            IQuestioningState state = di.bl().qningStateBL().getQningState(survey.getSurveyId());
            element = survey.state().currentSurveyElement();

            /* remove messages from element */
            di.bl().prepareElementBL().clearMessages(element);

            /* if the inspection was triggered by a chapter-link, strict chapter-validation may prevent ending it. */
            if (survey.getInspectionContext().trigger == Survey.Inspection.Trigger.on_chapter_link && strictChapterValidationPreventsEndInspection(element, survey)) {
                return element;
            }

            element = endInspection(element, survey);

            // The retrieved origin becomes the current element of the questioning state and is
            // prepared for display with mode 1.
            state.setCurrentSurveyElement(element);
            new PrepareElementBL(di).prepareSurveyElementToShow(element, 1);
        } catch (MQuestBusinessException ex) {
            log.error("Error ending inspection - cannot obtain survey-state!", ex);
            return null;
        }

        return element;
    }

    private boolean strictChapterValidationPreventsEndInspection(ISurveyElement element, Survey survey) {
        // Ending is blocked only when there is a strict-validation chapter for the element and
        // that chapter produces a message.
        IBChapter chapter = new HierarchyBL(di).getStrictChapterValidationContext(element.getSurveyElementId());
        if (chapter == null) return false;

        ChapterBL chapterBL = di.bl().chapterBL();

        BMessage message = chapterBL.getStrictValidationMessage(chapter);
        if (message == null) return false;

        element.addMessage(message);
        return true;
    }

    /**
     * Returns the branch of a nested navigation,
     * otherwise the next element inside the given element.
     */
    public int getNextElementIn(int elementId) {
        // The navigation context is looked up before the survey check. The -1 result appears only
        // when there is no survey.
        NavigationContext context = new HierarchyBL(di).findNavigationContext(elementId);
        if (context.isNested()) return context.branchId();

        Survey survey = di.model().survey();
        if (survey == null) return -1;
        SortedHashtable resultTree = survey.getResult().getResultTree();
        return new SurveyTreeBL(di).getNextElement(elementId, true, resultTree);
    }

    /**
     * Returns the overview of a nested navigation,
     * otherwise the next element after the given element.
     */
    public int getElementAfter(int elementId) {
        NavigationContext context = new HierarchyBL(di).findNavigationContext(elementId);
        // Mirrors getNextElementIn, but a nested navigation yields its overview id and the tree
        // lookup is asked with false instead of true.
        if (context.isNested()) return context.overviewId();

        Survey survey = di.model().survey();
        if (survey == null) return -1;
        SortedHashtable resultTree = survey.getResult().getResultTree();
        return new SurveyTreeBL(di).getNextElement(elementId, false, resultTree);
    }

    /**
     * Returns the next element after the composite parent of the given element.
     */
    public int getElementAfterComposite(ISurveyElement element) {
        int parentId = element.getParentId();
        Survey survey = di.model().survey();
        if (survey == null) return -1;
        SortedHashtable resultTree = survey.getResult().getResultTree();
        // The element's parent id is passed together with the element id so the tree lookup can
        // skip past the whole composite.
        return new SurveyTreeBL(di).getNextElementAfterComposite(element.getSurveyElementId(), parentId, resultTree);
    }

    /**
     *
     * Either get previous element in user-sequence or parent chapter.
     *
     **/
    public int getElementBefore(int elementId) {
        Survey survey = di.model().survey();
        // Without a survey, or with an empty result tree, the given id is returned unchanged.
        if (survey == null) return elementId;

        SortedHashtable resultTree = survey.getResult().getResultTree();
        if (resultTree == null || resultTree.isEmpty()) return elementId;

        elementId = di.bl().treeBL().getPreviousElementIdInTree(elementId, resultTree, null);

        /* dynamic iterations ascend to their parent, regular chapters to their parent chapter */
        Chapter chapter = survey.getQuestionnaire().getChapter(elementId);
        // An id that is not a questionnaire chapter ascends to its result-tree parent only if it
        // is a dynamic iteration; otherwise, as for a question, the previous id itself is
        // returned.
        if (chapter == null) {
            return di.bl().dynamicChapterBL().isDynamicChapterIteration(elementId, survey.getResult())
                    ? di.bl().treeBL().getParent(elementId, resultTree, null)
                    : elementId;
        }
        if (chapter.isChapteroverview()) return elementId;
        if (chapter.isDynamicChapter()) return elementId;

        // Overviews and dynamic chapters are returned themselves, while a regular chapter yields
        // its parent. Example: previous id 7 is a regular chapter with parent 3, so 3 is returned.
        elementId = chapter.getParent();
        return elementId;
    }

    public ISurveyElement inspectChapter(String propertyKey, String propertyValue) {
        Survey survey = di.model().survey();
        if (survey == null) return null;

        IBChapter chapter = di.bl().chapterBL().getChapterByProperty(propertyKey, propertyValue);
        if (chapter == null) {
            log.error(String.format("Cannot inspect chapter with ep-config [%s=%s]. Chapter not found!", propertyKey, propertyValue));
            return null;
        }

        int branchId = chapter.getSurveyElementId();
        // A chapter that has no entry in the result sequence cannot be inspected; this logs an
        // error and returns null.
        if (!di.bl().sequenceBL().isElementInResultSequence(branchId)) {
            log.error(String.format("Cannot inspect chapter with ep-config [%s=%s]. Iteration not present in sequence!", propertyKey, propertyValue));
            return null;
        }

        // Runs before retrieval so the element current at this moment is recorded as the origin.
        // Its result is not checked, so retrieval proceeds even when inspection was already
        // running.
        enableInspection(survey, Survey.Inspection.Trigger.on_chapter_link);

        // Get the next element.
        // If chapter isn't a dynamic chapter or a chapter-overview, get the next element inside the chapter.
        // Otherwise take the chapter itself.
        int nextElementId = (chapter.isChapteroverview() || chapter.isDynamicChapter())
                ? branchId
                : getNextElementIn(branchId);

        // Retrieval uses command 33, which is also what mapCommandForInspection maps command 1 to.
        return new RetrieveElementBL(di).retrieveElementOnInspection(nextElementId, 33, survey);
    }

    public ISurveyElement inspectDynamicPreset(String varname, String localParam, String localParamValue) {
        Survey survey = di.model().survey();
        if (survey == null) return null;

        IBChapterPreset preset = di.bl().taskBL().getPresetByParam(varname, localParam, localParamValue, survey);
        if (preset == null) {
            log.error(String.format("Cannot inspect preset-iteration with [%s=%s] of chapter [%s]. Preset not found in task!", localParam, localParamValue, varname));
            return null;
        }

        // The preset found in the task only supplies the index; the iteration itself is looked up
        // by that index among the dynamic chapter's presets.
        DynamicChapterIteration iteration = di.bl().dynamicChapterBL().getPresetByIndex(varname, preset.getIndex());
        if (iteration == null) {
            log.error(String.format("Cannot inspect preset-iteration with [%s=%s] of chapter [%s]. Preset iteration not found!", localParam, localParamValue, varname));
            return null;
        }

        int branchId = iteration.getIterationId();
        if (!di.bl().sequenceBL().isElementInResultSequence(branchId)) {
            log.error(String.format("Cannot inspect preset-iteration [%s] of chapter [%s]. Iteration not present in sequence!", branchId, varname));
            return null;
        }

        enableInspection(survey, Survey.Inspection.Trigger.on_chapter_link);

        int nextElementId = getNextElementIn(branchId);

        IBChapter chapter = di.bl().chapterBL().getChapterByVarname(varname);
        // Setting the dynamic context to this chapter and iteration before retrieving keeps the
        // retrieved element, fetched with command 23, inside that iteration.
        di.bl().dynamicChapterBL().setDynamicContext(survey.state().result(), chapter.getChapterId(), branchId);

        return new RetrieveElementBL(di).retrieveElementOnInspection(nextElementId, 23, survey);
    }

    public ISurveyElement inspectDynamicIteration(String varname, int index) {
        Survey survey = di.model().survey();
        if (survey == null) return null;

        // Same flow as inspectDynamicPreset, except the iteration is found directly by its index
        // instead of through a task preset.
        DynamicChapterIteration iteration = di.bl().dynamicChapterBL().getIterationByIndex(varname, index);
        if (iteration == null) {
            log.error(String.format("Cannot inspect dynamic-iteration with [index: %s] of chapter [%s]. Iteration not found!", index, varname));
            return null;
        }

        int branchId = iteration.getIterationId();
        if (!di.bl().sequenceBL().isElementInResultSequence(branchId)) {
            log.error(String.format("Cannot inspect dynamic-iteration [%s] of chapter [%s]. Iteration not present in sequence!", branchId, varname));
            return null;
        }

        enableInspection(survey, Survey.Inspection.Trigger.on_chapter_link);

        int nextElementId = getNextElementIn(branchId);

        IBChapter chapter = di.bl().chapterBL().getChapterByVarname(varname);
        di.bl().dynamicChapterBL().setDynamicContext(survey.state().result(), chapter.getChapterId(), branchId);

        return new RetrieveElementBL(di).retrieveElementOnInspection(nextElementId, 23, survey);
    }
}
