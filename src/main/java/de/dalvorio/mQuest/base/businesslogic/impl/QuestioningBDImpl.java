/*
 * Drives a questioning session for the UI. Each public method resolves the questioning state,
 * mostly by survey id, hands the work to business-logic components held in a Core, then stores the
 * changed state and result. The main path starts in getNextSurveyElement. It opens a transaction
 * and runs nextSurveyElement, which saves the response, asks CommandHandlerBL for the target and
 * retrieves the next element. It then skips hidden elements and commits. survey() and state() read
 * the survey id from the controller callback, so setControllerCallback must run before any method
 * that uses them. Finishing always goes through finishQningResult, whose companion-survey hook may
 * set the status to 7 or 8.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceBL;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.MarkCriteriaBL;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Map;
import java.util.Vector;

/**
 * Implements both the questioning delegate and the model-provider role; the instance itself is
 * handed to Core.build, so components built there can reach back to it as their survey model
 * provider.
 */
public class QuestioningBDImpl implements IQuestioningBD, ISurveyModelProvider {

    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(QuestioningBDImpl.class);

    /**
     * Set only through setControllerCallback; survey() and state() dereference it without a null
     * check, so they fail until it is set, while proceedWithContiuousSurvey checks it for null
     * before use.
     */
    private SurveyControllerCallback surveyControllerCallback = null;
    /**
     * Component container created once in the constructor; every delegated operation in this class
     * goes through it, so all calls of one instance share the same components.
     */
    private final Core di;

    /**
     * Builds the core from the given factory and passes this instance along, so the components and
     * this delegate work on the same model.
     */
    public QuestioningBDImpl(AbstractQuestioningBaseFactory dao) {
        di = Core.build(this, dao);
    }

    /**
     * Uses the factory singleton, the same one getNextSurveyElement and deleteDynamicIteration use
     * for their transaction manager.
     */
    public QuestioningBDImpl() {
        this(AbstractQuestioningBaseFactory.getInstance());
    }

    /**
     * Convenience
     */
    @Override
    public Survey survey() {
        // The survey id comes from the controller callback, so the survey returned is whatever
        // survey the controller currently runs; a failed state lookup is logged and yields null,
        // which most callers test before going on.
        long surveyId = surveyControllerCallback.surveyId();
        try {
            return di.qningStateBL().getQningState(surveyId).getSurvey();
        } catch (MQuestBusinessException e) {
            log.error("Cannot find survey-state for ID: " + surveyId, e);
        }
        return null;
    }

    @Deprecated
    private IQuestioningState state() {
        // Same lookup as survey() but returns the whole state; prepareElement is its only caller
        // here, and it gets null on a failed lookup.
        long surveyId = surveyControllerCallback.surveyId();
        try {
            return di.qningStateBL().getQningState(surveyId);
        } catch (MQuestBusinessException e) {
            log.error("Cannot find survey-state for ID: " + surveyId, e);
        }
        return null;
    }

    @Override
    public int getSurveyState(long surveyId) throws MQuestBusinessException {
        return di.qningStateBL().getQningState(surveyId).getStatus();
    }

    /**
     * Resolves a localized text by key through the property DAO; used for the titles and bodies of
     * the business exceptions and messages built below.
     */
    private String i18n(String string) {
        return di.propertyDao().getI18NText(string);
    }

    @Override
    public long startQning(String instanceId, String taskId, String userId, String passwd) throws MQuestBusinessException {
        // The last argument false marks a regular run; startQningTraining passes true, and both
        // return the id produced by the start component.
        return di.surveyStartBL().startQning(instanceId, taskId, userId, passwd, false);
    }

    @Override
    public long startQning(String taskId, String userId, String passwd) throws MQuestBusinessException {
        // Starts without an instance id, delegating to the four-argument variant.
        return startQning(null, taskId, userId, passwd);
    }

    @Override
    public long startQningTraining(String instanceId, String taskId, String userId, String passwd) throws MQuestBusinessException {
        return di.surveyStartBL().startQning(instanceId, taskId, userId, passwd, true);
    }

    @Override
    public long setupPostProcess(String qnnId, String userId, String passwd) throws MQuestBusinessException {
        return di.surveyStartBL().setupPostProcess(qnnId, userId, passwd);
    }

    @Override
    public long startPausedQning(String taskId, String userId, int resultpersistId) throws MQuestBusinessException {
        // Resumes the stored result as a non-training run and returns the id of the state it
        // produced.
        return di.surveyStartBL().resumeQning(taskId, resultpersistId, false).getId();
    }

    @Override
    public long startPausedQningTraining(String userId, String passwd, int resultpersistId) throws MQuestBusinessException {
        return di.surveyStartBL().resumeQning(userId, resultpersistId, true).getId();
    }

    @Override
    public long restartQning(String taskId, String userId, int resultpersistId) throws MQuestBusinessException {
        // Resumes the paused result, then rewinds it to the start: the sequence tree between the
        // start question and the paused question is cleared, the stored sequence is dropped and
        // the pause point moves back to the start question.
        IQuestioningState state = di.surveyStartBL().resumeQning(taskId, resultpersistId, false);
        int startQuestion = state.getBQuestionnaire().getStartQuestionId();
        IBResult result = state.getBResult();
        int lastQuestion = result.getPausedQuestionID();
        di.sequenceBL().clearSequenceTreeTillGotoID(startQuestion, lastQuestion, state.getBQuestionnaire(), result, state.getPathCache());
        result.setResultSequence(null);
        result.setPausedQuestionID(startQuestion);
        // Unless the result has status 8, decrement the local task counter.
        if (result.getStatus() != 8) {
            new LocalCounter(di).decLocalCount(result.getCorrespondingTaskId(), taskId);
        }
        // The status is overwritten only after the check above, so the check sees the status the
        // result had before the restart; swapping the two steps would make the decrement run every
        // time.
        result.setStatus(3);
        // Stored right away so the rewound result persists even if no navigation step follows.
        di.resultDao().storeResult(result, state.getQuestionnaireId());
        return state.getId();
    }

    @Override
    public long setupSurveyContext(String questionnaireId, int type) {
        return di.surveyStartBL().setupSurveyContext(questionnaireId, type);
    }

    @Override
    public ISurveyElement buildCompositeSurvey() {
        return di.compositeBL().buildCompositeSurvey();
    }

    @Override
    public ISurveyForm getNextSurveyForm(long surveyId, ISurveyForm form) throws MQuestBusinessException {
        return di.surveyFormBL().getNextSurveyForm(surveyId, form);
    }

    /**
     * Ends the result first and only then runs endSurveyHook, which reads the state's status at
     * that point and may rewrite it for companion surveys.
     */
    private void finishQningResult(IQuestioningState state) throws MQuestBusinessException {
        di.surveyEndBL().finishQningResult(state);
        endSurveyHook(state);
    }

    /*==================================
     |      
     |    < LOAD NEXT SURVEY ELEMENT >
     |      
     ==================================*/

