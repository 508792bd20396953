/*
 * Dispatches a numeric UI command for the current survey element to the handler that works out the
 * next element to show. The result is packaged in a CommandResult with an optional survey status,
 * an overview-validation flag and a validation message. getCommandResult first checks the start
 * command and a fixed set of survey- and chapter-level commands. Anything else goes, by the
 * element's QuestionType category, to the composite logic, handleCommandOnChapter or
 * handleCommandOnQuestion. These handlers read the active Survey from the injection model and
 * update its IBResult (answers, result sequence tree, dynamic context, chapter validation) before
 * picking the next id. A next id of -1 is used when no survey is active, and validation exceptions
 * are turned into a message instead of propagating.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.DynamicContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.CondtionsValidTO;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Hashtable;

/**
 * Handles all events that affect the survey. CommandID may trigger different possible
 * events, which is encapsulated here.
 */
public class CommandHandlerBL {
    /**
     * Logger shared by all instances, used to report chapter commands, selections and navigation
     * contexts that cannot be handled.
     */
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CommandHandlerBL.class);

    /**
     * Only state of the handler: it gives access to the DAO, the model holding the active survey
     * and every business-logic service the handlers call.
     */
    private final DependencyInjection di;

    public CommandHandlerBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Resolves a localisation key to display text through the property DAO; used for the title of
     * the message raised when a post-condition carries validation text.
     */
    private String i18n(String key) {
        return di.dao().propertyDao().getI18NText(key);
    }

    /**
     * The start command returns at once. The other listed commands are handled the same way
     * whatever the element type. Everything else is routed by the element's category, and
     * responseFromUI is cast without checks to the response type that category expects, so callers
     * must pass a matching response.
     */
    public CommandResult getCommandResult(int command, ISurveyElementResponse responseFromUI, ISurveyElement currentElement,
            Survey survey) {
        // A second handler built on the same injection container; since di is the only field, its
        // methods see the same survey and services as this instance.
        CommandHandlerBL bllCommand = new CommandHandlerBL(di);
        CommandResult result = new CommandResult();
        if (SurveyStartBL.isStartCommand(command)) {
            // Searches forward from element id 0 using the state's result and path cache.
            result.nextElementId = di.bl().sequenceBL().getFollowingShowableElement(0, survey.getQuestionnaire(),
                    survey.state().result(), survey.state().pathCache());
            return result;
        } else if (command == 17) {
            result.nextElementId = handleResumeDataSet(survey);
        } else if (command == 14) {
            result.nextElementId = di.bl().surveyEndBL().handleExitSurveyCmd(survey, currentElement);
            // Commands 14 and 3 use the same exit handler and differ only in the survey status
            // they report (2 versus 5).
            result.surveyStatus = 2;
        } else if (command == 4) {
            result.nextElementId = di.bl().surveyEndBL().handlePauseSurveyCommand(survey, currentElement);
            result.surveyStatus = 3;
        } else if (command == 3) {
            result.nextElementId = di.bl().surveyEndBL().handleExitSurveyCmd(survey, currentElement);
            result.surveyStatus = 5;
        } else if (command == 30 || command == 43) {
            // Commands 30 and 43 are treated identically.
            result.nextElementId = di.bl().chapterBL().handleCancelChapter(currentElement, survey);
        } else if (command == 18) {
            result.nextElementId = di.bl().chapterBL().handlePauseChapterOn(currentElement);
        } else if (command == 36) {
            result.nextElementId = bllCommand.handleLeaveChapterOn(currentElement);
        } else if (command == 37) {
            result.nextElementId = bllCommand.handleLeaveIterationOn(currentElement);
        } else {
            // Any category other than composite or chapter is handled as a question.
            QuestionType.Category category = QuestionType.getCategory(currentElement);
            switch (category) {
            case COMPOSITE:
                result = di.bl().compositeBL().handleCommandOnComposite(command, currentElement,
                        (ICompositeResponse) responseFromUI);
                break;
            case CHAPTER:
                result = bllCommand.handleCommandOnChapter(command, currentElement, (IBChapterResponse) responseFromUI);
                break;
            // Questions
            default:
                result = bllCommand.handleCommandOnQuestion(command, currentElement, (IBResponse) responseFromUI);
                break;
            }
        }
        return result;
    }

    /**
     * Returns -1 without touching any state when no survey is active. The current element is cast
     * to IBQuestion unconditionally, so this must only be called for questions. Each command
     * decides whether the response is validated, stored or ignored before the next element is
     * chosen.
     */
    public CommandResult handleCommandOnQuestion(int command, ISurveyElement currentElement,
            IBResponse responseFromUI) {
        CommandResult cmdResult = new CommandResult();
        Survey survey = di.model().survey();
        if (survey == null) {
            cmdResult.nextElementId = -1;
            return cmdResult;
        }
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        // Raw cache of computed paths, passed unchanged to the sequence and condition services.
        Hashtable pathCache = survey.state().pathCache();
        IBQuestion currentQuestion = (IBQuestion) currentElement;
        IBResponse responseFromUIBack = responseFromUI;

        // General procedure:
        // 1. validate the response from the UI
        // 2. set the new response values (UIN) to the IBResult bean
        // 3. find the next element
        switch (command) {
        // Moves forward without validating or storing the response from the UI.
        case 10:
            cmdResult.nextElementId = di.bl().sequenceBL().getFollowingShowableElement(currentQuestion.getSurveyElementId(),
                    questionnaire, result, pathCache);
            break;
        // Stores the response without validation, then asks the quick test for its next pre-goto
        // question and registers that same id as the quick test's first question before returning
        // it.
        case 20:
            di.bl().responseValueBL().modifyUIN(questionnaire.getQuestionnaireId(), currentQuestion, result,
                    responseFromUIBack);
            int nextId = di.bl().quickTestBL().getNextPreGotoQuestionId();
            di.bl().quickTestBL().setFirstQnOfQuickTest(nextId);
            cmdResult.nextElementId = nextId;
            break;
        case 1:
            // Preset to the current element, so an exception thrown by validation or storing
            // leaves the respondent on this question.
            cmdResult.nextElementId = currentElement.getSurveyElementId();
            // Questions of type 5 and hidden-UI questions skip validation and storing, but the
            // global-variable update below still runs for them.
            try {
                // Basic validation of the response from UI
                if (currentQuestion.getType() != 5
                        && !ElementPropertiesReader.isHiddenUiQuestion(currentQuestion, di)) {
                    // validate input in UI
                    di.bl().validationBL().validate(questionnaire, result, currentQuestion, responseFromUIBack);
                    // In case of showable question, set its answer to IBResult (this is where Elements get their results)
                    di.bl().responseValueBL().modifyUIN(questionnaire.getQuestionnaireId(), currentQuestion, result,
                            responseFromUIBack);
                }
                // if configured, set variable value to global-var
                di.bl().globalVarBL().setResponseToGlobalVar(questionnaire, result, currentQuestion);

                // While a quick test is active and its goto target is not reached yet,
                // post-conditions are not checked and the quick test supplies the next element.
                if (di.bl().quickTestBL().isQuickTestActive() && !di.bl().quickTestBL().isGotoTargetReached()) {
                    // goto target not reached yet: continue with the next element before the goto target
                    cmdResult.nextElementId = di.bl().quickTestBL().getNextPreGotoQuestionId();
                } else {
                    // Validate all post-conditions. They can redirect the questioning to a different target.
                    CondtionsValidTO conditionValid = di.bl().conditionBL().checkPostConditions(currentQuestion,
                            questionnaire, result, pathCache);
                    // A non-null result means a post-condition applied, and its goto target
                    // becomes the next element. If it also carries validation text, the exception
                    // is thrown after that assignment, so the message is returned together with
                    // the goto target rather than the current element.
                    if (conditionValid != null) {
                        cmdResult.nextElementId = conditionValid.gotoQuest;
                        if (!StringUtil.isNullOrEmptyString(conditionValid.validationtext)) {
                            throw new MQuestI18nMessageException(i18n("CONDTION_VALIDATION_TITLE"),
                                    conditionValid.validationtext, 2);
                        }
                    } else {
                        // No post-condition applied: continue with the next showable element in
                        // sequence.
                        cmdResult.nextElementId = di.bl().sequenceBL().getFollowingShowableElement(currentQuestion.getSurveyElementId(),
                                questionnaire, result, pathCache);
                    }
                    // Once the quick test's goto target is reached, the quick test may replace
                    // whichever target was computed above.
                    if (di.bl().quickTestBL().isQuickTestActive() && di.bl().quickTestBL().isGotoTargetReached()) {
                        cmdResult.nextElementId = di.bl().quickTestBL().postGotoTargetAction(cmdResult.nextElementId, survey);
                    }
                }
            } catch (MQuestI18nMessageException e) {
                // Any MQuestI18nMessageException from this block is returned to the UI as a
                // structured message; the caller never sees the exception.
                cmdResult.validationMessage = MessageBuilder.buildMessageFromException(e);
            }
            break;
        case 2:
            // The previous element is determined first and only then is the current element
            // removed from the result sequence tree, so the lookup runs against the tree that
            // still contains the current element.
            int idOfNext = currentQuestion.getSurveyElementId();
            int idOfTargetOfBackward = di.bl().sequenceBL().getPreviousShowableElementId(idOfNext, result, questionnaire,
                    pathCache);
            di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, idOfNext, false);
            // -1 means no previous showable element was found; the respondent then stays on the
            // current question.
            if (idOfTargetOfBackward == -1) {
                idOfTargetOfBackward = currentQuestion.getSurveyElementId();
            }
            // During a quick test, the quick-test logic receives both the current id and the
            // computed target and decides the final one.
            cmdResult.nextElementId = (di.bl().quickTestBL().isQuickTestActive())
                    ? di.bl().quickTestBL().handlePrevious(currentQuestion.getSurveyElementId(), idOfTargetOfBackward)
                    : idOfTargetOfBackward;
            break;
        // Commands -1, 26 and 27 all drop the current question from the sequence tree, set result
        // status 4, report survey status 3 and return -1, so no further element is shown.
        case -1:
        case 26:
        case 27:
            di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, currentQuestion.getSurveyElementId(),
                    false);
            result.setStatus(4);
            cmdResult.surveyStatus = 3;
            cmdResult.nextElementId = -1;
            break;
        case 33:
            cmdResult.nextElementId = currentElement.getSurveyElementId();
            // Inspection navigation: the inspection logic chooses the element after the current
            // one, and the response from the UI is ignored.
            int invalidElement = di.bl().inspectionBL().getElementAfter(cmdResult.nextElementId);
            cmdResult.nextElementId = invalidElement;
            break;
        case 34:
            cmdResult.nextElementId = currentElement.getSurveyElementId();
            // Mirror of command 33: the inspection logic chooses the element before the current
            // one.
            invalidElement = di.bl().inspectionBL().getElementBefore(cmdResult.nextElementId);
            cmdResult.nextElementId = invalidElement;
            break;
        default:
            // stay at the current element
            cmdResult.nextElementId = currentQuestion.getSurveyElementId();
            break;
        }
        return cmdResult;
    }

    /**
     * Handles a navigation command on a chapter element (chapter overview, dynamic chapter overview or validation).
     */
    public CommandResult handleCommandOnChapter(int command, ISurveyElement currentElement, IBChapterResponse responseFromUI) {
        CommandResult cmdResult = new CommandResult();
        Survey survey = di.model().survey();
        if (survey == null) {
            cmdResult.nextElementId = -1;
            return cmdResult;
        }
        // The raw command is first translated from legacy navigation commands, then possibly
        // replaced by the inspection logic. Only the final value drives the switch below.
        int translatedFromLegacyCmd = di.bl().commandBL().mapLegacyNavigationCommand(command, responseFromUI);
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        int commandCasted = di.bl().inspectionBL().handleInspectionOnChapter(translatedFromLegacyCmd, responseFromUI);

        switch (commandCasted) {
        case 1:
            // On a chapter overview the target is computed before handleSelectNavigationBranch
            // runs, which for element types 102 and 103 removes the chapter validation from the
            // result. Its next id is then overwritten, so from that call only the
            // overview-validation flag is kept, plus survey status 4 for type 103.
            if (QuestionType.isSurveyElementOfTypeChapterOverview(currentElement.getType())) {
                int validatedChapterId = di.bl().chapterBL().getNextSurveyElementIdForChapterOverview(currentElement, survey);
                cmdResult = handleSelectNavigationBranch(commandCasted, currentElement, responseFromUI, survey);
                if (currentElement.getType() == 103) {
                    cmdResult.surveyStatus = 4;
                }
                cmdResult.nextElementId = validatedChapterId;
            } else if (QuestionType.isSurveyElementOfTypeDynamicChapterOverview(currentElement.getType())) {
                // On a dynamic chapter overview, a failed minimum-iterations check keeps the
                // respondent on the overview and shows the message.
                try {
                    cmdResult.nextElementId = handleNextAtDynamicChapterOverview(survey, currentElement);
                } catch (MQuestI18nMessageException e) {
                    cmdResult.nextElementId = currentElement.getSurveyElementId();
                    cmdResult.validationMessage = MessageBuilder.buildMessageFromException(e);
                }
            } else {
                // Other chapter types stay on the current element.
                cmdResult.nextElementId = currentElement.getSurveyElementId();
            }
            break;
        case 26:
        case 27:
            // Same as the question variant, except that the removal from the sequence tree passes
            // true instead of false.
            di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, currentElement.getSurveyElementId(),
                    true);
            result.setStatus(4);
            cmdResult.surveyStatus = 3;
            cmdResult.nextElementId = -1;
            break;
        case 2:
            if (QuestionType.isSurveyElementOfTypeChapterOverview(currentElement.getType())) {
                // The previous element is computed first, then the branch handler runs for its
                // side effects, such as removing the overview from the sequence tree; the
                // CommandResult it returns is not used.
                cmdResult.nextElementId = di.bl().chapterBL().getSurveyElementIdBeforeChapterOverview(
                        currentElement.getSurveyElementId(), result, questionnaire, survey.state().pathCache());
                handleSelectNavigationBranch(commandCasted, currentElement, responseFromUI, survey);
            } else if (QuestionType.isSurveyElementOfTypeDynamicChapterOverview(currentElement.getType())) {
                cmdResult.nextElementId = handlePreviousAtDynamicChapterOverview(survey, currentElement);
            } else {
                cmdResult.nextElementId = currentElement.getSurveyElementId();
            }
            break;
        case 35: {
            // The current element is cast to Chapter. For a chapter overview, the selected
            // choice's chapter id goes to the inspection logic. For a dynamic chapter, the
            // selected iteration becomes the dynamic context first. If neither applies or no
            // iteration is selected (-1), nextElementId keeps its default -1.
            Chapter chapter = (Chapter) survey.getQuestionnaire().getChapter(currentElement.getSurveyElementId());
            if (chapter.isChapteroverview()) {
                BChapterChoice selectedChapter = di.bl().chapterBL().getSelectedChapterChoice(responseFromUI);
                int selectedChapterId = selectedChapter.getChapterId();
                cmdResult.nextElementId = di.bl().inspectionBL().getNextElementIn(selectedChapterId);
            } else if (chapter.isDynamicChapter()) {
                int id = di.bl().dynamicChapterBL().getSelectedDynamicChapterIterationId(responseFromUI);
                if (id != -1) {
                    di.bl().dynamicChapterBL().setDynamicContext(result, chapter.getChapterId(), id);
                    cmdResult.nextElementId = di.bl().inspectionBL().getNextElementIn(id);
                }
            }
        }
            break;
        case 33: {
            // Inspection navigation to the element after the chapter, as for questions.
            int invalidElement = di.bl().inspectionBL().getElementAfter(currentElement.getSurveyElementId());
            cmdResult.nextElementId = invalidElement;
        }
            break;
        case 34: {
            // Inspection navigation to the element before the chapter.
            int invalidElementPrevious = di.bl().inspectionBL().getElementBefore(currentElement.getSurveyElementId());
            cmdResult.nextElementId = invalidElementPrevious;
        }
            break;
        case 22:
            try {
                // Adding a dynamic-chapter iteration may fail with a message; the respondent then
                // stays on the current element.
                cmdResult.nextElementId = new RetrieveElementBL(di).handleAddDynamicChapterIterationOn(currentElement);
            } catch (MQuestI18nMessageException e) {
                cmdResult.nextElementId = currentElement.getSurveyElementId();
                cmdResult.validationMessage = MessageBuilder.buildMessageFromException(e);
            }
            break;
        case 23: {
            // -1 means no valid iteration was selected: the error is logged and the current
            // element stays shown.
            int selectedId = di.bl().dynamicChapterBL().getSelectedDynamicChapterIterationId(responseFromUI);
            if (selectedId == -1) {
                log.error("Selected invalid dynamic-chapter-iteration!");
                cmdResult.nextElementId = currentElement.getSurveyElementId();
                break;
            }
            DynamicChapterIteration iteration = di.bl().dynamicChapterBL().getDynamicChapterIteration(selectedId, result);
            // The dynamic context is set to the iteration's parent chapter and its own iteration
            // id before the entry element of the iteration is looked up.
            di.bl().dynamicChapterBL().setDynamicContext(result, iteration.getParentChapterId(), iteration.getIterationId());
            cmdResult.nextElementId = getNextSurveyElementForDynamicChapterIteration(survey, currentElement.getSurveyElementId(),
                    selectedId, iteration);
            // The inspection logic is told about the branch selection together with the target
            // computed for it.
            di.bl().inspectionBL().enterAdaptionOnBranchSelection(responseFromUI, cmdResult.nextElementId);
        }
            break;
        case 24: {
            // Differs from command 23 in three ways. It clears the overview-validation flag first,
            // even when no iteration is selected. It stores the selected id rather than the
            // iteration's own id in the context. It does not notify the inspection logic.
            cmdResult.validateOverviewChapterLeft = false;
            int selectedId = di.bl().dynamicChapterBL().getSelectedDynamicChapterIterationId(responseFromUI);
            if (selectedId == -1) {
                log.error("Selected invalid dynamic-chapter-iteration!");
                cmdResult.nextElementId = currentElement.getSurveyElementId();
                break;
            }
            DynamicChapterIteration iteration = di.bl().dynamicChapterBL().getDynamicChapterIteration(selectedId, result);
            di.bl().dynamicChapterBL().setDynamicContext(result, iteration.getParentChapterId(), selectedId);
            cmdResult.nextElementId = getNextSurveyElementForDynamicChapterIteration(survey, currentElement.getSurveyElementId(),
                    selectedId, iteration);
        }
            break;
        case 17:
            // Only in environment 12 does this command continue at the paused question; otherwise
            // -1 is returned.
            if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12) {
                cmdResult.nextElementId = result.getPausedQuestionID();
            } else {
                cmdResult.nextElementId = -1;
            }
            break;
        case 19:
            // The inspection logic is informed of the branch target chosen by the overview-choice
            // and quick-test handling.
            cmdResult = handleSelectNavigationBranch(commandCasted, currentElement, responseFromUI, survey);
            di.bl().inspectionBL().enterAdaptionOnBranchSelection(responseFromUI, cmdResult.nextElementId);
            break;
        default:
            // Unknown commands are logged and keep the current element.
            log.error("Cannot handle chapter-command " + commandCasted);
            cmdResult.nextElementId = currentElement.getSurveyElementId();
            break;
        }
        return cmdResult;
    }

    /**
     * An active chapter validation takes priority and resumes at the chapter being validated. A
     * validated chapter id of 0, like a missing result, yields -1. Otherwise the paused question
     * is resumed. If no valid dynamic context is found for it, the result's survey-element context
     * is cleared before the id is returned.
     */
    private int handleResumeDataSet(Survey survey) {
        IBResult result = survey.state().result();
        if (result == null) {
            // inconsistent state -> restart survey
            return -1;
        }
        // determine which element has to be resumed
        if (result.getChapterValidation() != null && result.getChapterValidation().hasActiveValidations()) {
            if (result.getChapterValidation().getActiveValidation().getCurrentValidatedChpId() == 0) {
                // inconsistent state go to start
                return -1;
            }
            return result.getChapterValidation().getActiveValidation().getCurrentValidatedChpId();
        } else {
            int pausedQuestionID = result.getPausedQuestionID();
            DynamicContext navContext = new HierarchyBL(di).findDynamicContext(pausedQuestionID);
            if (!navContext.isValid()) {
                // jump out of potentially corrupted hierarchy
                di.bl().dynamicChapterBL().clearSurveyElementContext(result);
            }
            return pausedQuestionID;
        }
    }

    /**
     * Runs the overview-choice handling. While a quick test is active, the quick test may then
     * override the chosen next element, given the current id and the command.
     */
    private CommandResult handleSelectNavigationBranch(int command, ISurveyElement currentElement,
            IBChapterResponse responseFromUI, Survey survey) {
        CommandResult result = handleOverviewChapterChoice(currentElement, responseFromUI, command);
        if (di.bl().quickTestBL().isQuickTestActive()) {
            result.nextElementId = di.bl().quickTestBL().handleChapterNavigation(survey, currentElement.getSurveyElementId(),
                    result.nextElementId, command);
        }
        return result;
    }

    /**
     * validateMinDynamicIterations throws before any navigation when its check fails, which
     * callers turn into a message. Otherwise this returns the next showable element after the
     * overview.
     */
    public int handleNextAtDynamicChapterOverview(Survey survey, ISurveyElement currentElement)
            throws MQuestI18nMessageException {
        IBResult result = survey.getResult();
        di.bl().dynamicChapterBL().validateMinDynamicIterations(currentElement, result);
        return di.bl().sequenceBL().getFollowingShowableElement(currentElement.getSurveyElementId(),
                survey.getQuestionnaire(), result, survey.state().pathCache());
    }

    /**
     * Same order as the question backward step: find the previous element, then remove the
     * overview from the sequence tree (flag true). Unlike the question case, a -1 from the lookup
     * is returned as is.
     */
    private int handlePreviousAtDynamicChapterOverview(Survey survey, ISurveyElement currentElement) {
        IBResult result = survey.getResult();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        int previous = di.bl().sequenceBL().getPreviousShowableElementId(currentElement.getSurveyElementId(), result,
                questionnaire, survey.state().pathCache());
        di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, currentElement.getSurveyElementId(),
                true);
        return previous;
    }

    /**
     * Iteration state 3 removes the iteration from the sequence tree and restarts at the first
     * showable element of the dynamic chapter. An iteration listed in the semicomplete map resumes
     * at the stored element. Any other starts at the first showable element. Example: if the map
     * holds 7 to 42, selecting iteration 7 (not in state 3) returns 42.
     */
    private int getNextSurveyElementForDynamicChapterIteration(Survey survey, int chapterOverviewId, int iterationId,
            DynamicChapterIteration iteration) {
        IBResult result = survey.getResult();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        Hashtable<Integer, Integer> semicompletes = result.getSemicompleteChapterIds();
        int nextId;
        if (iteration.getIterationState() == 3) {
            di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, iterationId, false);
            nextId = di.bl().sequenceBL().getFirstShowableElementInDynamicChapter(chapterOverviewId, questionnaire, result,
                    survey.state().pathCache());
        } else if (semicompletes.containsKey(iterationId)) {
            nextId = semicompletes.get(iterationId);
        } else {
            nextId = di.bl().sequenceBL().getFirstShowableElementInDynamicChapter(chapterOverviewId, questionnaire, result,
                    survey.state().pathCache());
        }
        return nextId;
    }

    /**
     * With no active survey, the default result is returned (next id -1, flags null). Element type
     * 101 and types 102/103 are handled separately, and any other type also gets the default
     * result. In each branch, command 1 and command 2 have fixed handling, and any other command
     * is treated as a choice selection.
     */
    public CommandResult handleOverviewChapterChoice(ISurveyElement currentElement, IBChapterResponse responseFromUI,
            int commandCasted) {
        CommandResult cmdResult = new CommandResult();
        Survey survey = di.model().survey();
        // if there is no survey active, then don't do anything!
        if (survey == null) {
            return cmdResult;
        }
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        Hashtable pathCache = survey.state().pathCache();
        IChoice[] choices;
        if (currentElement.getType() == 101) {
            int chapterId = currentElement.getSurveyElementId();
            if (commandCasted == 1) {
                // The leave-validation flag is set only when the hierarchy is not strictly
                // validated, element states are not used, and the chapter with its subchapters is
                // incomplete. Otherwise it stays null, which getOverviewValidation reports as
                // false.
                if (!di.bl().chapterBL().isStrictValidationInHierarchy(currentElement)
                        && !di.bl().chapterStateBL().useAceElementStates(currentElement)
                        && !di.bl().chapterStateBL().isChapterAndItsSubChapterComplete(chapterId, result, questionnaire, true,
                                pathCache, true)) {
                    cmdResult.validateOverviewChapterLeft = true;
                }
            } else if (commandCasted == 2) {
                // Removes the type-101 overview from the sequence tree and drops its cached
                // navigation entry.
                di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, chapterId, true);
                di.bl().treeBL().cache().clearKey(new NavigationBL(di).getCacheKey(chapterId));
            } else {
                choices = responseFromUI.getSelectedChoices();
                if (choices != null) {
                    // Only the first selected choice counts. Its choice id becomes the next
                    // element, and its chapter id is passed to handleSelectNavigationBranchTo.
                    // With no selected choice, the next id stays -1.
                    for (IChoice choice : choices) {
                        if (choice.isSelected()) {
                            BChapterChoice chapterChoice = (BChapterChoice) choice;
                            int nextChapterId = chapterChoice.getChapterId();
                            cmdResult.nextElementId = chapterChoice.getChoiceId();
                            cmdResult.validateOverviewChapterLeft = false;
                            handleSelectNavigationBranchTo(nextChapterId, survey);
                            break;
                        }
                    }
                }
            }
        } else if (currentElement.getType() == 102
                || currentElement.getType() == 103) {
            int selectedValue = -1;
            if (commandCasted == 1) {
                // Both types clear the chapter validation. Type 102 also clears the leave flag,
                // while type 103 ends with next id -1.
                if (currentElement.getType() == 102) {
                    di.bl().chapterBL().removeChapterValidationFromResult(result);
                    cmdResult.validateOverviewChapterLeft = false;
                } else if (currentElement.getType() == 103) {
                    di.bl().chapterBL().removeChapterValidationFromResult(result);
                    cmdResult.nextElementId = -1;
                }
            } else if (commandCasted == 2) {
                di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result,
                        currentElement.getSurveyElementId(), true);
            } else { // a selection in the selection list was made
                cmdResult.validateOverviewChapterLeft = false;
                // attention: selectedValue is also the chapter ID!
                if (result.getChapterValidation() != null) {
                    choices = responseFromUI.getSelectedChoices();
                    if (choices != null) {
                        for (IChoice choice : choices) {
                            if (choice.isSelected()) {
                                BChapterChoice chapterChoice = (BChapterChoice) choice;
                                selectedValue = chapterChoice.getChoiceId();
                                break;
                            }
                        }
                    }
                    // A selection other than the validation's planned continuation marks a chapter
                    // for rework. That is the selection itself if it is a direct child chapter of
                    // the chapter being validated, otherwise its highest filtered parent in the
                    // sequence tree. Choosing the planned continuation removes the current chapter
                    // validation instead.
                    if (result.getChapterValidation().getActiveValidation().getNextIdAfterValidation() != selectedValue) {
                        // GOTO a Chapter
                        // was there a selected a current chapter (which must be the parent of the goto target chapter)
                        // or a question (which could be in a deeper hierarchy level?
                        int iId = selectedValue;
                        IBChapter chapter = questionnaire.getChapter(iId);
                        if (chapter != null && chapter.getParent() == result.getChapterValidation().getActiveValidation()
                                .getCurrentValidatedChpId()) {
                            iId = selectedValue;
                        } else {

                            // this is the highest in the hierarchy of the Result-Sequence-Tree
                            iId = di.bl().sequenceBL().getFilteredParentIdOfElement(selectedValue, questionnaire, result,
                                    pathCache);
                        }
                        result.getChapterValidation().getActiveValidation().setCurReworkedChapter(iId);
                    } else {
                        // remove current Chapter-Validation
                        result.getChapterValidation().removeCurrentChapterValidation();
                    }
                    // In both cases the selected element is shown next.
                    cmdResult.nextElementId = selectedValue;
                }
            }
        }
        return cmdResult;
    }

    /**
     * Prepares re-entering a chapter. If the chapter has a semicomplete entry, only that entry is
     * removed; otherwise the chapter id is removed from the result sequence tree.
     */
    public void handleSelectNavigationBranchTo(int targetChapterId, Survey survey) {
        IBResult result = survey.getResult();
        if (result.getSemicompleteChapterIds().containsKey(targetChapterId)) {
            result.getSemicompleteChapterIds().remove(targetChapterId);
        } else {
            di.bl().sequenceBL().removeElementIdFromResultSequenceTree(survey.getQuestionnaire(), result, targetChapterId, false);
        }
    }

    /**
     * Returns -1 for a null element or no active survey. If a valid navigation context encloses
     * the current element, its overview id is returned. Otherwise an error is logged and the
     * current id is returned, so the respondent stays put.
     */
    public int handleLeaveChapterOn(ISurveyElement currentElement) {
        if (currentElement == null)
            return -1;
        if (di.model().survey() == null)
            return -1;
        int currentId = currentElement.getSurveyElementId();
        NavigationContext leavingContext = new HierarchyBL(di).findNavigationContext(currentId);
        if (!leavingContext.isValid()) {
            log.error("Cannot handle leave-chapter with invalid navigation context at: " + currentId);
            return currentId;
        } else {
            return leavingContext.overviewId();
        }
    }

    /**
     * Requires a dynamic context on the result; without one, an error is logged and the current
     * element is kept. The context id is read before the context is cleared and is returned as the
     * overview to go back to.
     */
    public int handleLeaveIterationOn(ISurveyElement currentElement) {
        Survey survey = di.model().survey();
        if (survey == null) {
            return -1;
        }
        if (!survey.getResult().hasDynamicContext()) {
            log.error("Cannot handle leave-iteration with invalid dynamic context at: " + currentElement.getSurveyElementId());
            return currentElement.getSurveyElementId();
        } else {
            int overviewId = survey.getResult().getSurveyContext().getContextId();
            di.bl().dynamicChapterBL().clearSurveyElementContext(survey.getResult());
            return overviewId;
        }
    }

    /**
     * After handle the control command, different values will be changed.
     */
    public static class CommandResult {
        /**
         * Defaults to -1, the same value the handlers use when no survey is active or nothing
         * follows; each handler path overwrites it as needed.
         */
        int nextElementId = -1;
        /**
         * If required the ResultState of the survey will be set to a new value. <code>null</code> indicates that the value
         * stored in state doesn't need to change.
         */
        Integer surveyStatus = null;

        /**
         * Whether leaving the overview chapter has to be validated; <code>null</code> if not set.
         */
        Boolean validateOverviewChapterLeft = null;

        /**
         * Structured Validation-Message to display at UI
         */
        IMessage validationMessage = null;

        /**
         * Maps an unset flag to false. For example, command 24 sets false, an incomplete type-101
         * chapter with command 1 sets true, and other paths leave null, which reads as false.
         */
        public Boolean getOverviewValidation() {
            if (validateOverviewChapterLeft != null) {
                return validateOverviewChapterLeft;
            } else {
                return false;
            }
        }
    }

}
