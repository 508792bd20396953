package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.HierarchyContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Common business logic for dealing with commands and related behaviour.
 */
public class CommandBL {

    private final DependencyInjection di;

    public CommandBL(DependencyInjection di) {
        this.di = di;
    }

    private String i18n(String key) {
        return di.dao().propertyDao().getI18NText(key);
    }

    /**
     * A new table is built on each call, so callers may change it freely. It maps Integer command
     * ids to localized labels.
     */
    public Hashtable getApplicationCommands() {

        IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();

        Hashtable result = new Hashtable();
        result.put(new Integer(1), propertyDao.getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));
        result.put(new Integer(2), propertyDao.getI18NText("APPLICATION_COMMAND_PREVIOUS_LABEL"));
        result.put(new Integer(14), propertyDao.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));
        result.put(new Integer(3), propertyDao.getI18NText("APPLICATION_COMMAND_RESTART_QNING_LABEL"));
        result.put(new Integer(4), propertyDao.getI18NText("APPLICATION_COMMAND_PAUSE_LABEL"));
        result.put(new Integer(5), propertyDao.getI18NText("APPLICATION_COMMAND_HELP_LABEL"));
        result.put(new Integer(6), propertyDao.getI18NText("APPLICATION_COMMAND_HINT_LABEL"));
        result.put(new Integer(7), propertyDao.getI18NText("APPLICATION_COMMAND_BEGIN_LABEL"));
        result.put(new Integer(8), propertyDao.getI18NText("APPLICATION_COMMAND_END_LABEL"));
        result.put(new Integer(9), propertyDao.getI18NText("APPLICATION_COMMAND_GOTO_LABEL"));
        result.put(new Integer(10), propertyDao.getI18NText("APPLICATION_COMMAND_PUTBACK_LABEL"));
        result.put(new Integer(11), propertyDao.getI18NText("APPLICATION_COMMAND_AGAIN_LABEL"));
        result.put(new Integer(12), propertyDao.getI18NText("APPLICATION_COMMAND_ADDCOMMENT_LABEL"));
        result.put(new Integer(13), propertyDao.getI18NText("QUESTIONING_PRJDATA_TITLE"));
        result.put(new Integer(15), propertyDao.getI18NText("QUESTIONING_INTERNAL_SWITCH_LANG_COMMAND"));
        return result;
    }

    public Hashtable getQuestionCommands(Hashtable customCommands, IBQuestion question, int operation) {
        Survey survey = di.model().survey();
        if (survey == null) {
            return new Hashtable();
        }
        IBTask task = survey.getTask();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        
        Hashtable disabledCommands = question.getDisabledCommands();

        Hashtable commands = DataStructUtil.mergeHashtables(
                DataStructUtil.mergeHashtables(getApplicationCommands(), customCommands), disabledCommands);

        // If back is disabled, take it out from avail commands
        int elementId = question.getQuestionId();
        final boolean canBack = canBack(question, survey);

        //
        // handle command CANCEL ENTERING 
        //
        if (canBackAndCancel(question, survey, canBack, operation)) {
            // Keys are Integer objects, and int literals autobox to equal Integers, so put(43,
            // ...) and remove(new Integer(2)) address the same entries as the boxed style.
            // Whenever canBack is false, one of these two branches removes PREVIOUS (2).
            // canBackAndCancel can only be true when canBack is false. The fixed non-empty label
            // keeps 43 out of the empty-label sweep below.
            commands.put(43, "instant-cancel");
            commands.remove(new Integer(2));
        } else if (!canBack) {
            commands.remove(new Integer(2));
        }

        // remove language command when not multilingual
        String[] languages = questionnaire.getLanguages();

        // A null language list or a single language both count as not multilingual.
        if ((languages == null) || (languages.length < 2)) {
            // only offer in case of multilingual
            commands.remove(new Integer(15));
        }
        // restart command only for questionnaires of type 2
        if (questionnaire.getType() != 2) {
            commands.remove(new Integer(3));
        }

        // remove AddComment command for questions of type 5
        if (question.getType() == 5) {
            commands.remove(new Integer(12));
        }

        // Remove if help content is empty
        String helpText = question.getHelp();
        // Help stays available if any help content exists: text, an image (-1 means no image), or
        // a PDF attachment.
        if (StringUtil.isNullOrEmptyString(helpText) &&
                question.getHelpImageId() == -1 &&
                !MediaType.isPdfFile(question.getAttachment())) {
            commands.remove(new Integer(5));
        }
        // Remove if hint is empty
        String hintText = question.getHint();
        if (StringUtil.isNullOrEmptyString(hintText)) {
            commands.remove(new Integer(6));
        }
        
        // cancel chapter command ?
        boolean hasNavigationContext = hasValidNavigationContext(elementId);
        // Cancel-chapter is offered inside a valid navigation context or when the survey context
        // is dynamic.
        if (hasNavigationContext || result.getSurveyContext().isDynamic()) {
            commands.put(30, i18n("QUESTIONING_INTERNAL_COMMAND_CANCEL_CHAPTER"));
        }
        // pause command enabled ?
        if (hasNavigationContext || hasActiveChapterValidation()) {
            commands.put(18, i18n("QUESTIONING_INTERNAL_COMMAND_PAUSE_CHAPTER"));
        }

        // pause command is not enabled for Training
        boolean hasMasterSurveyDataset = di.bl().companionSurveyBL().hasMasterSurveyDataset();
        // These conditions match the training and master-survey checks in canPause; keep both in
        // step.
        if (survey.isTraining() || (task != null && task.isTraining()) ||
        		hasMasterSurveyDataset) {
            commands.remove(new Integer(4));
        }

        // Survey notes command
        if (!StringUtil.isNullOrEmptyString(SurveyModel.surveyNotesVariable(questionnaire))) {
            commands.put(28,
                    SurveyModel.getSurveyNotesLabel(questionnaire));
        }

        // fast travel ("Fortbewegen") command
        if (new NavigationBL(di).canFastTravelOn(question, survey)) {
            commands.put(32, i18n("GENERIC_NAVIGATION"));
        }

        // Inspection-specific commands
        if (survey.runsInspection()) {
            // edit
            commands.put(42, i18n("GENERIC_EDIT"));

            // pauses and cancels are forbidden
            commands.remove(new Integer(30));
            // The pause (18) and cancel-chapter (30) entries put above are taken out again here,
            // so those puts must stay ahead of this block for the removal to win.
            commands.remove(new Integer(18));

            // Add leaving chapter command
            HierarchyContext inspectionHierarchyContext = survey.getInspectionContext().hierarchyContext;

            HierarchyBL hbl = new HierarchyBL(di);
            HierarchyContext currentHierarchyContext = hbl.getElementContext(elementId);
            // A leave command is offered only outside the hierarchy context the inspection started
            // in. The key is 37 for a dynamic context and 36 for a navigation context; any other
            // context type gets none.
            if (!inspectionHierarchyContext.equals(currentHierarchyContext)) {
                if (currentHierarchyContext.type().isDynamic()) {
                    commands.put(37,
                            i18n("SURVEY_COMMAND_LEAVE_CHAPTER"));
                } else if (currentHierarchyContext.type().isNavigation()) {
                    commands.put(36,
                            i18n("SURVEY_COMMAND_LEAVE_CHAPTER"));
                }
            }

        }

        // End inspection command?
        if (canEndInspection(survey)) {
            commands.put(41,
                    i18n("SURVEY_COMMAND_END_INSPECTION"));
        }

        // remove commands with empty labels
        Enumeration keys = commands.keys();
        // Hashtable's key Enumeration is not fail-fast, so removing the current entry inside this
        // loop does not throw. Every value must be a String or the cast fails. Only labels that
        // are exactly empty are dropped; a blank label such as " " stays. Labels that are empty
        // anywhere above, including ones from custom commands, end up removed here.
        while (keys.hasMoreElements()) {
            Integer id = (Integer) keys.nextElement();
            String label = (String) commands.get(id);
            if ("".equals(label)) {
                commands.remove(id);
            }
        }
        
        return commands;
    }

    /**
     * Every check must pass for this to return true: back disabled, no inspection running,
     * adaption inactive, inspection in use, a branch or iteration just entered, and an empty
     * response. The response lookup runs last, only after all cheaper checks have passed.
     */
    private boolean canBackAndCancel(ISurveyElement currentElement, Survey survey, boolean previousButtonIsActive,
            int operation) {
    	
        // No current element? Nothing to cancel then.
        if (currentElement == null) {
            return false;
        }
        // nope if back button is enabled
        if (previousButtonIsActive) {
            return false;
        }
        // no cancellation in inspection mode
        if (survey.runsInspection()) {
            return false;
        }
        // no cancellation in adaption mode        
        if (survey.getAdaptionContext().isActive()) {
            return false;
        }
        // must use inspection 
        if (!SurveyModel.doesInspection(survey, di)) {
            return false;
        }
        // this affects only cases where we move into new nodes during entering
        if (!didEnterBranchOrIteration(currentElement, operation)) {
            return false;
        }
        // current response must be null
        SurveyElementContext surveyElementContext = SurveyElementContext.obtain(survey.getResult());
        boolean responseIsNull = di.bl().responseBL()
                .getTypedResponseNotInSequence(surveyElementContext.getContextId(),
                        surveyElementContext.getSubContextId(),
                        currentElement.getVarname()).value.type == ResponseBL.Response.Type.NULL;
        return responseIsNull;
    }

    /**
     * Operations 19 and 22 always count as entering. Operation 1 counts only if the element lies
     * in a valid dynamic or navigation hierarchy context. Any other operation gives false.
     */
    private boolean didEnterBranchOrIteration(ISurveyElement previousElement, int operation) {
        switch (operation) {
        case 19:
        case 22:
            return true;
        
        case 1:
            HierarchyBL hbl = new HierarchyBL(di);
            HierarchyContext inDynamicChapter = hbl.getElementContext(previousElement.getSurveyElementId());
            if (!inDynamicChapter.isValid()) {
            	return false;
            }
            return inDynamicChapter.type() == HierarchyContext.Type.DYNAMIC ||
					inDynamicChapter.type() == HierarchyContext.Type.NAVIGATION;
        }
        
        
        return false;
    }

	/**
     * Returns if a "previous element" exists in current result tree.
     * 
     * @return true in case there is some element previous to the current one 
     */
    public boolean canBack(ISurveyElement element, Survey survey) {
        if (element == null) {
            return false;
        }
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        final int elementId = element.getSurveyElementId();

        // hidden questions and simple chapters are skipped as if they'd not exist
        TreeBL treeBL = di.bl().treeBL();
        // getPreviousElementIdInTree starts from the element's own entry, so an element not yet in
        // the result tree is added for the walk. It is removed again after the loop so the tree is
        // left as it was found.
        boolean hasSequenceEntry = treeBL.elementExists(elementId, result.getResultTree());
        if (!hasSequenceEntry) {
            // temporarily add a sequence entry for the element
            di.bl().sequenceBL().addToResponseSequence(element);
        }
        int previousId = elementId;
        // The walk skips hidden questions and simple chapters. It stops at the first id that is
        // neither, which may be the -1 or 0 markers checked below.
        do {
            previousId = treeBL.getPreviousElementIdInTree(previousId,
                    result.getResultTree(), null);
        } while
                (SurveyModel.isHiddenQuestion(di, questionnaire, previousId) ||
                        isSimpleChapter(previousId, questionnaire));

        if (!hasSequenceEntry) {
            // don't forget to undo
            di.bl().sequenceBL().removeFromResponseResultTree(questionnaire, result, element, false);
        }

        // no previous element
        if (previousId == -1) {
            return false;
        }
        // back means home/chapteroverview
        if (previousId == 0) {
            return false;
        }
        Chapter previous = questionnaire.getChapter(previousId);
        if (previous == null) {
            // previous is no chapter: back is allowed unless it is a dynamic chapter iteration
            return !di.bl().dynamicChapterBL().isDynamicChapterIteration(previousId, result);
        }
        // Back to a chapter overview is allowed only once the element is no longer nested under
        // that chapter in the questioning tree.
        if (previous.isChapteroverview()) {
            // back means not inside that chapter anymore
            return !treeBL.isNodeParent(elementId, previous.getChapterId(),
                    result.getQuestioningTree());
        }
        if (previous.isDynamicChapter()) {
        }
        // a valid previous element
        return true;
    }

    /**
     * Simple chapters no matter if root or nested.
     *
     * @param chapterId     the element id to check
     * @param questionnaire the questionnaire containing the element
     * @return true in case of simple chapter (no chapteroverview nor dynamic chapter)
     */
    private boolean isSimpleChapter(int chapterId, IBQuestionnaire questionnaire) {
        Chapter chapter = questionnaire.getChapter(chapterId);
        if (chapter == null) {
            // not a simple chapter if it's no chapter at all
            return false;
        }
        return !chapter.isChapteroverview() && !chapter.isDynamicChapter();
    }

    /**
     * @return true if pause command is enabled
     */
    public boolean canPause() {
        Survey survey = di.model().survey();
        if (survey == null) {
            // no survey alive
            return false;
        }
        // trainings are not pausable
        if (survey.isTraining()) {
            return false;
        }
        IBTask currentTask = survey.getTask();
        if (currentTask != null && currentTask.isTraining()) {
            // nope, pause is disallowed during training
            return false;
        }
        // pause command is disallowed when a master-survey exists
        return !di.bl().companionSurveyBL().hasMasterSurveyDataset();
    }

    /**
     * Maps the legacy navigation command 19 to the NEXT or PREVIOUS command according to the
     * chapter choice type of the first selected choice.<br>
     * Requires the response param to query from for that mapping.
     * 
     * @param checkedOperation the possibly non transformed navigation operation
     * @return the mapped action
     */
    public int mapLegacyNavigationCommand(int checkedOperation, ISurveyElementResponse response) {
        // Only the first selected choice decides: chapter choice type 2 maps to 2 and type 1 maps
        // to 1. Any other type, or no selected choice, keeps 19. For example, [unselected type 2,
        // selected type 1] gives 1. Each selected choice must be an IChapterChoice or the cast
        // fails.
        if (checkedOperation == 19) {
            IChoice[] selectedChoices = response.getSelectedChoices();
            for (int i = 0; i < selectedChoices.length; i++) {
                IChoice choice = selectedChoices[i];
                if (!choice.isSelected()) {
                    continue;
                }
                int choiceType = ((IChapterChoice)choice).getChapterChoiceType();
                if (choiceType == 2) {
                    return 2;
                }
                if (choiceType == 1) {
                    return 1;
                }
                return 19;
            }
            return 19;
        }
        return checkedOperation;
    }

    
    public Hashtable<Integer, String> getChapterCommands(IBChapter chapter, Survey survey) {
        Hashtable<Integer, String> result = new Hashtable<Integer, String>();

        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        int chapterId = chapter.getChapterId();

        NavigationContext nctx = new HierarchyBL(di).findNavigationContext(chapterId);

        // create commands for button
        if (nctx.isNestedOn(chapter)) {
            // we provide a "leave" button for nested chapters.
            IBChapter parentChapter = questionnaire.getChapter(chapter.getParent());
            // A nested chapter gets only the leave button (31), labelled with the parent chapter's
            // name. The label is empty when the parent is not found, and this method does not
            // filter out empty labels.
            String leaveLabel = parentChapter != null ? parentChapter.getName() : "";
            result.put(31, leaveLabel);
        } else {
            // non nested chapter => provide next, previous & pause buttons

            // NEXT: always enabled, no conditions here
            result.put(1, i18n("APPLICATION_COMMAND_NEXT_LABEL"));
            // PREVIOUS           
            if (backEnabled(chapter) && canBack(chapter, survey)) {
                result.put(new Integer(2), i18n("APPLICATION_COMMAND_PREVIOUS_LABEL"));
            }

            if (nctx.isValid()) {
                result.put(18,
                        i18n("QUESTIONING_INTERNAL_COMMAND_PAUSE_CHAPTER"));
            }
        }


        // provide language command only when having more then one language
        String[] languages = questionnaire.getLanguages();
        if ((languages != null) && (languages.length > 1)) {
            result.put(15, i18n("QUESTIONING_INTERNAL_SWITCH_LANG_COMMAND"));
        }

        // always support cancel mQuest entering
        result.put(14, i18n("APPLICATION_COMMAND_CANCEL_LABEL"));
        // provide pause command as already available?
        if (questionnaireHasCommand(questionnaire, 4) && canPause()) {
            result.put(4, i18n("APPLICATION_COMMAND_PAUSE_LABEL"));
        }
        // mark criteria
        if (SurveyModel.Audit.canMarkCriteria(chapter, di) && evaluateCommandCondition(101, chapter)) {
            result.put(101, getMarkCriteriaCommandLabel(questionnaire));
        }

        // fast travel ("Fortbewegen") command
        if (new NavigationBL(di).canFastTravelOn(chapter, survey)) {
            result.put(32, i18n("GENERIC_NAVIGATION"));
        }

        if (canEndInspection(survey)) {
            result.put(41,
                    i18n("SURVEY_COMMAND_END_INSPECTION"));
        }

        // The project-data command appears only when the questionnaire defines command 13 with a
        // non-empty name.
        if (questionnaireHasCommand(questionnaire, 13)) {
            result.put(13, i18n("QUESTIONING_PRJDATA_TITLE"));
        }

        return result;
    }

    private boolean backEnabled(IBChapter chapter) {
        // The back button is enabled by default when the chapter does not set this property.
        return SurveyModel.getBoolProperty(chapter, "questioning_chapter_navigation_back", true);
    }

    /**
     * Provides the commands of a dynamic chapter.
     *
     * @param chapter the chapter
     * @return the chapter commands
     */
    public Hashtable<Integer, String> getDynamicChapterCommands(IBChapter chapter) {
        Hashtable<Integer, String> commands = new Hashtable<Integer, String>();
        // A null chapter or no running survey yields an empty table rather than null.
        if (chapter == null) {
            return commands;
        }
        IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();

        Survey survey = di.model().survey();
        if (survey == null) {
            return commands;
        }
        int elementId = chapter.getChapterId();

        // enable next
        commands.put(1, propertyDao.getI18NText("APPLICATION_COMMAND_NEXT_LABEL"));

        // always support cancel mQuest entering
        commands.put(14, propertyDao.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"));

        // PREVIOUS
        if (canBack(chapter, survey)) {
            commands.put(new Integer(2), propertyDao.getI18NText("APPLICATION_COMMAND_PREVIOUS_LABEL"));
        }

        if (hasValidNavigationContext(elementId)) {
            commands.put(18, i18n("QUESTIONING_INTERNAL_COMMAND_PAUSE_CHAPTER"));
        }

        // provide language command only when having more then one language
        String[] languages = survey.getQuestionnaire().getLanguages();
        if ((languages != null) && (languages.length > 1)) {
            commands.put(15, propertyDao.getI18NText("QUESTIONING_INTERNAL_SWITCH_LANG_COMMAND"));
        }

        // fast travel ("Fortbewegen") command
        if (new NavigationBL(di).canFastTravelOn(chapter, survey)) {
            commands.put(32, i18n("GENERIC_NAVIGATION"));
        }

        // Inspection-specific commands
        if (survey.runsInspection()) {
            // edit
            commands.put(42, i18n("GENERIC_EDIT"));

            // pauses and cancels are forbidden
            commands.remove(new Integer(30));
            commands.remove(new Integer(18));

            // Add leaving chapter command
            HierarchyContext inspectionHierarchyContext = survey.getInspectionContext().hierarchyContext;

            HierarchyBL hbl = new HierarchyBL(di);
            HierarchyContext currentHierarchyContext = hbl.getElementContext(elementId);
            if (!inspectionHierarchyContext.equals(currentHierarchyContext)) {
                // Unlike questions, a dynamic chapter offers only the navigation leave command
                // (36), never 37.
                if (currentHierarchyContext.type().isNavigation()) {
                    commands.put(36, i18n("SURVEY_COMMAND_LEAVE_CHAPTER"));
                }
            }

        }

        // End inspection command?
        if (canEndInspection(survey)) {
            commands.put(41,
                    i18n("SURVEY_COMMAND_END_INSPECTION"));
        }

        if (questionnaireHasCommand(survey.getQuestionnaire(), 13)) {
            commands.put(13, i18n("QUESTIONING_PRJDATA_TITLE"));
        }

        return commands;
    }


    /**
     * Determines if a questionnaire exposes an active command with given command id.
     * 
     * @param questionnaire the questionnaire in question
     * @param commandId     the id of a command
     * @return true in case the questionnaire has a non-empty command on the id provided
     */
    private boolean questionnaireHasCommand(IBQuestionnaire questionnaire, int commandId) {
        if (questionnaire == null) {
            return false;
        }
        Hashtable commands = questionnaire.getCommands();
        if (commands == null) {
            return false;
        }
        // The int argument is boxed to an Integer, so it matches Integer keys by value. A mapped
        // null or empty name counts as no command.
        if (commands.containsKey(commandId) == false) {
            return false;
        }
        String commandName = (String)commands.get(commandId);
        return commandName != null && commandName.length() != 0;
    }

    /**
     * Determines whether given element has a valid navigation context.
     * 
     * @param elementId the element to look up the navigation context for
     * @return true in case a valid navigation context was found
     */
    private boolean hasValidNavigationContext(int elementId) {
        NavigationContext nctx = getNavigationContext(elementId);
        return nctx.isValid();

    }

    private NavigationContext getNavigationContext(int elementId) {
        HierarchyBL hbl = new HierarchyBL(di);
        return hbl.findNavigationContext(elementId);
    }

    /**
     * Determines if some chapter validation is active
     * 
     * @return true if we have an active chapter validation, false else
     */
    private boolean hasActiveChapterValidation() {
        Survey survey = di.model().survey();
        if (survey == null) {
            return false;
        }
        // A missing chapter validation counts as inactive.
        return survey.getResult().getChapterValidation() != null && 
          survey.getResult().getChapterValidation().hasActiveValidations();
    }

    public boolean canEndInspection(Survey survey) {
        if (!survey.runsInspection()) {
            return false;
        }
        // Ending is not offered for an inspection triggered by fast navigation.
        return survey.getInspectionContext().trigger != Survey.Inspection.Trigger.on_fast_navigation;
    }

    private String getMarkCriteriaCommandLabel(IBQuestionnaire questionnaire) {
        return SurveyModel.getQuestionnaireTextProperty(questionnaire,
                "audit_mark_criteria_fulfilled_option",
                i18n("AUDIT_CHAPTER_OPTION_FULFILL_CRITERIA"));
    }

    public Boolean evaluateCommandCondition(int commandId, ISurveyElement context) {
        String propertyName = "audit_command_condition_" + CommandType.matchType(commandId);
        ElementPropertyBL bl = new ElementPropertyBL(di);
        Boolean v = bl.evalQepInHierarchy(context, propertyName, null);
        // An unset condition (null) counts as true, so the result is never null.
        return v == null || v == true;
    }

}
