/*
 * Checks one question's response and throws MQuestI18nMessageException, with a localized alert
 * title and message, at the first rule it breaks; if nothing fails it returns normally. validate
 * works in two phases. First, for required questions, it decides per question type whether any
 * answer exists. Then it runs type-specific checks: choice counts, numeric range, precision and
 * scale, date and text rules, ACL membership, and photo or area counts. Private helpers append the
 * message to a StringBuffer shared with validate and throw at once. Texts come from the property
 * DAO reached through DependencyInjection, and environment and media checks go through the
 * AbstractQuestioningBaseFactory singleton.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.QuestionType;

/**
 * Holds no per-call state beyond the injected DependencyInjection, so one instance can validate
 * any number of questions one after another.
 */
public class ValidationBL {
    /**
     * Logger named by the package plus the simple class name; used only to log the
     * wrong-date-format text before that error is thrown.
     */
    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl." + ValidationBL.class.getSimpleName());

    /**
     * Source of the property DAO, the other business-logic objects and the survey model that the
     * checks call into.
     */
    private final DependencyInjection di;

    public ValidationBL(DependencyInjection di) {
        this.di = di;
    }

    private String i18n(String key) {
        // Resolves a message key to localized text through the property DAO; used by the min/max
        // helpers, while validate looks texts up through its own local dao.
        return this.di.dao().propertyDao().getI18NText(key);
    }

