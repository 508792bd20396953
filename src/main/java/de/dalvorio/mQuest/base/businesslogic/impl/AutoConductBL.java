/*
 * Automatically conducts the iterations of a dynamic chapter when event type 1 reaches a chapter
 * whose audit_chapter_auto_conduct property is true. Each iteration whose state allows it is
 * entered through a CoreCycleBL with a mocked chapter response. Each element's own response is
 * then submitted until the chapter is reached again or no element is returned. The
 * IQuestioningState passed in is shared by all core cycles, and its current element is set back to
 * the chapter afterwards.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class AutoConductBL {

    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AutoConductBL.class);
    private final DependencyInjection di;

    public AutoConductBL(DependencyInjection di) {
        this.di = di;
    }

    
    /**
     * Only event type 1 on an element of type 104 with the auto-conduct property set changes
     * anything. Any other event, element type or a false property returns without touching the
     * state.
     */
    public void autoConduct(final ISurveyElement currentSurveyElement, final int eventType, final IQuestioningState state) {
        if (currentSurveyElement == null) {
            return;
        }

        switch (eventType) {
        case 1:
            if (ElementPropertiesReader.getBoolValue(currentSurveyElement,
                    "audit_chapter_auto_conduct", false)) {
                final int elementType = currentSurveyElement.getType();
                switch (elementType) {
                // dynamic chapter
                case 104:
                    autoConductDynamicChapter(currentSurveyElement, state);
                    // Sets the chapter as current element again once all iterations are done,
                    // whatever element the core cycles left there.
                    state.setCurrentSurveyElement(currentSurveyElement);
                    break;
                }
            }
            break;
        default:
            return;
        }
    }


    private void autoConductDynamicChapter(final ISurveyElement currentSurveyElement, final IQuestioningState state) {
        final Survey survey = di.model().survey();
        final IBChapter chapter = (IBChapter) currentSurveyElement;

        // A failing iteration is logged and the loop carries on with the next one, so one bad
        // iteration does not stop the rest.
        for (final DynamicChapterIteration iteration : di.bl().dynamicChapterBL()
                .getDynamicChapterIterations(chapter.getChapterId(), survey.getResult())) {
            if (canAutoConductIteration(iteration)) {
                try {
                    autoConductIteration(chapter, iteration, survey, state);
                } catch (MQuestBusinessException e) {
                    //conducting did not finish successfully, continuing with other iterations
                    log.error(String.format("Unknown error while auto-conducting dynamic iteration [%s/%s]",
                            chapter.getVarname(), iteration.getIterationId()),
                            e);
                    // Puts the chapter back as current element before the next iteration starts.
                    state.setCurrentSurveyElement(chapter);
                }
            }
        }
    }

    
    /**
     * The first core cycle uses event 23 with a mocked response for the iteration id. After that,
     * each step submits the returned element's own response with event 1.
     */
    private void autoConductIteration(final IBChapter chapter, final DynamicChapterIteration iteration,
            final Survey survey, final IQuestioningState state) throws MQuestBusinessException {
        final CoreCycleBL coreCycle = new CoreCycleBL(di);
        ISurveyElement element = coreCycle
                .coreCycle(23,
                        di.bl().dynamicChapterBL().mockDynamicChapterResponse(iteration.getIterationId()), survey,
                        state);

        // run through the iteration until the chapter itself is reached again
        while (element != null && element.getSurveyElementId() != chapter.getChapterId()) {
            try {
                element = coreCycle.coreCycle(1, element.getResponse(), survey, state);
            } catch (MQuestBusinessException e) {
                // element response does not validate correctly
                log.info(String.format(
                        "Stopping auto-conduct for iteration [%s/%s] due to element-validation at [%s]: %s",
                        chapter.getVarname(), iteration.getIterationId(), element.getVarname(),
                        e.getMessage()));
                // On a validation failure the same response is sent with event 30, and the loop
                // continues from the element it returns. An exception from this call is not caught
                // here and reaches autoConductDynamicChapter.
                element = coreCycle.coreCycle(30, element.getResponse(), survey, state);
            }
        }
    }

    
    /**
     * Iterations of type 102 may be conducted in state 1 or 2, every other type only in state 1; a
     * null iteration gives false.
     */
    private boolean canAutoConductIteration(final DynamicChapterIteration iteration) {
        boolean canConduct = false;
        
        if (iteration == null) {
            return canConduct;
        }
        
        final int iterationState = iteration.getIterationState();
        if (iteration.getIterationType() != 102) {
            if (iterationState == 1) {
                canConduct = true;
            }
        } else {
            if (iterationState == 1 
                    || iterationState == 2) {
                canConduct = true;
            }
        }
        
        return canConduct;
    }

}
