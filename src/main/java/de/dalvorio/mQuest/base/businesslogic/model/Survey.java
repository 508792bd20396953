/*
 * Bundles one survey run: the fixed task, questionnaire, id and training flag, plus mutable
 * inspection and adaption contexts and a navigation trail element id. Result, path cache, current
 * element and sub-context are not stored but read on demand through the State object supplied at
 * construction, so they reflect the owner's values at the moment of each call. applyStateFrom
 * carries the mutable parts over when one Survey replaces another.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.HierarchyContext;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

public class Survey {

    private final IBTask task;
    private final long surveyId;
    private final IBQuestionnaire questionnaire;
    private final State state;
    private final boolean training;
    private Inspection inspectionContext = new Inspection();
    private AdaptionContext adaptionContext = new AdaptionContext();
    /**
     * Stays -1 until setNavigationTrailElementId is called.
     */
    private int navigationTrailElementId = -1;
    // message regarding critical criteria issued in the current result
    public IMessage criticalMessage = null;

    /**
     * Shorthand constructor that creates a non-training survey.
     */
    public Survey(long id, IBTask task, IBQuestionnaire questionnaire, State state) {
        this(id, task, questionnaire, false, state);
    }

    public Survey(long surveyId, IBTask task, IBQuestionnaire questionnaire, boolean training, State state) {
        this.surveyId = surveyId;
        this.task = task;
        this.questionnaire = questionnaire;
        this.training = training;
        this.state = state;
    }

    public IBTask getTask() {
        return task;
    }

    public IBQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    public IBResult getResult() {
        return state.result();
    }

    public long getSurveyId() {
        return surveyId;
    }

    public boolean isTraining() {
        return training;
    }

    public State state()
    {
        return state;
    }

    /**
     * An active adaption suppresses inspection: true only when the inspection has an origin and a
     * valid hierarchy context and the adaption context does not.
     */
    public boolean runsInspection(){
        return inspectionContext.isActive() && !adaptionContext.isActive();
    }

    public Inspection getInspectionContext() {
        return inspectionContext;
    }

    public AdaptionContext getAdaptionContext() {
        return adaptionContext;
    }

    public int getNavigationTrailElementId() {
        return navigationTrailElementId;
    }

    public void setNavigationTrailElementId(int navigationTrailElementId) {
        this.navigationTrailElementId = navigationTrailElementId;
    }

    /**
     * Copies origin, hierarchy context and trigger of the inspection, origin, hierarchy context
     * and out-of-context flag of the adaption, and the trail id; the hierarchy contexts are shared
     * by reference, not cloned. Task, questionnaire, id, training and criticalMessage stay as they
     * are.
     */
    public void applyStateFrom(Survey other) {
        Inspection otherInspectionContext = other.getInspectionContext();
        inspectionContext.originId = otherInspectionContext.originId;
        inspectionContext.hierarchyContext = otherInspectionContext.hierarchyContext;
        inspectionContext.trigger = otherInspectionContext.trigger;

        AdaptionContext otherAdaptionContext = other.getAdaptionContext();
        adaptionContext.originId = otherAdaptionContext.originId;
        adaptionContext.hierarchyContext = otherAdaptionContext.hierarchyContext;
        adaptionContext.hasReferencesOutOfContext = otherAdaptionContext.hasReferencesOutOfContext;

        this.navigationTrailElementId = other.getNavigationTrailElementId();
    }

    public static class Inspection {
        public int originId = -1;
        /**
         * A new Inspection starts with a Root hierarchy context and a null trigger, whereas reset
         * sets None and Trigger.none; either way it is inactive until originId is set.
         */
        public HierarchyContext hierarchyContext = HierarchyContext.Root.build();
        public Trigger trigger;

        public boolean isActive(){
            return originId != -1 && hierarchyContext.isValid();
        }

        public void reset(){
            originId = -1;
            hierarchyContext = HierarchyContext.None.build();
            trigger = Trigger.none;
        }

        public enum Trigger {
            none,
            on_back,
            on_enter_complete_chapter,
            on_chapter_link,
            on_fast_navigation
        }
    }

    public static class AdaptionContext {
        public int originId = -1;
        public boolean hasReferencesOutOfContext = false;
        public HierarchyContext hierarchyContext = HierarchyContext.None.build();

        public void reset(){
            originId = -1;
            hierarchyContext = HierarchyContext.None.build();
            hasReferencesOutOfContext = false;
        }

        public boolean isActive() {
            return originId != -1 && hierarchyContext.isValid();
        }
    }

    /**
     * Callback through which a Survey reads values owned by its creator, such as QuestioningState,
     * at the moment of each call.
     */
    public interface State {
        IBResult result();
        Hashtable pathCache();
        ISurveyElement currentSurveyElement();
        long subContextId();
    }

}