    @Override
    public ISurveyElement getNextSurveyElement(int goCommand, ISurveyElementResponse response, long surveyId)
            throws MQuestBusinessException
    {
        // The transaction manager comes from the factory singleton, not from the factory passed to
        // the constructor.
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        ISurveyElement surveyElement = null;
        try {
            // notify transaction manager start of transaction
            transactionManager.startTansaction();
            // The lookup sits inside the try, so a missing state also ends the transaction without
            // it being marked successful.
            IQuestioningState state = di.qningStateBL().getQningState(surveyId);
            surveyElement = nextSurveyElement(goCommand, response, state);
            // Hidden elements are resolved before storing, so the state stored below holds the
            // element that is actually returned.
            surveyElement = handleHiddenElements(surveyElement, state, goCommand, false);
            // Only a present result is stored; the state itself is stored either way.
            if (state.getBResult() != null) {
                di.dao().resultDao().storeResult(state.getBResult(), state.getQuestionnaireId());
            }
            di.qningStateBL().storeQningState(state);

            // Reached only when every step above returned normally; any exception skips it, and
            // endTransaction in the finally block then rolls back.
            transactionManager.setTransactionSuccessful();
        } catch (MQuestBusinessException e) {
            // In environment 6 handleThinException always throws, so the caller gets a runtime
            // exception instead of the checked one rethrown below.
            if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6) {
                handleThinException(e);
            }
            throw e; // Nothing to convert here.
        } catch (Exception e) {
            if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6) {
                handleThinException(e);
            }
            // Any other exception is logged with its stack trace and replaced by a business
            // exception carrying only the localized title and message.
            log.error("A fatal exception occoured, finish current questioning", e);
            throw new MQuestBusinessException(i18n("ALERT_ERROR_DIALOG_TITLE"), i18n("QUESTIONING_FATAL_ERROR_MES")); // Wrap Exception.
        } finally {
            // notify transaction manager end of transaction (commit or rollback; depending on call to 'setTransactionSuccessful' before)
            transactionManager.endTransaction();
        }
        // Can be null when the step finished the questioning, since nextSurveyElement returns null
        // on its finish paths.
        return surveyElement;
    }

    @Override
    public void finishSurvey(long surveyId) throws MQuestBusinessException {
        // Delegates to the end component, the same call interruptQuestioningState makes but with
        // exceptions passed on.
        di.surveyEndBL().finishQuestioningRelatedPropertiesAndTasks(surveyId);
    }

    /**
     * Never returns normally: every path throws, so the caller's own throw after it only runs
     * outside environment 6.
     */
    private void handleThinException(Throwable e) {
        // Runtime exceptions are rethrown as they are; all others are wrapped into an MQuestRuntimeException.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        MQuestRuntimeException ex = new MQuestRuntimeException();
        // initCause keeps the checked exception reachable from the runtime wrapper.
        ex.initCause(e);
        throw ex;
    }

    /**
     * Keeps advancing while the element is a hidden UI question; each pass lets CoreCycleBL build
     * a response for the hidden element and feeds it back through nextSurveyElement, so a chain of
     * hidden elements is passed in one call and the first element the check rejects is returned.
     */
    private ISurveyElement handleHiddenElements(ISurveyElement elem, IQuestioningState questioningState, int goCommand, boolean goAnyway)
            throws MQuestBusinessException
    {
        // The command is mapped once and that mapped value is used for every hidden element in the
        // chain, not the caller's original command.
        int goCommandHiddenElement = CommandType.hiddenElementCompatibility(goCommand);
        while (ElementPropertiesReader.isHiddenUiQuestion(elem, di)) {
            ISurveyElementResponse hiddenResponse = new CoreCycleBL(di).handleHiddenElement(goCommandHiddenElement, elem,
                    questioningState.getSurvey(), goAnyway);
            elem = nextSurveyElement(goCommandHiddenElement, hiddenResponse, questioningState);
        }
        return elem;
    }

    /**
     * Runs one navigation step for a command: saves the response for the current element, asks
     * CommandHandlerBL for the target, stores result and state, then finishes the result, starts
     * the next continuous survey or retrieves, prepares and returns the next element;
     * handleHiddenElements and autoProceedOnPreparedElement re-enter it.
     */
    private ISurveyElement nextSurveyElement(int goCommand, ISurveyElementResponse response, IQuestioningState state)
            throws MQuestBusinessException
    {
        // The element shown before this step; a non-null response is expected to belong to it.
        ISurveyElement currentElement = state.getCurrentSurveyElement();
        // Command 101 does no navigation: the current element is cast to a chapter, so it must be
        // one, and is replaced by the chapter markCriteriaInSubChapter returns; nothing is stored
        // in this method on that path.
        if (goCommand == 101) {
            IBChapter chapter = (IBChapter) currentElement;
            IBChapter chapterOvW = new MarkCriteriaBL(di).markCriteriaInSubChapter(chapter, state);
            state.setCurrentSurveyElement(chapterOvW);
            return chapterOvW;
        }

        // Command 16 initializes a new questioning; when the quick-test component yields a goto id
        // the step is redirected through doGoto, otherwise it falls through with the freshly
        // initialized state.
        if (goCommand == 16) {
            // Init naviation context
            di.surveyStartBL().initNewQning(state);
            // Init QuickTest context
            Integer gotoId = di.quickTestBL().initializeAndGetGotoId();
            if (gotoId != null) { // Restart Case
                return doGoto(state.getId(), gotoId, response);
            }
        } else if (response != null) { // Not the first call of the method
            // SKIPP CASE! If a conditional skip happens, the response is not yet unregistered.
            if (currentElement != null && response.getSurveyElementId() != currentElement.getSurveyElementId()) {
                return currentElement;
            }

        }
        // May turn command 1 on an element of type 101, 102 or 103 into 19 depending on the
        // environment; every check below uses the mapped value.
        goCommand = mapChapterOverviewNavigation(goCommand, currentElement);
        // The survey is resolved through the callback, not through the state passed in, so both
        // must refer to the same survey.
        Survey survey = survey();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        // With the start-time-after-first-question setting, the first command 1 resets the start
        // time and marks the first question as asked.
        if (goCommand == 1 && ElementPropertiesReader.isResultStarttimeAfterFirstQn(state)) {
            state.setFirstQuestionAlreadyAsked(true);
            result.setStarttime(System.currentTimeMillis());
        }
        // The end time moves on every step, even one that later ends on a validation message and
        // stays on the same element.
        result.setEndtime(System.currentTimeMillis());

        // Apply dynamic choice response!
        di.bl().dynamicChoicesBL().applyDynamicChoiceResponse(response, currentElement);

        // For all commands outside this list and outside an inspection, the current element enters
        // the response sequence; a validation that keeps the user on the same element undoes this
        // for questions further down.
        if (goCommand != 16 && goCommand != 17 && goCommand != 170 && goCommand != 20 && goCommand != 14
                && goCommand != 3 && !survey.runsInspection()) {
            di.compositeBL().ensureCompositeConsistency(currentElement);
            di.sequenceBL().addToResponseSequence(currentElement);
        }

        QuestionType.Category elementCategory = QuestionType.getCategory(currentElement);

        // save the response of the current QuestionElement
        di.bl().prepareElementBL().clearMessages(currentElement);
        // The response is saved only when it is present, outside an inspection and for commands
        // other than 19, 14, 3, 30 and 43; otherwise only the result is stored as it is.
        if (response != null && goCommand != 19 && goCommand != 14
                && goCommand != 3 && goCommand != 30
                && goCommand != 43 && !survey.runsInspection()) {
            // Composite elements store their response together with the command, while all other
            // categories use the plain response save.
            if (elementCategory == QuestionType.Category.COMPOSITE) {
                di.bl().compositeBL().storeCompositeResponse(currentElement, response, goCommand);
            } else {
                di.bl().responseBL().saveResponse(currentElement, response);
            }
            // Media mappings are updated after the response is saved, from that same response;
            // composite and chapter elements are skipped inside.
            createMediaTaskMappings(currentElement, elementCategory, response, survey);
        } else {
            di.resultDao().storeResult(result, questionnaire.getQuestionnaireId());
        }

        // While an inspection runs the command may be remapped; the remapped value is what the
        // handler, retrieveNextElement and autoProceedOnPreparedElement see.
        goCommand = di.bl().inspectionBL().mapCommandForInspection(goCommand);
        CommandHandlerBL.CommandResult commandResult = null;
        Survey survey1;
        try {
            CommandHandlerBL commandHandler = new CommandHandlerBL(di);
            // The handler's result carries the next element id, an optional new survey status and
            // an optional validation message; a status is applied only when one is set.
            commandResult = commandHandler.getCommandResult(goCommand, response, currentElement, survey);
            if (commandResult.surveyStatus != null) {
                state.setStatus(commandResult.surveyStatus);
            }
            // A validation message is attached to a non-composite element; when the next element
            // id equals the current one, the sequence addition above is undone for questions and
            // the element is prepared again with -1 and returned, so the user stays on it.
            if (commandResult.validationMessage != null && currentElement != null) {
                if (elementCategory != QuestionType.Category.COMPOSITE) { // save commit message at the UI object
                    currentElement.addMessage(commandResult.validationMessage);
                }
                if (commandResult.nextElementId == currentElement.getSurveyElementId()) {
                    // undo the sequence tree operation that happened in the last step.
                    if (QuestionType.isSurveyElementOfTypeQuestion(currentElement)) {
                        di.sequenceBL().removeFromResponseResultTree(questionnaire, result, currentElement);
                    }
                    di.prepareElementBL().prepareSurveyElementToShow(state.getCurrentSurveyElement(), -1);
                    return currentElement;
                }
            }

            // The survey is read again after the command ran; this second read is also the one the
            // inspection check further down uses.
            survey1 = survey();
            di.counterBL().processCounterExpressions(survey1);
            di.bl().aceBL().performExitActions(currentElement);
        } finally {
            di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());
            di.dao().surveyStateDao().storeQningState(state);
        }

        // currentQuestion could have been set to the end question element by the last command.
        if (state.getStatus() == 2 || state.getStatus() == 3) {
            finishQningResult(state);
            return null;
        }
        // Status 5 starts the next survey of a continuous run instead of retrieving an element.
        if (state.getStatus() == 5) {
            return proceedWithContiuousSurvey(state);
        } else {
            // The global-variable message is computed before retrieval so it can be applied to the
            // new element once it is known.
            IMessage globalVariableMessage = di.bl().globalVarBL().initializeOnStart(goCommand);
            ISurveyElement newCurrentElement = null;
            try {
                // Retrieval may throw MQuestI18nMessageException; then the message goes onto the
                // current element, the state is stored and the current element is returned, so the
                // user stays where they were.
                newCurrentElement = new RetrieveElementBL(di).retrieveNextElement(
                        goCommand, currentElement, commandResult.nextElementId, commandResult.getOverviewValidation(), state);
                if (newCurrentElement != null) {
                    int newElementId = newCurrentElement.getSurveyElementId();
                    // Both inspection checks use the new element, the adaption check with the
                    // element and the inspection check with its id, and are skipped when retrieval
                    // returned null.
                    di.bl().inspectionBL().autoEndAdaption(newCurrentElement);
                    di.bl().inspectionBL().autoEndInspection(newElementId);
                }
                if (newCurrentElement != null && commandResult.validationMessage != null) { // if last question, set warning message
                    newCurrentElement.addMessage(commandResult.validationMessage);
                }
                // The new element becomes current even when it is null.
                state.setCurrentSurveyElement(newCurrentElement);
            } catch (MQuestI18nMessageException e) {
                if (currentElement != null) {
                    currentElement.addMessage(getMessage(e)); // save commit message in object
                }
                di.qningStateBL().storeQningState(state);
                return currentElement;
            }

            // Status 4 set during retrieval ends this questionnaire: type 2 questionnaires
            // continue with the next survey, all others are finished and null is returned.
            if (state.getStatus() == 4) {
                if (questionnaire.getType() == 2) {
                    return proceedWithContiuousSurvey(state);
                } else {
                    finishQningResult(state);
                    return null;
                }
            } else {
                // Trigger auto-(sub-)conducted questionnaires
                new AutoConductBL(di).autoConduct(newCurrentElement, goCommand, state);
                // apply new Global Variable Message
                di.bl().globalVarBL().applyGlobalVariableMessage(globalVariableMessage, newCurrentElement);

                // The pause point follows the new element only outside an inspection, judged on
                // the survey read after the command ran.
                if (!survey1.runsInspection()) {
                    // Paused Question = Element
                    result.setPausedQuestionID(newCurrentElement.getSurveyElementId());
                }
                di.resultDao().storeResult(result, questionnaire.getQuestionnaireId());
                // The element is prepared with the command that led to it, and only after that may
                // autoProceedOnPreparedElement move on automatically.
                di.prepareElementBL().prepareSurveyElementToShow(newCurrentElement, goCommand);
                newCurrentElement = autoProceedOnPreparedElement(newCurrentElement, goCommand, state);
                return newCurrentElement;
            }
        }
    }

    /**
     * Finishes the current result, optionally runs the controller's between-surveys action, then
     * starts the next survey by re-entering getNextSurveyElement with command 16 and no response;
     * the companion context and old result id are captured first so continuousSurveyHook can
     * compare old and new ids.
     */
    private ISurveyElement proceedWithContiuousSurvey(IQuestioningState state) throws MQuestBusinessException {
        finishQningResult(state);
        String uploadResultsProp = MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING;
        // Boolean.parseBoolean treats anything other than "true" in any letter case, including
        // null, as false, so the between-surveys action then does not run.
        boolean uploadResults = Boolean.parseBoolean(di.dao().propertyDao().getUTF(uploadResultsProp, true, true));
        if (uploadResults && surveyControllerCallback != null) {
            surveyControllerCallback.doActionBetweenContinuousSurveys();
        }
        CompanionSurveyContext context = getCompanionSurveyContext(state);
        int oldResultId = state.getResultPersistId();
        // Re-enters the public method, which opens its own transaction while the caller's may
        // still be open.
        ISurveyElement nextSurveyFormStartElement = getNextSurveyElement(16, null, state.getId()); // state is now changed
        continuousSurveyHook(context, oldResultId, state.getResultPersistId());
        return nextSurveyFormStartElement;
    }

    /**
     * Outside environments 7, 10 and 12, command 1 on an element of type 101, 102 or 103 becomes
     * 19. Example: environment 1, command 1, element type 102 gives 19; the same in environment 7
     * stays 1; a null element or any other command is returned unchanged.
     */
    private int mapChapterOverviewNavigation(int goCommand, ISurveyElement element) {
        int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
        if (environment != 7 && environment != 10
                && environment != 12 && goCommand == 1 && element != null
                && (element.getType() == 101 || element.getType() == 102 || element
                .getType() == 103)
        ) {
            return 19;
        }
        return goCommand;
    }

    /*==================================
     |
     |    < Dynamic Chapter  >
     |
     ==================================*/

    @Override
    public ISurveyElement deleteDynamicIteration(ISurveyElement currentSurveyElment, int indexOfDeletedChoice, long surveyId)
            throws MQuestBusinessException
    {
        // Deletes one iteration of a dynamic chapter inside a transaction; when the component
        // reports success, the chapter's choices lose that index, its text is rebuilt from the
        // freshly loaded chapter and the state is stored.
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        try {
            // notify transaction manager start of transaction
            transactionManager.startTansaction();

            // start work for transaction
            IQuestioningState state = di.qningStateBL().getQningState(surveyId);
            IBQuestionnaire questionnaire = state.getBQuestionnaire();
            IBResult result = state.getBResult();
            // A false return leaves the element and state untouched, but the transaction is still
            // marked successful.
            if (di.dynamicChapterBL().deleteIteration(currentSurveyElment.getSurveyElementId(), indexOfDeletedChoice,
                    questionnaire, result))
            {
                IChoice newChoices[] = SurveyModel.removeChoiceAtIndex(currentSurveyElment.getChoices(), indexOfDeletedChoice);
                // The element must be a chapter here; the cast fails otherwise.
                IBChapter dynamicChapter = (IBChapter) currentSurveyElment;
                dynamicChapter.setChoices(newChoices);
                IBChapter loadedChapter = di.questionnaireDao().getChapter(questionnaire.getQuestionnaireId(), dynamicChapter.getChapterId(),
                        questionnaire.getCurrentLanguage());
                // A null or empty chapter text falls back to the default overview text; any other
                // text has its expressions replaced using the current questionnaire and result.
                String text = StringUtil.isNullOrEmptyString(loadedChapter.getText()) ? di.bl().dynamicChapterBL().defaultOverviewText(
                        loadedChapter) : di.expressionBL().getReplacedExpressionsText(loadedChapter.getText(), questionnaire,
                        result);
                dynamicChapter.setText(text);

                di.bl().qningStateBL().storeQningState(state);
            }

            // work for transaction is finished succesfully
            transactionManager.setTransactionSuccessful();
        } finally {
            // notify transaction manager end of transaction (commit or rollback; depending on call to 'setTransactionSuccessful' before)
            transactionManager.endTransaction();
        }

        // Returns the same element object that was passed in, changed in place when the deletion
        // succeeded; exceptions propagate and the transaction rolls back.
        return currentSurveyElment;
    }

    /*==================================
     |    Composite Actions  
     ==================================*/

    @Override
    public ICompositeQuestion getCompositeActionEventResult(ISurveyElement question, IQuestion mqn, long surveyId)
            throws MQuestBusinessException
    {
        // Needs a survey; without one a plain business exception is thrown rather than returning
        // null.
        Survey survey = survey();
        if (survey == null) {
            throw new MQuestBusinessException("Error", "Cannot load survey data!");
        }
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        IBQuestion mqnBase = (IBQuestion) question;
        Chapter mqnChp = questionnaire.getChapter(mqnBase.getChapterId());
        // Null is returned when the question's chapter is unknown or enables neither composite
        // property.
        if (mqnChp != null) {
            if (supportsCompositeActionEvents(mqnChp)) {
                ICompositeQuestion cmpQn = (ICompositeQuestion) question;
                Vector qnList = cmpQn.getCompositeQnList(true);
                // Sub-question responses are saved one by one before the composite is rebuilt,
                // skipping type 5 questions and ACE outputs.
                for (int i = 0; i < qnList.size(); i++) {
                    IQuestion qn = (IQuestion) qnList.get(i);
                    if (qn.getType() == 5) {
                        continue;
                    }
                    if (AceBL.isAceOutput(qn)) {
                        continue;
                    }
                    di.bl().responseBL().saveResponse(qn, qn.getResponse());
                }
                // The composite is rebuilt for the selected sub-question; the second argument is
                // cast to IBQuestion, so it must be one.
                ICompositeQuestion outCmpQn = di.compositeBL().getChangedCompositeDueToSubQuestionSelection(cmpQn,
                        (IBQuestion) mqn);
                IBQuestion outCmpQnBase = (IBQuestion) outCmpQn;
                // The rebuilt composite becomes the current element, is prepared with command 1
                // and stored together with the result and state.
                state.setCurrentSurveyElement(outCmpQnBase);
                di.prepareElementBL().prepareCompositeQuestion(outCmpQnBase, survey, 1);
                di.dao().resultDao().storeResult(result, survey.getQuestionnaire().getQuestionnaireId());
                di.qningStateBL().storeQningState(state);
                return outCmpQn;
            }
        }
        return null;
    }

    /**
     * True when either of the two element properties is set; both default to false.
     */
    private boolean supportsCompositeActionEvents(ISurveyElement mqn) {
        return ElementPropertiesReader.getBoolValue(mqn, "questioning_chapter_composite_matrix_with_audio", false)
                || ElementPropertiesReader.getBoolValue(mqn,
                        "questioning_chapter_question_composite", false);

    }

    @Override
    public String getMediaVarname(long surveyId, ISurveyElement question) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // Derives the media variable name from the question's varname using the state's
        // questionnaire and result.
        String varName = di.responseValueBL().getMediaVarname(state.getBQuestionnaire(), state.getBResult(), question.getVarname());
        return varName;
    }

    @Override
    public IMessage validateAndSaveResponse(ISurveyElement question, long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        IBQuestion openQn = (IBQuestion) question;
        // The element must be an IBQuestion carrying an IBResponse; the casts fail otherwise.
        IBResponse response = (IBResponse) openQn.getResponse();

        IMessage message = null;
        try {
            // The response is stored only after validation passes; a failure skips storing and the
            // message is returned instead of thrown, so null means the response was saved.
            di.validationBL().validate(state.getBQuestionnaire(), state.getBResult(), openQn, response);
            di.resultDao().storeResponse(state.getBResult(), response, state.getQuestionnaireId());
        } catch (MQuestI18nMessageException e) {
            message = getMessage(e); //  save commit message in object
        }

        return message;
    }

    /*==================================
     |
     |     Choice Filter
     |
     ==================================*/

    @Override
    public IChoice[] filterChoicesWithInput(long surveyId, ISurveyElement question, String input)
            throws MQuestBusinessException
    {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // The result's persist id is passed together with the input and the question.
        return di.choiceFilterBL().getFilteredChoices(input, question, state.getBResult().getPersistId());
    }

    @Override
    public String getFilterInputCache(long surveyId, ISurveyElement question) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // The cached input is looked up by the result's persist id and the question's element id.
        return di.choiceFilterBL().getCachedFilterInput(state.getBResult().getPersistId(), question.getSurveyElementId());
    }

    /*==================================
     |
     |     Template Texts
     |
     ==================================*/

    @Override
    public TemplateCoreContext fillTemplateContext(long surveyId, Map<String,String> base, TemplateCoreContext context) throws MQuestBusinessException {
        // Any Throwable, errors included, is logged and swallowed; the context is returned however
        // far it was filled.
        try {
            new TemplateBL(di).fillTemplateContext(base, context);
        } catch (Throwable e) {
            log.error("Error while loading mustache context: ", e);
        }
        return context;
    }

    @Override
    public String getReplacedExpressionText(String text, long surveyId) {
        // The survey comes from the controller callback; without one the text is returned
        // unchanged.
        Survey survey = survey();
        if (survey == null) {
            log.error("Cannot resolve expressions without valid survey-context.");
            return text;
        }
        String elementProperties = survey.getQuestionnaire().getElementproperties();
        // Expressions are resolved against the questionnaire's element properties only.
        return di.expressionBL().resolveExpressions(text, elementProperties);
    }

    @Override
    public ResultsInformationBL getResultsInformation(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // A new information object is built on each call from the state's task and questionnaire
        // ids.
        return new ResultsInformationBL(di.resultDao(), state.getTaskId(), state.getQuestionnaireId());
    }

    @Override
    public ResultInformationBL getResultInformation(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // Built around the state's current result.
        return new ResultInformationBL(di.resultDao(), state.getBResult());
    }

    @Override
    public int getResultId(long surveyId) throws MQuestBusinessException {
        // Returns -1 when the state has no result.
        IBResult result = di.qningStateBL().getQningState(surveyId).getBResult();
        if (result != null) {
            return result.getPersistId();
        }
        return -1;
    }

    @Override
    public ISurveyElement refreshSurveyElement(ISurveyElementResponse response,long surveyId) throws MQuestBusinessException {
        // Refreshes without changing the language.
        return refreshSurveyElement(null, response, surveyId);
    }

    @Override
    public ISurveyElement refreshSurveyElement(String languageCode, ISurveyElementResponse response, long surveyId)
            throws MQuestBusinessException
    {
        // Saves the response, optionally switches language, then reloads the current element by
        // its category so its texts match the active language, prepares it with command 1 and
        // stores state and result.
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);

        IBQuestionnaire questionnaire = state.getBQuestionnaire();
        ISurveyElement surveyElement = state.getCurrentSurveyElement();
        String[] languages = questionnaire.getLanguages();

        // Unlike survey(), this survey comes from the core's model.
        Survey survey = di.model().survey();
        if (!survey.runsInspection()) {
            // Outside an inspection the response is saved before any reload, so the reloaded
            // element can pick it up.
            di.responseBL().saveResponse(surveyElement, response);
        }

        // A language switch needs a code that is given, differs from the state's language and is
        // listed in the questionnaire; any other code is ignored without error and the element is
        // reloaded in the current language.
        if (languageCode != null && !state.getLanguage().equals(languageCode)) {
            if (DataStructUtil.arrayContains(languages, languageCode)) {
                // set the application language tp the new language
                SurveyLanguage.adaptAppLanguage(di.propertyDao(), languageCode);
                state.setLanguage(languageCode);
                state.getBResult().setLanguage(languageCode);

                // update the questionnaire (has to match the new language)
                questionnaire = di.questionnaireDao().getQuestionnaire(state.getQuestionnaireId(), languageCode);
                state.setBQuestionnaire(questionnaire);

                // update elements that need to be reloaded
                state.setTask(di.dao().taskDao().getTaskById(state.getTaskId(), languageCode));
                state.getSurvey().applyStateFrom(survey);

                // Update global var
                di.propertyDao().setGlobalVarValue("gvLang", languageCode);

                // save the state to the DB
                di.dao().surveyStateDao().storeQningState(state);
            }
        }

        // Update requested elementId
        int surveyElementId = surveyElement.getSurveyElementId();
        QuestionType.Category category = QuestionType.getCategory(surveyElement);
        // For a chapter missing from the questionnaire, a chapter that is neither an overview nor
        // dynamic, or any category not handled here, the current element object is kept as it is.
        switch (category) {
        case QUESTION:
            surveyElement = di.questionnaireDao().getQuestion(surveyElementId, questionnaire);
            break;
        case COMPOSITE:
            IBQuestion tempQuestion = di.questionnaireDao().getQuestion(surveyElementId, questionnaire);
            // Composite elements are rebuilt from their reloaded base question, with 1 as the
            // first argument.
            surveyElement = di.compositeBL().buildCompositeQuestion(1, tempQuestion);
            break;
        case CHAPTER:
            Chapter chapter = state.getBQuestionnaire().getChapter(surveyElementId);
            if (chapter == null) {
                break;
            }
            if (chapter.isChapteroverview()) {
                surveyElement = di.chapterBL().buildChapterQuestion(chapter, state.getPathCache());
            } else if (chapter.isDynamicChapter()) {
                surveyElement = di.dynamicChapterBL().buildDynamicChapterOverview(chapter);
            }
            break;
        }

        state.setCurrentSurveyElement(surveyElement);
        di.prepareElementBL().prepareSurveyElementToShow(surveyElement, 1);

        di.dao().surveyStateDao().storeQningState(state);
        di.dao().resultDao().storeResult(state.getBResult(), state.getQuestionnaireId());

        return surveyElement;
    }

    @Override
    public ISurveyElement getCurrentSurveyElement(long surveyId) throws MQuestBusinessException {
        return di.qningStateBL().getQningState(surveyId).getCurrentSurveyElement();
    }

    @Override
    public IQuestionnaire getQuestionnaire(long surveyId) throws MQuestBusinessException {
        return di.qningStateBL().getQningState(surveyId).getBQuestionnaire();
    }

    /*==================================
     |
     |    < GOTO COMMAND >
     |
     ==================================*/

    @Override
    public ISurveyElement doGoto(long surveyId, int gotoId, ISurveyElementResponse response) throws MQuestBusinessException {
        // The goto target is accepted only if validateGotoTarget returns the same id; any other
        // value, for example 42 checked to 17, is rejected with a localized quick-test error.
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        IBQuestionnaire bQuestionnaire = state.getBQuestionnaire();
        IBResult bResult = state.getBResult();
        int checkedId = di.quickTestBL().validateGotoTarget(gotoId, bQuestionnaire, bResult);
        if (gotoId != checkedId) {
            throw new MQuestBusinessException(i18n("QUICK_TEST_TITLE"), i18n("QUICK_TEST_QUESTION_NOT_IN_QNING"));
        }
        // A checked id of -1 finishes the questioning and returns null.
        if (checkedId == -1) {
            finishQningResult(state);
            return null;
        } else if (!di.sequenceBL().idBelongsToAQuestion(checkedId, bResult, bQuestionnaire)) {
            // If a chapter is a goto target and not divided, it is shown as overview! 
            IBChapter chapter = bQuestionnaire.getChapter(checkedId);
            if (chapter != null && chapter.isChapteroverview()) {
                // An overview chapter target is built without a path cache, shown with command -1
                // and registered as the reached first element of a quick test with no references.
                IBChapter chapterOvervieW = di.chapterBL().buildChapterQuestion(chapter, null);
                state.setCurrentSurveyElement(chapterOvervieW);
                di.prepareElementBL().prepareSurveyElementToShow(chapterOvervieW, -1);
                di.quickTestBL().initQuickTest(chapterOvervieW.getSurveyElementId(), null);
                di.quickTestBL().setGotoTargetReached(true);
                di.quickTestBL().setFirstQnOfQuickTest(chapterOvervieW.getSurveyElementId());
                return chapterOvervieW;
            }
        }
        // Non-overview chapter ids and question ids both end up here; when no question loads for
        // the id, the questioning is finished and null is returned.
        IBQuestion question = di.questionnaireDao().getQuestion(checkedId, state.getBQuestionnaire());
        if (question != null) {
            Vector referedQuestions = di.quickTestBL().collectReferences(question, bQuestionnaire, bResult);
            di.quickTestBL().initQuickTest(question.getQuestionId(), referedQuestions);
            // Continues through the regular step with command 20, which is among the commands that
            // do not add the current element to the response sequence.
            return getNextSurveyElement(20, response, state.getId());
        }
        finishQningResult(state);
        return null;
    }

    @Override
    public int getStartQuestionId(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // The start question is the first showable element that follows id 0 in the sequence.
        return di.sequenceBL().getFollowingShowableElement(0, state.getBQuestionnaire(), state.getBResult(), state.getPathCache());
    }

    @Override
    public void adoptResult(long surveyId, int adoptionType, int resultpersistId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        di.adoptDataSetsBL().adopt(state, resultpersistId, adoptionType);
    }

    @Override
    public void interruptQuestioningState(long surveyId) {
        // Exceptions are swallowed, so interrupting never fails toward the caller.
        try {
            di.surveyEndBL().finishQuestioningRelatedPropertiesAndTasks(surveyId);
        } catch (MQuestBusinessException e) {
            // Not much we can say...
        }
    }

    @Override
    public void incorrectQnnairePw(long surveyId) throws MQuestBusinessException {
        // Finishes the questioning of the given survey.
        finishQningResult(di.qningStateBL().getQningState(surveyId));
    }

    /*==================================
     |
     |     CONFIRM / WARNINGS
     |  
     ==================================*/

    @Override
    public IMessage confirmCommand(long surveyId, int goCommand, ISurveyElementResponse response)
            throws MQuestBusinessException
    {
        // Builds the confirmation or warning for a command before it runs, or null when none is
        // needed; it changes no navigation state.
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);

        ISurveyElement questionElem = state.getCurrentSurveyElement();

        BMessage warning = null;
        Survey survey = survey();
        if (survey == null) {
            return null;
        }
        // Any critical message left on the survey is cleared on each confirmation request.
        if (survey.criticalMessage != null) {
            survey.criticalMessage = null;
        }
        if ((goCommand == 14 || goCommand == 3)) {
            IBQuestionnaire questionniare = state.getBQuestionnaire();
            // keepResult is true only outside training mode and when the questionnaire keeps
            // canceled results; training mode with that setting on still gives false.
            boolean keepResult = state.isTrainingMode() || !questionniare.isKeepCanceledResult() ? false : true;

            warning = MessageBuilder.getCancelQuestioningMessage(questionniare, keepResult, SurveyModel.isTrafficQuestionnaire(questionniare),
                    goCommand, di);
        } else if (goCommand == 19) {
            // For command 19 the chapter password check comes first, and the completion check runs
            // only when it returns no warning.
            warning = di.chapterBL().getChapterValidationPwMessage(response);
            if (warning == null) {
                warning = di.chapterBL().getRestartCompletedChapterOrSimpleCompletionCheckValidation(questionElem, response);
            }
        } else if (goCommand == 23) {
            warning = di.dynamicChapterBL().getDynamicChapterActionConfirmation(goCommand, questionElem, response);
        } else if (goCommand == 4) {
            warning = getWarning("MESSAGE_TYPE_TITLE_WARNING", "QUESTIONING_CONFIRM_PAUSE_QNING");
        } else if (goCommand == 1) {
            // Checks run in a fixed order and the first non-null warning wins: strict validation,
            // chapter password, simple completion, incomplete chapters left, then the
            // dynamic-chapter action.
            warning = di.chapterBL().getStrictValidation(questionElem);
            if (warning == null) {
                warning = di.chapterBL().getChapterValidationPasswordMessage(questionElem);
            }
            if (warning == null) {
                warning = di.chapterBL().getSimpleCompletionCheckValidation(questionElem);
            }
            if (warning == null) {
                warning = di.chapterBL().getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage(questionElem);
            }
            if (warning == null) {
                warning = di.dynamicChapterBL().getDynamicChapterActionConfirmation(1, questionElem, response);
            }
        } else if (goCommand == 2) {
            warning = di.dynamicChapterBL().getDynamicChapterActionConfirmation(goCommand, questionElem, response);
        } else if (goCommand == 26) {
            // A restart confirmation is needed only when a finished companion dataset exists.
            if (di.companionSurveyBL().hasFinishedCompanionSurveyDataset(state)) {
                warning = getWarning("MESSAGE_TYPE_TITLE_WARNING", "COMPANION_SURVEY_CONFIRM_RESTART");
            }
        } else if (goCommand == 30 || goCommand == 43) {
            warning = getWarning("MESSAGE_TYPE_TITLE_WARNING", "QUESTIONING_CONFIRM_CANCEL_CHAPTER");
        }

        return warning;
    }

    /*==================================
     |
     |     Formatting
     |
     ==================================*/

    @Override
    public DefaultMutableACLSource getACLSource(long surveyId, ISurveyElement question) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // The question must be an IBQuestion; both full-text search flags are read from the
        // element and default to false.
        DefaultMutableACLSource aclSource = di.aclBL().getQuestionAclSource(state.getBQuestionnaire(), state.getBResult(), (IBQuestion) question);
        boolean useFulltextsearch = ElementPropertiesReader.getBoolValue(question, "questioning_question_acl_fulltextsearch",
                false);
        aclSource.setUseFullTextSearch(useFulltextsearch);
        boolean useExtendedFulltextsearch = ElementPropertiesReader.getBoolValue(question,
                "questioning_question_acl_extended_fulltextsearch", false);
        aclSource.setUseExtendedFullTextSearch(useExtendedFulltextsearch);
        return aclSource;
    }

    /*==================================
     |
     |    < MESSAGES & WARNINGS  >
     |
     ==================================*/

    private IMessage getMessage(MQuestI18nMessageException exception) {
        // Turns the exception into a user message.
        return MessageBuilder.buildMessageFromException(exception);
    }

    private BMessage getWarning(String titleKey, String message) {
        // The title and text keys are resolved through the property DAO.
        return MessageBuilder.buildWarningMessage(titleKey, message, di.propertyDao());
    }

    @Override
    public void setControllerCallback(SurveyControllerCallback surveyControllerCallback) {
        // Must be called before any method that relies on survey() or state().
        this.surveyControllerCallback = surveyControllerCallback;
    }

    @Override
    public QuestionVariable getQuestionVariable(String varName) {
        // Parses the variable name through the expression component.
        return di.expressionBL().parseQuestVar(varName);
    }

    @Override
    public IBResponse loadResponse(long surveyId, int questionId) throws MQuestBusinessException {
        // Without a survey the method returns null instead of throwing.
        Survey survey = survey();
        if (survey == null) {
            return null;
        }
        // The response is read in the result's sub-context, and only the response part of the
        // returned value is kept.
        int contextId = survey.getResult().getSurveyContext().getSubContextId();
        return di.responseBL().getQuestionResponse(questionId, contextId, survey).response;
    }

    @Override
    public void saveResponse(long surveyId, IBResponse response) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // Stores the response without validation, unlike validateAndSaveResponse.
        di.resultDao().storeResponse(state.getBResult(), response, state.getQuestionnaireId());
    }

    @Override
    public String getTaskId(long surveyId) throws MQuestBusinessException {
        // Null when there is no state or no result; otherwise the task id stored on the result.
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        if (state != null) {
            if (state.getBResult() != null) {
                return state.getBResult().getCorrespondingTaskId();
            }
        }
        return null;
    }

    @Override
    public CompanionSurveyContext getCompanionSurvey(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // Delegates with the resolved state; getMasterSurvey below does the same for the master
        // side.
        return di.companionSurveyBL().getCompanionSurvey(state);
    }

    @Override
    public CompanionSurveyContext getMasterSurvey(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        return di.companionSurveyBL().getMasterSurvey(state);
    }

    @Override
    public void willStartCompanionSurvey(long surveyId) throws MQuestBusinessException {
        // Passes only the survey id; the other companion calls resolve the state first.
        di.companionSurveyBL().willStartCompanionSurvey(surveyId);
    }

    @Override
    public void didStartCompanionSurvey(int resultPersistId, String questionnaireId, long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        di.companionSurveyBL().didStartCompanionSurvey(resultPersistId, questionnaireId, state);
    }

    @Override
    public void didEndMasterSurvey(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // The master's result persist id identifies the dataset that ended.
        di.companionSurveyBL().didEndMasterSurvey(state.getResultPersistId());
    }

    @Override
    public void didEndCompanionSurvey(long surveyId) throws MQuestBusinessException {
        IQuestioningState state = di.qningStateBL().getQningState(surveyId);
        // The companion's result persist id identifies the dataset that ended.
        di.companionSurveyBL().didEndCompanionSurvey(state.getResultPersistId());
    }

    /**
     * Only status 4 or 2 is rewritten: with a master dataset present the status becomes 7;
     * otherwise a questionnaire with a companion survey whose companion dataset is unfinished
     * becomes 8, which restartQning later checks to skip the counter decrement.
     */
    private void endSurveyHook(IQuestioningState state) {
        if (state.getStatus() == 4 || state.getStatus() == 2) {
            if (di.companionSurveyBL().hasMasterSurveyDataset()) {
                state.setStatus(7);
            } else if (SurveyModel.hasCompanionSurvey(state.getBQuestionnaire())
                    && !di.companionSurveyBL().hasFinishedCompanionSurveyDataset(state))
            {
                state.setStatus(8);
            }
        }
    }

    /**
     * The companion context is preferred; the master context is used only when the questionnaire
     * has no companion survey but a master dataset exists, otherwise null.
     */
    private CompanionSurveyContext getCompanionSurveyContext(IQuestioningState state) {
        if (SurveyModel.hasCompanionSurvey(state.getBQuestionnaire())) {
            return di.companionSurveyBL().getCompanionSurvey(state);
        } else if (di.companionSurveyBL().hasMasterSurveyDataset()) {
            return di.companionSurveyBL().getMasterSurvey(state);
        }
        return null;
    }

    /**
     * Example: master id 10 and companion id 11; old id 10 ends the master and starts a new master
     * with the new id and companion 11, unless the companion id is -1; old id 11 ends the
     * companion and starts a new one linked to master 10; any other old id does nothing.
     */
    private void continuousSurveyHook(CompanionSurveyContext context, int oldResultPersistId, int newResultPersistId) {
        if (context == null) {
            return;
        }
        if (oldResultPersistId == context.getMasterSurveyDataSetId()) {
            if (context.getCompanionSurveyDataSetId() != -1) {
                di.companionSurveyBL().didEndMasterSurvey(oldResultPersistId);
                di.companionSurveyBL().didStartContinousMasterSurvey(newResultPersistId, context.getMasterQuestionnaire(),
                        context.getCompanionSurveyDataSetId());
            }
        } else if (oldResultPersistId == context.getCompanionSurveyDataSetId()) {
            di.companionSurveyBL().didEndCompanionSurvey(oldResultPersistId);
            di.companionSurveyBL().didStartContinousCompanionSurvey(newResultPersistId, context.getMasterSurveyDataSetId(),
                    context.getMasterQuestionnaire());
        }
    }

    /*==================================
     |
     |    Navigation
     |
     ==================================*/

    @Override
    public NavigationModel getNavigationModel() {
        // Returns null without a survey or when no navigation root is found for the current
        // element.
        Survey survey = survey();
        if (survey == null) {
            return null;
        }
        ISurveyElement currentElement = survey.state().currentSurveyElement();
        NavigationBL navigation = new NavigationBL(di);
        IBChapter root = navigation.findNavigationRoot(currentElement, survey);
        if (root == null) {
            return null;
        }
        // The model is built from the root, then the current position and the navigation trail are
        // marked on it.
        NavigationModel navigationModel = navigation.buildNavigationModel(root);
        navigation.markPositionInNavigation(currentElement, navigationModel, survey);
        navigation.markNavigationTrail(navigationModel, survey);
        return navigationModel;
    }

    @Override
    public ISurveyElement navigationTo(NavigationItem item, ISurveyElementResponse response) {
        Survey survey = survey();
        if (survey == null) {
            return null;
        }
        // The item id is looked up as a chapter id; null is returned for an unknown chapter or
        // when there is no current element.
        int id = item.getItemId();
        Chapter chapter = survey.getQuestionnaire().getChapter(id);
        if (chapter == null) {
            return null;
        }

        ISurveyElement surveyElement = survey.state().currentSurveyElement();
        if (surveyElement == null) {
            return null;
        }
        return handleNavigationTo(chapter, surveyElement, response);
    }

    /**
     * Saves the current response, records the navigation trail, pauses the chapter being left when
     * needed, retrieves the destination, sets the pause point and adds a notice about the paused
     * chapter.
     */
    public ISurveyElement handleNavigationTo(Chapter chapter, ISurveyElement currentElement, ISurveyElementResponse response) {
        // Uses the core's model survey, not survey().
        Survey survey = di.model().survey();
        if (survey == null) {
            return null;
        }

        di.bl().prepareElementBL().clearMessages(currentElement);
        if (!survey.runsInspection()) {
            di.bl().responseBL().saveResponse(currentElement, response);
        }

        // Navigation trail marks the current position in the survey before switching to navigation.
        survey.setNavigationTrailElementId(currentElement.getSurveyElementId());

        // When navigating out of a chapter, set the paused state for the chapter we left
        boolean isMidChapterNavigation = false;
        // The flag set below also decides whether the paused-chapter notice is added.
        NavigationContext navigationContext = new HierarchyBL(di).findNavigationContext(currentElement.getSurveyElementId());
        if (!survey.runsInspection() && navigationContext.isValid() && !navigationContext.isNestedOn(currentElement)) {
            // "Revert-Pause" the chapter
            di.bl().chapterBL().handlePauseChapterOn(currentElement);
            isMidChapterNavigation = true;
        }

        // Null when the destination could not be found; nothing after the pause step runs then.
        ISurveyElement navigationDestination = retrieveElementOnNavigationTo(chapter, currentElement, survey);
        if (navigationDestination == null) {
            return null;
        }

        if (!survey.runsInspection()) {
            survey.getResult().setPausedQuestionID(navigationDestination.getSurveyElementId());
        }
        // The result is stored in every case that reaches here, inspection or not.
        di.dao().resultDao().storeResult(survey.getResult(), survey.getQuestionnaire().getQuestionnaireId());

        // Tell the user that the chapter left was paused.
        if (isMidChapterNavigation && currentElement.getSurveyElementId() != navigationDestination.getSurveyElementId()) {
            BMessage message = new BMessage();
            message.setTitle(i18n("SURVEY_CHAPTER_PAUSED_TITLE"));
            message.setMessage(String.format(i18n("SURVEY_CHAPTER_PAUSED_MESSAGE"), survey.getQuestionnaire()
                    .getChapter(navigationContext.branchId()).getName()));
            message.setMessageType(4);
            navigationDestination.addMessage(message);
        }

        return navigationDestination;
    }

    /**
     * The adaption context is always reset, while the inspection context is reset only for the two
     * fast-navigation triggers.
     */
    private ISurveyElement retrieveElementOnNavigationTo(Chapter chapter, ISurveyElement currentElement, Survey survey) {
        try {
            IQuestioningState state = di.bl().qningStateBL().getQningState(survey.getSurveyId());

            survey.getAdaptionContext().reset();
            // Reset an inspection only on "fast" navigation 
            if ((survey.getInspectionContext().trigger == Survey.Inspection.Trigger.on_fast_navigation)
                    || (survey.getInspectionContext().trigger == Survey.Inspection.Trigger.on_enter_complete_chapter)) {
                survey.getInspectionContext().reset();
            }

            ISurveyElement navigationDestination = null;
            if (chapter.isChapteroverview()) {
                // An overview chapter is entered by inspection retrieval with command 1, and a
                // dynamic chapter yields no destination, which is logged as not found.
                navigationDestination = new RetrieveElementBL(di).retrieveElementOnInspection(chapter.getSurveyElementId(),
                        1, survey);
            } else if (chapter.isDynamicChapter()) {
                navigationDestination = null;
            } else { // chapter is a (root) branch!
                navigationDestination = retrieveElementInBranch(chapter, currentElement, survey, state);
            }

            if (navigationDestination == null) {
                log.error("Did not find element in navigation-destination: " + chapter.getName());
                return null;
            }

            // The destination becomes current, is prepared with command 1 and the state is stored.
            state.setCurrentSurveyElement(navigationDestination);

            di.bl().prepareElementBL().prepareSurveyElementToShow(navigationDestination, 1);
            di.dao().surveyStateDao().storeQningState(state);
            return navigationDestination;

        } catch (MQuestBusinessException e) {
            // A business exception is logged and turned into null.
            log.error("Error while trying to navigate to " + chapter.getName(), e);
        }
        return null;
    }

    /**
     * The chapter's state decides command and target: COMPLETE starts an inspection at the parent
     * chapter and uses command 35, PAUSED uses 19 with the stored resume id, and any other state
     * uses 19 with the next element in the survey tree.
     */
    private ISurveyElement retrieveElementInBranch(Chapter chapter, ISurveyElement currentElement, Survey survey,
                                                   IQuestioningState state) throws MQuestBusinessException
    {

        int commandId;
        Integer nextElementId;
        int chapterId = chapter.getSurveyElementId();
        ChapterStateBL.State chapterState = di.bl().chapterStateBL().getState(chapterId);
        switch (chapterState) {
        case COMPLETE:
            int inspectionStartId = chapter.getParentId();
            di.bl().inspectionBL().initInspection(inspectionStartId, survey, Survey.Inspection.Trigger.on_fast_navigation);
            nextElementId = di.bl().inspectionBL().getNextElementIn(chapterId);
            commandId = 35;
            break;
        case PAUSED:
            commandId = 19;
            // Removing the entry means a paused chapter resumes at its stored point only once.
            nextElementId = (Integer) survey.getResult().getSemicompleteChapterIds().remove(Integer.valueOf(chapterId));
            break;
        default:
            commandId = 19;
            nextElementId = di.bl().sequenceBL().getNextElementInSurveyTree(chapterId, survey);
        }
        di.bl().inspectionBL().enterAdaptionOnFastNavigation(chapter, nextElementId);

        RetrieveElementBL retrieveElementBL = new RetrieveElementBL(di);
        ISurveyElement navigationDestination = retrieveElementBL.retrieveNextElement(commandId, currentElement, nextElementId,
                false, state);
        // Set before hidden-element handling because nextSurveyElement advances from the state's
        // current element; goAnyway is true here.
        state.setCurrentSurveyElement(navigationDestination);
        navigationDestination = handleHiddenElements(navigationDestination, state, commandId, true);
        return navigationDestination;
    }

    /*==================================
     |
     |    Inspections
     |
     ==================================*/

    @Override
    public NavigationModel getFreestyleAuditingNavigationModel() {
        // Same steps as getNavigationModel but with the freestyle auditing model.
        Survey survey = survey();
        if (survey == null) {
            return null;
        }
        ISurveyElement currentElement = survey.state().currentSurveyElement();
        NavigationBL navigation = new NavigationBL(di);
        IBChapter root = navigation.findNavigationRoot(currentElement, survey);
        if (root == null) {
            return null;
        }
        NavigationModel navigationModel = navigation.buildFreestyleAuditingNavigationModel(root);
        navigation.markPositionInNavigation(currentElement, navigationModel, survey);
        navigation.markNavigationTrail(navigationModel, survey);
        return navigationModel;
    }

    /**
     * Skips silently when the survey, questionnaire or result is missing.
     */
    private void saveResult(Survey survey) {
        if (survey == null) {
            return;
        }
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBResult result = survey.getResult();
        if (questionnaire == null || result == null) {
            return;
        }
        di.resultDao().storeResult(result, questionnaire.getQuestionnaireId());
    }

    @Override
    public boolean runsInspection() {
        // False when there is no survey.
        Survey survey = di.model().survey();
        if (survey == null) {
            return false;
        }
        return survey.runsInspection();
    }

    @Override
    public ISurveyElement endInspection() {
        Survey survey = di.model().survey();
        if (survey == null) {
            return null;
        }
        // When the inspection component returns no element, nothing is stored and null is
        // returned.
        ISurveyElement currentSurveyElement = di.bl().inspectionBL().endInspection();
        if (currentSurveyElement == null) {
            return null;
        }
        // The pause point follows the returned element only if no inspection runs anymore; the
        // result is saved either way.
        if (!survey.runsInspection()) {
            survey.getResult().setPausedQuestionID(currentSurveyElement.getSurveyElementId());
        }
        saveResult(survey);

        return currentSurveyElement;
    }

    @Override
    public String inspectionHeaderText() {
        Survey survey = di.model().survey();
        if (survey == null) {
            return "";
        }
        if (!survey.runsInspection()) {
            return "";
        }
        ISurveyElement element = survey.state().currentSurveyElement();
        if (element == null) {
            return "";
        }
        if (QuestionType.getCategory(element) == QuestionType.Category.CHAPTER) {
            return "";
        }
        element.getType();
        return "";
    }

    @Override
    public void enterAdaption() {
        Survey survey = survey();
        if (survey == null) {
            return;
        }
        ISurveyElement currentElement = survey.state().currentSurveyElement();
        if (currentElement == null) {
            return;
        }

        // Unlike endInspection, the pause point is set without an inspection check, and the
        // element is prepared with command 42 after saving.
        di.bl().inspectionBL().enterAdaptionOn(currentElement.getSurveyElementId(), survey);
        survey.getResult().setPausedQuestionID(currentElement.getSurveyElementId());
        saveResult(survey);
        new PrepareElementBL(di).prepareSurveyElementToShow(currentElement, 42);
    }

    @Override
    public ISurveyElement inspectElementWithProperty(String property, String value) {
        // The inspection starts at the chapter matching the property and value and is prepared
        // with command 33; a null start returns null without logging.
        ISurveyElement inspectionBegin = di.bl().inspectionBL().inspectChapter(property, value);
        if (inspectionBegin == null) 
            return null;
        ISurveyElement preparedElement = prepareElement(inspectionBegin, 33);
        if (preparedElement == null) {
            log.error(String.format("Error inspecting chapter with property (%s=%s)!", property, value));
        }
        return preparedElement;
    }

    @Override
    public ISurveyElement inspectDynamicPreset(String dynamicChapterName, String presetVarName, String presetVarValue) {
        ISurveyElement dynamicChapterIteration = di.bl().inspectionBL().inspectDynamicPreset(dynamicChapterName, presetVarName,
                presetVarValue);
        if (dynamicChapterIteration == null) {
            return null;
        }
        // Preset iterations are prepared with command 23, as indexed iterations below are.
        ISurveyElement preparedElement = prepareElement(dynamicChapterIteration, 23);
        if (preparedElement == null) {
            log.error(String.format("Error inspecting preset-iteration of [%s] with parameter [%s=%s]!", dynamicChapterName,
                    presetVarName, presetVarValue));
        }
        return preparedElement;
    }

    @Override
    public ISurveyElement inspectDynamicIteration(String dynamicChapterName, int presentationIndex) {
        ISurveyElement dynamicChapterIteration = di.bl().inspectionBL().inspectDynamicIteration(dynamicChapterName,
                presentationIndex);
        if (dynamicChapterIteration == null) {
            return null;
        }
        ISurveyElement preparedElement = prepareElement(dynamicChapterIteration, 23);
        if (preparedElement == null) {
            log.error(String.format("Error inspecting dynamic-iteration of [%s] with index [%s]!", dynamicChapterName, presentationIndex));
        }
        return preparedElement;
    }

    /**
     * Uses state(), so the callback's survey id decides which state changes; returns null when no
     * state is found or hidden-element handling fails.
     */
    private ISurveyElement prepareElement(ISurveyElement element, int goCommand) {
        try {
            IQuestioningState state = state();
            if (state == null) {
                return null;
            }
            state.setCurrentSurveyElement(element);
            element = handleHiddenElements(element, state, goCommand, true);
            new PrepareElementBL(di).prepareSurveyElementToShow(element, goCommand);
            return element;
        } catch (MQuestBusinessException e) {
            log.error("Cannot prepare element!", e);
        }
        return null;
    }

    /*==================================
     |
     |    Helper for new Features
     |
     ==================================*/

    private ISurveyElement autoProceedOnPreparedElement(ISurveyElement element, int goCommand, IQuestioningState state)
            throws MQuestBusinessException
    {
        // Advances automatically only for command orientation 1 when the element sets the
        // auto-select property, isTypeMC accepts its type and it offers exactly one choice.
        // Example: such an element with one choice is passed at once, and with two choices it is
        // shown.
        if (CommandType.getCommandOrientation(goCommand) != 1) {
            return element;
        }
        boolean isAutoSelect = ElementPropertiesReader.getBoolValue(element,
                "questioning_question_auto_select_and_proceed_with_one_option", false);
        if (!isAutoSelect) {
            return element;
        }
        int type = element.getType();
        if (!QuestionType.isTypeMC(type)) {
            return element;
        }
        if (element.getChoices().length != 1) {
            return element;
        }
        // The single choice is selected on the element's own response, which is then fed into a
        // command-1 step that may auto-proceed again.
        IBChoiceAnswer[] choices = di.bl().choiceAnswerBL().autoSelectSingleChoice(element);
        element.getResponse().setSelectedChoices(choices);
        return nextSurveyElement(1, element.getResponse(), state);
    }

    /**
     * Only non-composite, non-chapter elements of type 8 take part: choice types other than 21 and
     * 30 map one media file, choice type 30 maps a group of files, and choice type 21 does
     * nothing.
     */
    @Deprecated
    private void createMediaTaskMappings(ISurveyElement cse, QuestionType.Category elementCategory,
                                         ISurveyElementResponse response, Survey survey)
    {

        // check if there is something to be handled here
        if (cse == null)
            return;

        // ignore composite questions
        if (elementCategory ==  QuestionType.Category.COMPOSITE)
            return;

        // Ignore chapters
        if (elementCategory ==  QuestionType.Category.CHAPTER)
            return;

        // get some useful information
        String responseText = ((IBResponse) response).getResponseText();

        // A single file is mapped to the result's task when the response text is non-empty, and
        // its mapping is deleted when it is empty. A group first loses every mapping under its
        // name prefix; then each ";"-separated part is mapped as prefix, "+" and the part, so
        // prefix P with text "a;b" stores "P+a" and "P+b".
        IBResult bResult = survey.getResult();
        // Case 1: Single files
        if (cse.getType() == 8
                && cse.getChoiceType() != 21
                && cse.getChoiceType() != 30)
        {
            // Variant 1: Only a single media file is used
            // map mediafile to task
            String mediaFileName =  di.responseValueBL().getMediaFileName(cse, survey);
            // check if response text is not null nor empty
            if (!StringUtil.isNullOrEmptyString(responseText)) {
                // determine the correct task number
                String correspondingTaskID = bResult.getCorrespondingTaskId();
                // store the media-to-task mapping
                di.dao().taskDao().storeMediaTaskMapping(mediaFileName, correspondingTaskID);
            }
            // no response - the user deleted the file in this question
            else {
                // delete the media-to-task mapping
                    di.dao().taskDao().deleteMappingForMediaFile(mediaFileName);
            }
        }
        // Variant 2: Multiple media files separated by ";"
        else if ( cse.getType() == 8
                    && cse.getChoiceType() == 30)
        {
            // map mediafiles to task
            String mediaFileNamePrefix =  di.responseValueBL().getMediaFileName(cse, survey);
            // determine the correct task number
            String correspondingTaskID = bResult.getCorrespondingTaskId();

            // unassign all the media files of this group from the task
            di.dao().taskDao().deleteMappingsForMediaFilePrefix(mediaFileNamePrefix);

            // check if there are files to map
            if (!StringUtil.isNullOrEmptyString(responseText)) {
                // skip the mapping if the custom grid camera property is set
                String propertyKey = MQuestPropertyKeys.CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA;
                // With the custom grid camera property set, the group's mappings stay deleted and
                // nothing new is stored.
                boolean skipIfConfigSet = ElementPropertiesReader.getBoolValue(cse, propertyKey, false);
                if (!skipIfConfigSet) {
                    // split the response text to obtain the media file names
                    String [] mediaFileNameSuffixes = responseText.split(";");
                    // iterate all media files
                    for (int j = 0; j < mediaFileNameSuffixes.length; j++) {
                        // get the media file name
                        String mediaFileName = mediaFileNamePrefix + "+" + mediaFileNameSuffixes[j];
                        // store the media-to-task mapping
                        di.dao().taskDao().storeMediaTaskMapping(mediaFileName, correspondingTaskID);
                    }
                }
            }
        }
    }
}