    /**
     * Validates the response of the given question.
     *
     * @throws MQuestI18nMessageException if the response is not valid
     */
    public void validate(IBQuestionnaire survey, IBResult result, IBQuestion question, IBResponse response) throws MQuestI18nMessageException {
        // Fetched once so every error message in this call resolves texts through the same DAO.
        IMQuestPropertiesDAO dao = this.di.dao().propertyDao();
        IChoiceAnswer[] choices = question.getChoices();
        // A null response leaves selectedChoices null, so the count below stays 0.
        IChoice[] selectedChoices = (response != null) ? response.getSelectedChoices() : null;
        int numberOfselectedChoices = 0;
        if (selectedChoices != null) {
            for (int i = 0; i < selectedChoices.length; i++) {
                // The array may hold unselected entries, so only those flagged selected are
                // counted; for example three entries with two selected give a count of 2.
                if (selectedChoices[i].isSelected()) {
                    numberOfselectedChoices++;
                }
            }
        }
        //
        // Question is not answered
        //
        boolean hasAnswers = true;
        if (question.isRequired()) {
            switch(question.getType()){
                case 1:
                case 2:
                {
                    // Required choice questions need at least one selected choice, but the early
                    // return below takes precedence when nothing but codings is offered.
                    hasAnswers = (numberOfselectedChoices != 0);
                    // nothing to check if there are no choices besides codings
                    if (choices == null || choices.length == 0 || choices.length - this.di.bl().choiceAnswerBL().getCodingsCount(choices) == 0) {
                        // Returns from validate itself, so none of the count checks in the second
                        // switch run for such a question.
                        return;
                    }
                }
                    break;
                case 7:
                    // Rank questions get their own message instead of the generic no-answer one,
                    // and it is thrown here rather than through hasAnswers.
                    if (response == null || selectedChoices == null || numberOfselectedChoices <= 0) {
                        throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_NOT_ALL_RANKS"), 2);
                    }
                    break;
                case 3:
                case 4: {
                    String responseText = response.getResponseText();
                    // Either non-empty text or a selected choice counts as an answer.
                    hasAnswers = (responseText != null && !"".equals(responseText)) || (numberOfselectedChoices > 0);
                    switch(question.getChoiceType()) {
                        case 15:
                        case 16:
                            // For choice types 15 and 16 a stored ACL key also counts as an
                            // answer, even when the text is empty.
                            hasAnswers |= (response.getResponseAclKey() != null);
                    }
                    break;
                }
                case 8:
                    // The whole media check depends on the environment supporting this choice
                    // type; if it does not, hasAnswers stays true.
                    if (AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor().isMediaTypeSupported(question.getChoiceType())) {
                        switch(question.getChoiceType()){
                            case 12:
                            case 14:
                            case 18:
                            case 29:
                                // For these choice types the answer is whether a media file
                                // exists. It is located by questionnaire id, the media variable
                                // name, the result's persist id, the choice type and the response
                                // text.
                                hasAnswers = AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor().existsMediaFile(survey.getQuestionnaireId(), di.bl().responseValueBL().getMediaVarname(survey, result, question.getVarname()), result.getPersistId(), question.getChoiceType(), response.getResponseText(), 0);
                                break;
                            case 30: {
                                // This branch and the next read the text from
                                // question.getResponse(), not from the response parameter.
                                String responseText = question.getResponse().getResponseText();
                                // A grid camera question needs at least one grid photo parsed from
                                // the response text; any other question of this choice type only
                                // needs non-empty text.
                                hasAnswers = (isGridCam(question) ? AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getGridPhotosFromSessionResponse(responseText).length > 0 : responseText != null && responseText.length() != 0);
                                break;
                            }
                            case 13:
                            case 21:
                            case 33:
                            case 34: {
                                String responseText = question.getResponse().getResponseText();
                                hasAnswers = (responseText != null && responseText.length() != 0);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                case 10:
                    // Non-empty text or at least one selected choice counts as an answer.
                    hasAnswers = !StringUtil.isNullOrEmptyString(response.getResponseText()) || numberOfselectedChoices > 0;
                    break;
                default:
                    // all other question types need no answer check
                    break;
            }
            if (!hasAnswers) {
                // Reached only for required questions whose type-specific test left hasAnswers
                // false.
                throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_NO_ANSWER"), 2);
            }
        }
        //
        // Minimum choices, maximum choices and value ranges
        //
        StringBuffer buffer = new StringBuffer();
        switch(question.getType()) {
            case 1:
                // exactly one choice is required unless only codings are offered
                if (numberOfselectedChoices != 1 && choices != null && choices.length != 0 && choices.length - this.di.bl().choiceAnswerBL().getCodingsCount(choices) != 0) {
                    throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_CHOICE_REQUIRED"), 2);
                }
                break;
            case 2:
                //
                // Check for single answer AND other answers selected: if a single answer is selected,
                // no other answer may be selected
                //
                String singleAnswerText = null;
                boolean singleAnswer = false;
                boolean otherAnswer = false;
                if (selectedChoices != null) {
                    for (int i = 0; i < selectedChoices.length; i++) {
                        // The cast assumes the response's selected choices are IChoiceAnswer
                        // instances.
                        IChoiceAnswer selChoice = (IChoiceAnswer) selectedChoices[i];
                        if (selChoice.isSelected()) {
                            if (selChoice.isSingleAnswer()) {
                                // The text is recorded before the conflict test so the message can
                                // name the single-answer choice.
                                singleAnswerText = selChoice.getText();
                            }
                            // Catches both orders. If A (other) is selected before B (single), the
                            // test fires at B. If B comes first, singleAnswer is already set when
                            // A arrives. Either way the message quotes B's text.
                            if (singleAnswer || (otherAnswer == true && selChoice.isSingleAnswer() == true)) {
                                buffer.append(dao.getI18NText("VALIDATION_ERROR_SINGLEANSWER_AND_OTHERS_SELECTED")).append("\n").append("\"").append(singleAnswerText).append("\"");
                                throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
                            }
                            if (selChoice.isSingleAnswer()) {
                                singleAnswer = true;
                            }
                            // Set for every selected choice, single answer or not, so any later
                            // selected single-answer choice conflicts.
                            otherAnswer = true;
                        }
                    }
                }
                //
                // check minimum choices, not needed if a single answer is selected
                //
                if (question.hasMinchoice() && !singleAnswer) {
                    // Passing choices lets the helper lower the minimum to the number of
                    // non-coding choices on offer.
                    validateMinChoice(question, choices, numberOfselectedChoices, buffer);
                }
                //
                // check maximum choices
                //
                if (question.hasMaxchoice()) {
                    // Unlike the minimum, the maximum is enforced even when a single answer is
                    // selected.
                    validateMaxChoice(question, numberOfselectedChoices, buffer);
                }
                break;
            case 7:
                if (question.hasMinchoice()) {
                    validateMinChoice(question, choices, numberOfselectedChoices, buffer);
                }
                break;
            case 10:
                // The number of polygons drawn in the response text is used as the count for both
                // bounds.
                int minmaxAreaCount = MediaControl.getNumberOfPolygonsInReponseText(response.getResponseText());
                if (question.hasMinchoice()) {
                    // Null choices means the minimum is not capped by any choice list.
                    validateMinChoice(question, null, minmaxAreaCount, buffer);
                }
                if (question.hasMaxchoice()) {
                    validateMaxChoice(question, minmaxAreaCount, buffer);
                }
                break;
            case 4:
                String responseText = response.getResponseText();
                // Empty or null text skips all numeric checks; whether an answer is required was
                // already decided in the first phase.
                if (responseText != null && !"".equals(responseText)) {
                    try {
                        if (response.getResponseText().startsWith(".") || response.getResponseText().startsWith(",")) {
                            // Writes back into the response, so ".5" is stored as "0.5" and ",5"
                            // as "0,5" before parsing.
                            response.setResponseText("0" + response.getResponseText());
                        }
                        ComparableFloat cf = new ComparableFloat(response.getResponseText());
                        //
                        // check minimum
                        if (question.hasMinvalue() && cf.isLessThan(new ComparableFloat(question.getMinvalue()))) {
                            // The bound is formatted by replaceMinMaxValueForValidationMsg, so
                            // date and time bounds appear in ISO form with a format hint.
                            buffer.append(dao.getI18NText("VALIDATION_ERROR_MINVALUE_UNDERRAN_PART1")).append(" ").append(replaceMinMaxValueForValidationMsg(question, true)).append(" ").append(dao.getI18NText("VALIDATION_ERROR_MINVALUE_UNDERRAN_PART2"));
                            throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
                        }
                        //
                        // check maximum
                        if (question.hasMaxvalue() && cf.isGreaterThan(new ComparableFloat(question.getMaxvalue()))) {
                            buffer.append(dao.getI18NText("VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART1")).append(" ").append(replaceMinMaxValueForValidationMsg(question, false)).append(" ").append(dao.getI18NText("VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART2"));
                            throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
                        }
                        // check precision
                        if (question.hasPrecision() && question.getPrecision() != 0) {
                            if (!cf.fitsPrecision(question.getPrecision())) {
                                buffer.append(dao.getI18NText("VALIDATION_ERROR_PRECISION_EXCEEDED_PART1")).append(" ").append(question.getPrecision()).append(" ").append(dao.getI18NText("VALIDATION_ERROR_PRECISION_EXCEEDED_PART2"));
                                throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
                            }
                        }
                        // check scale
                        if (question.hasScale() && !cf.fitsScale(question.getScale())) {
                            buffer.append(dao.getI18NText("VALIDATION_ERROR_SCALE_EXCEEDED_PART1")).append(" ").append(question.getScale()).append(" ").append(dao.getI18NText("VALIDATION_ERROR_SCALE_EXCEEDED_PART2"));
                            throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
                        }
                    } catch (NumberFormatException ex) {
                        // A NumberFormatException from parsing the response or a bound is reported
                        // as "not a number".
                        throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_NOT_A_NUMBER"), 2);
                    }
                }
                break;
            case 3:
                if (question.getChoiceType() == 9) {
                    try {
                        if (!this.di.bl().choiceAnswerBL().isCodingSelected(response)) {
                            //Get Day, Month, Year from response: dd.mm.yyyy
                            int day = Integer.parseInt(response.getResponseText().substring(0, 2));
                            int month = Integer.parseInt(response.getResponseText().substring(3, 5));
                            int year = Integer.parseInt(response.getResponseText().substring(6, 10));
                            if (!AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().isDateValid(day, month, year)) {
                                throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_DATE_NOT_VALID"), 2);
                            }
                        }
                    } catch (MQuestI18nMessageException e) {
                        throw e;
                    } catch (Exception e) {
                        log.error(dao.getI18NText("VALIDATION_ERROR_DATE_HAS_WRONG_FORMAT"));
                        throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_DATE_HAS_WRONG_FORMAT"), 2);
                    }
                }
                String responseTextSV = response.getResponseText();
                int length = (responseTextSV != null) ? responseTextSV.length() : 0;
                // check characters
                if (question.getCharacters() == 2 && length > 0) {
                    // digits are NOT allowed
                    if (AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().matchRegEx(NUM_CHECK, response.getResponseText())) {
                        throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), dao.getI18NText("VALIDATION_ERROR_NOT_CHARACTERS_ONLY"), 2);
                    }
                }
                // check maximum characters
                if (question.hasPrecision() && question.getPrecision() != 0) {
                    // For text questions precision is a maximum length; for example precision 10
                    // rejects an 11-character answer.
                    if (length > question.getPrecision()) {
                        // only for standard text fields, aztec fields may contain more characters
                        if (!ElementPropertiesReader.getBoolValue(question, "questioning_question_aztec_reader", false)) {
                            buffer.append(dao.getI18NText("VALIDATION_ERROR_MAXCHARACTERS_EXCEEDED_PART1")).append(" ").append(question.getPrecision()).append(" ").append(dao.getI18NText("VALIDATION_ERROR_MAXCHARACTERS_EXCEEDED_PART2"));
                            throw new MQuestI18nMessageException(dao.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
                        }
                    }
                }
                // Runs for every question of this type, after the date and text checks have
                // passed.
                validateACL(survey, result, question, response);
                break;
            case 8:
                if (question.getChoiceType() == 30) {
                    // Only choice type 30 among these questions gets a photo count check.
                    validateMultiPictureMinMax(question, buffer);
                }
                break;
        }
    }

    private void validateMultiPictureMinMax(IBQuestion question, StringBuffer buffer) throws MQuestI18nMessageException {
        // Nothing to check without either bound, so the response lookup is skipped.
        if (question.hasMinchoice() == false && question.hasMaxchoice() == false) {
            return;
        }
        // The context comes from the survey model's current result, not from the result passed to
        // validate.
        SurveyElementContext ctx = SurveyElementContext.obtain(this.di.model().survey().getResult());
        ResponseBL.Response.Value val = this.di.bl().responseBL().getTypedValue(ctx.getContextId(), ctx.getSubContextId(), question, true);
        // Only a FILE_COUNT value carries a photo count; any other value type ends the check
        // without error.
        if (val.type != ResponseBL.Response.Type.FILE_COUNT) {
            return;
        }
        Integer photoCount = (Integer) val.object;
        if (question.hasMinchoice()) {
            validateMinChoice(question, null, photoCount, buffer);
        }
        if (question.hasMaxchoice()) {
            validateMaxChoice(question, photoCount, buffer);
        }
    }

    /**
     * Uses numberOfselectedChoices as a generic count: selected choices, polygon areas or photos,
     * depending on the caller.
     */
    private void validateMinChoice(IBQuestion question, IChoice[] choices, int numberOfselectedChoices, StringBuffer buffer) throws MQuestI18nMessageException {
        int minChoice = question.getMinchoice();
        if (choices != null) {
            ChoiceAnswerBL choiceAnswerBL = this.di.bl().choiceAnswerBL();
            // Caps the minimum at the number of non-coding choices, so it can always be met. With
            // minchoice 5 and 4 choices of which 1 is a coding, the minimum becomes 3.
            if (minChoice > choices.length - choiceAnswerBL.getCodingsCount(choices)) {
                minChoice = choices.length - choiceAnswerBL.getCodingsCount(choices);
            }
        }
        if (numberOfselectedChoices < minChoice) {
            // The message names areas for heatmap types, photos for choice type 30, and answers
            // otherwise; the required minimum is appended after it.
            if (!QuestionType.isTypeHeatmap(question.getType())) {
                if (30 == question.getChoiceType()) {
                    buffer.append(i18n("VALIDATION_MORE_PHOTOS_REQUIRED"));
                } else {
                    buffer.append(i18n("VALIDATION_MORE_ANSWERS_REQUIRED"));
                }
            } else {
                buffer.append(i18n("VALIDATION_MORE_AREAS_REQUIRED"));
            }
            buffer.append(" ").append(minChoice);
            throw new MQuestI18nMessageException(i18n("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
        }
    }

    private void validateMaxChoice(IBQuestion question, int numberOfSelectedChoices, StringBuffer buffer) throws MQuestI18nMessageException {
        // No cap applies here; the configured maximum is compared directly and appended to the
        // message.
        if (numberOfSelectedChoices > question.getMaxchoice()) {
            if (!QuestionType.isTypeHeatmap(question.getType())) {
                if (30 == question.getChoiceType()) {
                    buffer.append(i18n("VALIDATION_LESS_PHOTOS_REQUIRED"));
                } else {
                    buffer.append(i18n("VALIDATION_LESS_ANSWERS_REQUIRED"));
                }
            } else {
                buffer.append(i18n("VALIDATION_LESS_AREAS_REQUIRED"));
            }
            buffer.append(" ").append(question.getMaxchoice());
            throw new MQuestI18nMessageException(i18n("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), buffer.toString(), 2);
        }
    }

    /**
     * Validates the given ACL response.
     * 
     * @param question the given {@code IBQuestion} object,
     * @param response the selected response of the given question.
     * 
     * @throws MQuestI18nMessageException if the ACL response is not valid.
     */
    private void validateACL(IBQuestionnaire survey, IBResult result, IBQuestion question, IBResponse response) throws MQuestI18nMessageException {
        int choiceType = question.getChoiceType();
        // The check covers questions with a non-empty auto-completion list or choice type 15 or
        // 16, and only when the element property below demands an entry.
        boolean isUserSpecifiedDefaultAclQuestion = !StringUtil.isNullOrEmptyString(question.getAutoCompletionList()) || choiceType == 15 || choiceType == 16;
        if (isUserSpecifiedDefaultAclQuestion && isAclEntryRequired(question)) {
            DefaultMutableACLSource aclSource = this.di.bl().aclBL().getQuestionAclSource(survey, result, question);
            String responseText = response.getResponseText();
            // A stored ACL key takes priority; without one, the typed text is looked up as the
            // key.
            String aclKey = !StringUtil.isNullOrEmptyString(response.getResponseAclKey()) ? response.getResponseAclKey() : responseText;
            // Only an entry that getAccurateACLEntry finds for the key is accepted; a null result
            // rejects the response.
            if (aclSource.getAccurateACLEntry(aclKey) == null) {
                throw new MQuestI18nMessageException(this.di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), this.di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ACL_RESPONSE_ALERT_MESSAGE"), 2);
            }
        }
    }

    /**
     * Checks whether the {@code question} requires a single ACL entry.
     * 
     * @param question the given {@code IBQuestion} object.
     * 
     * @return {@code true} if a single ACL entry is required or {@code false} otherwise.
     */
    private boolean isAclEntryRequired(IBQuestion question) {
        // Reads the element property with false as the default, so questions without it skip the
        // ACL check.
        return new ElementPropertiesReader(question.getElementProperties()).getElementProperty("questioning_question_acl_required", false);
    }

    /**
     * Builds the bound shown in min/max error messages; a null question yields an empty string.
     */
    private String replaceMinMaxValueForValidationMsg(IBQuestion question, boolean isMinimum) {
        String value = "";
        if (question != null) {
            IMQuestPropertiesDAO dao = this.di.dao().propertyDao();
            if (question.getType() == 4 && question.getChoiceType() == 25) {
                // For choice type 25 the bound is shown as an ISO date. If conversion returns
                // null, the raw bound is shown instead, but the date-format hint is still added.
                String convertedDateStr = DateTimeUtil.getIsoDateFormat(isMinimum ? question.getMinvalue() : question.getMaxvalue());
                if (convertedDateStr != null) {
                    value = convertedDateStr + " " + dao.getI18NText("VALIDATION_ERROR_MINMAX_DATEFORMAT_INFO");
                } else {
                    value = (isMinimum ? question.getMinvalue() : question.getMaxvalue()) + " " + dao.getI18NText("VALIDATION_ERROR_MINMAX_DATEFORMAT_INFO");
                }
            } else if (question.getType() == 4 && question.getChoiceType() == 26) {
                // Same as above for choice type 26, with an ISO time and the time-format hint.
                String convertedDateStr = DateTimeUtil.getIsoTimeFormat(isMinimum ? question.getMinvalue() : question.getMaxvalue());
                if (convertedDateStr != null) {
                    value = convertedDateStr + " " + dao.getI18NText("VALIDATION_ERROR_MINMAX_TIMEFORMAT_INFO");
                } else {
                    value = (isMinimum ? question.getMinvalue() : question.getMaxvalue()) + " " + dao.getI18NText("VALIDATION_ERROR_MINMAX_TIMEFORMAT_INFO");
                }
            } else {
                value = isMinimum ? question.getMinvalue() : question.getMaxvalue();
            }
        }
        return value;
    }

    /**
     * With ".*" on both sides this matches any text that contains a digit.
     */
    private static final String NUM_CHECK = ".*([0-9]+).*";

    private boolean isGridCam(ISurveyElement elem) {
        // Defaults to false, so elements without the property are not treated as grid cameras.
        return ElementPropertiesReader.getBoolValue(elem, MQuestPropertyKeys.CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA, false);
    }
}
