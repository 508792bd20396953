package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

/**
 * This class encapsulates the core cycle of analyzing a user interaction with the survey rendering
 * and making the necessary transformations to proceed to the next survey element.
 */
public class CoreCycleBL {
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CoreCycleBL.class);
    private final DependencyInjection di;

    /** Constructs the class. */
    public CoreCycleBL(final DependencyInjection di) {
        this.di = di;
    }

    /**
     * Validates the response of a hidden element and modifies its UIN value. With auto increment enabled,
     * the next question response is used instead of the element's own response.
     * In case of error, the error will be logged and the response text is cleared.
     * 
     * @param repeatItemPosition the repeat item position
     * @param element the element to process
     * @param survey The current survey
     * @param autoIncrementEnabled Whether or not auto increment is enabled
     * @return the processed response to the question.
     */
    public IBResponse handleHiddenElement(final int repeatItemPosition, final ISurveyElement element, final Survey survey,
            boolean autoIncrementEnabled) {
        final IBResult result = survey.getResult();
        final IBQuestionnaire questionnaire = survey.getQuestionnaire();

        IBResponse response;
        IBQuestion question = (IBQuestion)element;

        // With auto increment, the response comes from responseBL for the current sub context and
        // repeat position, not from the element.
        if (autoIncrementEnabled) {
            int contextId = result.getSurveyContext().getSubContextId();
            response = di.bl().responseBL().getNextQuestionResponse(question, contextId, repeatItemPosition).response;
        }
        else {
            response = (IBResponse)element.getResponse();
        }

        // Validation and UIN errors never reach the caller; any exception clears the response text
        // instead.
        try {
            di.bl().validationBL().validate(questionnaire, result, question, response);
            di.bl().responseValueBL()
                    .modifyUIN(
                            questionnaire.getQuestionnaireId(),
                            question,
                            result,
                            response);
        }
        catch (Exception e) {
            // resetting the value because of the exception anyway
            log.error("Clearing hidden-response-value due to error while processing: " + e.getMessage());
            response.setResponseText("");
        }

        /* The response text must not be null. */
        if (response.getResponseText() == null) {
            response.setResponseText("");
        }

        return response;
    }

    /**
     * The coreCycle-method takes the response (from the ui) and returns a new survey-element.
     * This survey-element can either be another question or some information-text.
     * 
     * @param repeatItemPosition - The repeat item position.
     * @param userResponse - The given response(s).
     * @param survey - The current survey.
     * @param questioningState - The questioning state.
     * @throws MQuestBusinessException if the response fails validation.
     */
    public ISurveyElement coreCycle(int repeatItemPosition, final ISurveyElementResponse userResponse, final Survey survey,
            final IQuestioningState questioningState) throws MQuestBusinessException {

        /* Retrieve the current SurveyElement which is being displayed. */
        ISurveyElement surveyElement = questioningState.getCurrentSurveyElement();

        /* If the element has a dynamic choice list prepare the response. */
        di.bl().dynamicChoicesBL().applyDynamicChoiceResponse(userResponse, surveyElement);

        /* add element to sequencetree */
        di.bl().sequenceBL().addToResponseSequence(surveyElement);

        /* Save the response. */
        di.bl().responseBL().saveResponse(surveyElement, userResponse);

        // By now the dynamic choices are applied, the element is in the response sequence and the
        // response is saved. A validation failure below does not undo these steps.
        CommandHandlerBL.CommandResult commandResult = new CommandHandlerBL(di)
                .getCommandResult(repeatItemPosition, userResponse, surveyElement, survey);

        // On failure the questioning state still points to the current element.
        if (commandResult.validationMessage != null) {
            // When error occured just throw message exception to inform user.
            throw new MQuestBusinessException(commandResult.validationMessage.getTitle(), commandResult.validationMessage.getMessage());
        }

        /* Retrieve next element depending on CommandResult. */

        RetrieveElementBL retrieveElement = new RetrieveElementBL(di);

        final ISurveyElement ret_SurveyElement = retrieveElement.retrieveNextElement(
                repeatItemPosition,
                surveyElement,
                commandResult.nextElementId,
                commandResult.getOverviewValidation(),
                questioningState);

        /* Prepare the next survey element to be shown. */
        di.bl().prepareElementBL().prepareSurveyElementToShow(ret_SurveyElement, repeatItemPosition);
        // The state is updated only after the element is prepared, so an exception during
        // retrieval or preparation leaves the previous element current.
        questioningState.setCurrentSurveyElement(ret_SurveyElement);

        return ret_SurveyElement;
    }
}
