/*
 * Builds the answer choices of dynamic-choice questions from a QEP expression and maps the chosen
 * choice to and from the response text. prepareDynamicChoices evaluates the expression held in the
 * question's properties and installs the resulting choices as direct answers.
 * preselectDynamicSingleChoice marks the choices whose code equals the stored response text.
 * applyDynamicChoiceResponse writes the selected choice's code back into that text and clears the
 * selection.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DynamicChoicesBL {
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("DynamicChoicesBL");
    private final DependencyInjection di;

    public DynamicChoicesBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * The response is only null-checked. Any error in evaluation or mapping is logged and yields
     * no choices. The direct answers are replaced even then, so a failing expression leaves the
     * question with an empty choice list.
     */
    public void prepareDynamicChoices(IBQuestion question, IBResponse response, String lang) {
        if (question == null || response == null)
            return;

        // only process dynamic choice questions:
        if (question.getType() != 3)
            return;
        if (question.getChoiceType() != 35)
            return;

        String qep = ElementPropertiesReader.getStringValue(question, "element_dynamic_choices_with_qep", "");

        List<IBChoiceAnswer> choices;
        try {
            choices = resolveChoices(qep, question.getQuestionId(), lang);
        } catch (Throwable t) {
            log.error(String.format("Error resolving the dynamic-choices from QEP-expression[%s]", qep), t);
            choices = Collections.emptyList();
        }
        question.setDirectAnswers(choices.toArray(new IBChoiceAnswer[0]));
    }

    /**
     * Expects the expression to yield a List of Maps, each with a non-empty code and an i18n Map
     * that supplies the label for lang. The code may be any object and is turned into text with
     * toString, so 7 becomes "7". Other entries are logged and skipped. Choice ids count from 1
     * over accepted entries only, so for [valid, invalid, valid] the ids are 1 and 2.
     */
    private List<IBChoiceAnswer> resolveChoices(String qep, int questionId, String lang) {
        final Survey survey = di.model().survey();
        if (survey == null)
            return new ArrayList<>();
        final Object qepResult = di.bl().qepBL().evaluate(survey, qep);
        // Any other result, null included, gives an empty list.
        if (!(qepResult instanceof List<?>))
            return new ArrayList<>();
        final List<?> choiceObjects = (List<?>) qepResult;
        final List<IBChoiceAnswer> ret = new ArrayList<>();
        int i = 0;
        for (Object obj : choiceObjects) {
            if (!(obj instanceof Map<?, ?>)) {
                log.error("Invalid choice object - not a Map: " + obj);
                continue;
            }
            final Map<?, ?> choiceMap = (Map<?, ?>) obj;
            final Object codeObj = choiceMap.get("code");
            final String code = codeObj == null ? null : codeObj.toString();
            if (StringUtil.isNullOrEmptyString(code)) {
                log.error("Invalid choice object code: null or empty");
                continue;
            }
            final Object i18nObj = choiceMap.get("i18n");
            if (!(i18nObj instanceof Map<?, ?>)) {
                log.error("Invalid choice object i18n container - not a Map: " + i18nObj);
                continue;
            }
            final String labelText = I18nContainer.get((Map<?, ?>) i18nObj, lang);
            final IBChoiceAnswer a = di.dao().resultDao().createChoiceAnswer(++i, questionId, code, labelText);
            ret.add(a);
        }
        return ret;
    }

    /**
     * Every choice whose code equals the response text is selected, so duplicate codes select
     * several and a null text selects none. The choice factory must return BChoiceAnswer instances
     * for the cast below to succeed.
     */
    public void preselectDynamicSingleChoice(IBQuestion question, IBResponse response) {
        // mark singlechoices as selected with correct code in response

        // dynamic choice - check if a value is set, take the value as choice to
        // preselect
        if (question.getChoiceType() != 35)
            return;

        final String selectedCode = response.getResponseText();
        final IBChoiceAnswer[] origChoices = question.getDirectAnswers();

        // selectedChoices are used, not the directAnswers, so we have to fill them:
        final BChoiceAnswer[] newChoices = new BChoiceAnswer[origChoices.length];
        int i = 0;
        for (IBChoiceAnswer choice : origChoices) {
            final IBChoiceAnswer newChoice = di.dao().resultDao().createChoiceAnswer(choice.getChoiceId(),
                    choice.getSurveyElementId(), choice.getCode(), choice.getText());
            newChoice.setSelected(choice.getCode().equals(selectedCode));
            newChoices[i++] = (BChoiceAnswer) newChoice;
        }
        response.setSelectedChoices(newChoices);
    }

    /**
     * This is the inverse of the preselection. The first selected choice's code becomes the
     * response text, or the text is empty when nothing is selected. The selections are then
     * cleared so only the text carries the answer. The response must be an IBResponse.
     */
    public void applyDynamicChoiceResponse(ISurveyElementResponse response, ISurveyElement qLastPresented) {
        if (qLastPresented == null || response == null)
            return;

        // only process dynamic choice questions:
        if (qLastPresented.getType() != 3)
            return;

        final IBResponse extResp = (IBResponse) response;

        // singlechoice - take selected choice, put code into result
        if (qLastPresented.getChoiceType() == 35) {
            response.setResponseText("");
            for (IChoice choice : extResp.getSelectedChoices())
                if (choice.isSelected()) {
                    response.setResponseText(((IBChoiceAnswer) choice).getCode());
                    break;
                }
            extResp.setSelectedChoices(null);
        }

    }
}
