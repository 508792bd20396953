package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.CondtionsValidTO;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.mese.types.ConditionsType;
import de.dalvorio.mQuest.mese.types.OperatorType;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Hashtable;

/**
 * Business class for handling of logical expressions like pre-, post- and chapterfilterconditions for
 * question or questionnaire flow control and data integrity.
 */
public class ConditionBL {
    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ConditionBL.class.getName());
    private final DependencyInjection   di;

    /**
     * The constructor for this Business logic class.
     */
    public ConditionBL(final DependencyInjection di) {
        this.di = di;
    }

    /**
     * Checks if a question may appear with respect to a condition tag.
     * 
     * @param question the question to check
     * @param result the current result
     * @param questionnaire the questionnaire
     * @param pathCache the path cache
     * @return id of the next question to present.
     * @throws MQuestI18nMessageException
     *             if a possible backward branching is attempted
     */
    public int checkPreConditions(final IBQuestion question, final IBResult result, final IBQuestionnaire questionnaire,
            final Hashtable pathCache) throws MQuestI18nMessageException {
        /*
         * gotoQuest:
         * If -1 --> move to the following showable element.
         * If -2 --> move to the end or chapter overview above.
         * If -3 --> move to the end of the current chapter.
         * else --> jump to the given id, checked against the current sequence-tree.
         */

        int gotoQuest = checkPrecondition(question, result, questionnaire);
        // The codes -1, -2 and -3 are resolved here into element ids through the sequence, so they
        // never reach checkNextQuestionId.
        if (gotoQuest == -1) {
            gotoQuest = di.bl().sequenceBL().getFollowingShowableElement(
                    question.getQuestionId(),
                    questionnaire,
                    result,
                    pathCache);
        }
        else if (gotoQuest == -2) {
            gotoQuest = getEndOrChapteroverviewGotoId(question, result, questionnaire, pathCache);
        }
        else if (gotoQuest == -3) {
            // Chapter == -3
            gotoQuest = di.bl().sequenceBL().getGotoID4EndOfCurrentChapter(
                    question,
                    questionnaire,
                    result,
                    result.getQuestioningTree());
        }
        else if (gotoQuest != question.getQuestionId()) {
            // A goto to the question itself means it is shown, so only a jump to another id is
            // checked. That check may throw for a disallowed jump, or clear the sequence tree back
            // to the target.
            checkNextQuestionId(gotoQuest, questionnaire, question, result, MQuestConfiguration.dataLogging, pathCache);
        }

        return gotoQuest;
    }

    /**
     * Non-strict variant; delegates to the four-argument check below with strict set to false.
     */
    public boolean checkChapterFilterCondition(final IBChapter chapter, final IBResult result,
            final IBQuestionnaire questionnaire) {
        return checkChapterFilterCondition(chapter, result, questionnaire, false);
    }

    public boolean checkChapterFilterCondition(final IBChapter chapter, final IBResult result, final IBQuestionnaire questionnaire,
            final boolean strict) {
        // Expression Filter
        final String expression = chapter.getFilterExpression();
        // No filter means the chapter is always shown. A whitespace-only expression is not caught
        // here; it reaches solveExpression trimmed to an empty string.
        if (expression == null || expression.isEmpty()) {
            return true;
        }

        // use QuestionnaireElementProperties for the solveExpression method
        return di.bl().expressionBL().solveExpression(
                expression.trim(),
                questionnaire,
                result,
                ElementPropertiesReader.useQep(chapter),
                strict);
    }

    /**
     * Checks if some other question must/should be asked after showing/asking the current question
     * based on the given interviewing results.
     * 
     * @param question The question to check
     * @param questionnaire The active questionnaire
     * @param result The active result
     * @param pathCache The path cache
     * @return The failed condition with the next question ID to use, or null if no post condition applies
     */
    public CondtionsValidTO checkPostConditions(final IBQuestion question, final IBQuestionnaire questionnaire,
            final IBResult result, final Hashtable pathCache) throws MQuestI18nMessageException {
        // Callers must handle a null return, which means no post condition applies.
        CondtionsValidTO condTo = checkPostCondition(questionnaire, result, question);

        if (condTo == null) {
            return null;
        }

        // The target is overwritten in the same object, so a validation text set by
        // checkPostCondition is returned together with the resolved id.
        if (condTo.gotoQuest == -1) {
            condTo.gotoQuest = di.bl().sequenceBL().getFollowingShowableElement(
                    question.getQuestionId(),
                    questionnaire,
                    result,
                    pathCache);
        }
        else if (condTo.gotoQuest == -2) {
            condTo.gotoQuest = getEndOrChapteroverviewGotoId(question, result, questionnaire, pathCache);
        }
        else if (condTo.gotoQuest == -3) {
            // Chapter == -3
            condTo.gotoQuest = di.bl().sequenceBL().getGotoID4EndOfCurrentChapter(
                    question,
                    questionnaire,
                    result,
                    result.getQuestioningTree());
        }
        else {
            // Unlike the pre-condition path, a goto to the question's own id is also passed on.
            // checkNextQuestionId still requires it to be in the questioning sequence before
            // returning.
            checkNextQuestionId(
                    condTo.gotoQuest,
                    questionnaire,
                    question,
                    result,
                    MQuestConfiguration.dataLogging,
                    pathCache);
        }

        return condTo;
    }

    /**
     * Checks if a question may appear with respect to a condition tag.
     * This method runs through all or-Blocks and for each, through
     * the list of and Conditions.
     * If all and-conditions of one or-block are true, the question must be presented.
     * 
     * @param question The question to check
     * @param result The current result
     * @param questionnaire The questionnaire
     * @return The question's own ID if it can be presented, otherwise the ID to go to (-1 or -2 for special targets)
     */
    public int checkPrecondition(final IBQuestion question, final IBResult result, final IBQuestionnaire questionnaire) {

        // Type 1 conditions are evaluated first; an unfulfilled one overrides the precondition
        // block entirely.
        CondtionsValidTO condTo = checkPreBranching(question, questionnaire, result);

        int gotoQuest = condTo.gotoQuest;

        if (gotoQuest == -1) {
            return -1;
        }
        else if (gotoQuest == -2) {
            return -2;
        }

        // Any other id from branching, including -3, is returned without evaluating the
        // precondition.
        if (gotoQuest != question.getQuestionId()) {
            return gotoQuest;
        }

        // The current question will be shown currently so gotoQuest is not necessary
        gotoQuest = question.getQuestionId();

        // Without or-blocks the question is always shown.
        if (question.getPrecondition() == null
                || question.getPrecondition().getOr() == null
                || question.getPrecondition().getOr().length == 0) {
            if (log.isDebugEnabled()) {
                log.debug("no precondition defined");
            }

            return gotoQuest;
        }

        // Any exception below is logged and the question's own id is returned, so the question is
        // shown. This includes a NumberFormatException from a non-numeric choice value, or a
        // missing referenced question.
        try {
            if (log.isDebugEnabled()) {
                log.debug("currentResult: " + result);
            }

            /* If result is not existing, return gotoQuest. */
            if (result != null) {
                // Or-blocks are tried in order; the first block whose and-conditions all hold
                // shows the question.
                for (int i = 0; i < question.getPrecondition().getOr().length; i++) {
                    // An or-block with a null and-array is skipped and never matches.
                    if (question.getPrecondition().getOr()[i].getAnd() != null) {
                        int j;
                        for (j = 0; j < question.getPrecondition().getOr()[i].getAnd().length; j++) {
                            And cond = question.getPrecondition().getOr()[i].getAnd()[j];
                            // The referenced question and its response are looked up by the
                            // condition's question id, not by the current question.
                            boolean isCheckTrue = checkCondition(
                                    cond,
                                    questionnaire,
                                    di.dao().questionnaireDao().getQuestion(cond.getQuestionId(), questionnaire),
                                    di.bl().sequenceBL().getResponse(cond.getQuestionId(), result, questionnaire),
                                    result);

                            if (!isCheckTrue) {
                                if (log.isDebugEnabled()) {
                                    log.debug("condition is NOT true --> cancel this or");
                                }

                                // One false condition ends this or-block, leaving j below the
                                // array length.
                                break;
                            }
                        }

                        // j reaches the length only when no break occurred, so an empty and-array
                        // matches at once and shows the question.
                        if (j == question.getPrecondition().getOr()[i].getAnd().length) {
                            if (log.isDebugEnabled()) {
                                log.debug("all conditions for this or were true --> take this question");
                            }

                            return question.getQuestionId();
                        }
                    }
                }
            }

            /* This is reached if either the result is not existing or no And block is fulfilled. */

            if (question.getPrecondition().getElsegotoquest() == -1) {
                if (log.isDebugEnabled()) {
                    log.debug("NO or is true and NO elsegotoquest is defined --> take nextquest");
                }

                return -1;
            }

            else if (question.getPrecondition().getElsegotoquest() == -2) {
                return -2;
            }

            if (log.isDebugEnabled()) {
                log.debug("NO or is true and elsegotoquest is defined --> take elsegotoquest");
            }

            // Any other else-target, including -3, is returned as is and resolved by the caller.
            gotoQuest = question.getPrecondition().getElsegotoquest();
        }
        catch (Exception e) {
            log.error("checkPrecondition(): Unable to check precondition (" + questionnaire.getQuestionnaireId() + ").", e);
        }

        return gotoQuest;
    }

    /**
     * Returns the filtered parent of the question's filtered parent, or -1 if the question has no filtered parent.
     */
    private int getEndOrChapteroverviewGotoId(final IBQuestion question, final IBResult result,
            final IBQuestionnaire questionnaire, final Hashtable pathCache) {

        // Walks two levels up the filtered tree. It returns -1 only when the question itself has
        // no filtered parent; the second lookup's result is returned unchecked.
        int parentId = di.bl().sequenceBL().getFilteredParentIdOfElement(
                question.getQuestionId(),
                questionnaire,
                result,
                pathCache);
        if (parentId == -1) {
            return -1;
        }

        parentId = di.bl().sequenceBL().getFilteredParentIdOfElement(
                parentId,
                questionnaire,
                result,
                pathCache);

        return parentId;
    }

    private boolean checkCondition(final And and, final IBQuestionnaire questionnaire, final IBQuestion question,
            final IBResponse response, final IBResult result) {
        // A missing referenced question throws here, which checkPrecondition catches and logs.
        if (and == null || question == null) {
            throw new IllegalArgumentException("argument(s) cannot be null");
        }

        IBQuestion refQuestion = question;
        IBResponse refQuestionresponse = response;

        /* Without a response or a value to compare with, the condition is false. */
        if (refQuestionresponse == null || and.getValue() == null) {
            return false;
        }

        /* Is checked question in sequence? */
        if (!di.bl().sequenceBL().isElementInSequence(
                and.getQuestionId(),
                TreeType.RESULT,
                result.getResultTree(),
                questionnaire,
                result)) {
            if (log.isDebugEnabled()) {
                log.debug("refQuestion is NOT in sequence --> precondition is false");
            }
            // A response to a question outside the result sequence never satisfies a condition.
            return false;
        }

        if (log.isDebugEnabled()) {
            log.debug("condition (and): " + and.getQuestionId() + " " + OperatorType.matchType(and.getOperator()) + " "
                    + and.getValue());
        }

        if (log.isDebugEnabled()) {
            log.debug("refQn: " + refQuestion);
        }
        if (log.isDebugEnabled()) {
            log.debug("refQnAnswer: " + refQuestionresponse);
        }

        ChoiceAnswerBL choiceAnswerBL = di.bl().choiceAnswerBL();

        // Operators 7 (selected) and 8 (not selected) are checked before coding and question type,
        // so they apply to any question with a non-empty value. The value must parse as an int
        // choice id.
        if ((and.getValue().length() != 0) && (and.getOperator() == 7)) {
            /*
             * If the choice is selected, the condition is true.
             * No coding needs to be checked or any other condition.
             */
            return choiceAnswerBL.isOwnChoiceAnswerSelected(refQuestionresponse, Integer.parseInt(and.getValue()));
        }

        if ((and.getValue().length() != 0) && (and.getOperator() == 8)) {
            /*
             * If the choice is not selected, the condition is true.
             * No coding needs to be checked or any other condition.
             */
            return !choiceAnswerBL.isOwnChoiceAnswerSelected(refQuestionresponse, Integer.parseInt(and.getValue()));
        }

        // Once a coding is selected, only operator 2 (not equal) is true, for every value and
        // question type.
        if (choiceAnswerBL.isCodingSelected(refQuestionresponse)) {
            return (and.getOperator() == 2);
        }
        else if (QuestionType.isTypeMC(refQuestion.getType())) {
            // For MC questions the value is a choice id. Only operators 1 and 2 are handled;
            // others fall through to false.
            if (and.getValue().length() != 0) {
                switch (and.getOperator()) {
                    case 1:
                        return choiceAnswerBL.isOwnChoiceAnswerSelected(refQuestionresponse, Integer.parseInt(and.getValue()));
                    case 2:
                        return !choiceAnswerBL.isOwnChoiceAnswerSelected(refQuestionresponse, Integer.parseInt(and.getValue()));
                    default:
                        break;
                }
            }
        }
        else if (QuestionType.isTypeRANK(refQuestion.getType())) {
            // Only the first entry of the selected choices is compared, and it must also be
            // flagged as selected. Other entries in the list do not count.
            if (and.getValue().length() != 0) {
                boolean isChoiceSelected = false;
                IChoice[] selectedChoices = refQuestionresponse.getSelectedChoices();

                if ((selectedChoices != null) && (selectedChoices.length > 0)) {
                    if ((selectedChoices[0].getChoiceId() == Integer.parseInt(and.getValue()))
                            && (selectedChoices[0].isSelected())) {
                        isChoiceSelected = true;
                    }
                }
                switch (and.getOperator()) {
                    case 1:
                        return isChoiceSelected;
                    case 2:
                        return !isChoiceSelected;
                    default:
                        break;
                }
            }
        }
        else if (refQuestionresponse.getResponseText() == null) {
            // Other question types with no response text never match, whatever the operator.
            return false;
        }
        else {
            // An empty value tests for presence: operator 1 matches an empty response text and
            // operator 2 a non-empty one. Other operators give false.
            if (and.getValue().length() == 0) {
                boolean retVal = false;

                switch (and.getOperator()) {
                    case 1:
                        retVal = (refQuestionresponse.getResponseText().length() == 0);
                        break;
                    case 2:
                        retVal = (refQuestionresponse.getResponseText().length() != 0);
                        break;
                    default:
                        break;
                }

                return retVal;
            }

            // An empty response against a non-empty value only satisfies operator 2 (not equal).
            if (refQuestionresponse.getResponseText().length() == 0) {
                return (and.getOperator() == 2);
            }
            /* Operators: 1 equal, 2 not equal, 3 greater, 4 greater or equal, 5 less, 6 less or equal. */
            if (refQuestion.getType() == 4) {
                // Type 4 responses are compared as numbers, so 10 is greater than 9 here.
                ComparableFloat cf = new ComparableFloat(refQuestionresponse.getResponseText());
                ComparableFloat condition = new ComparableFloat(and.getValue());

                boolean retVal = false;

                switch (and.getOperator()) {
                    case 1:
                        /* compare floats(doubles) */
                        retVal = cf.isEqualTo(condition);
                        break;
                    case 2:
                        /* compare floats(doubles) */
                        retVal = !cf.isEqualTo(condition);
                        break;
                    case 3:

                        /* compare floats(doubles) */
                        retVal = cf.isGreaterThan(condition);
                        break;
                    case 4:
                        /* compare floats(doubles) */
                        retVal = cf.isGreaterThanOrEqualTo(condition);
                        break;
                    case 5:
                        /* compare floats(doubles) */
                        retVal = cf.isLessThan(condition);
                        break;
                    case 6:
                        /* compare floats(doubles) */
                        retVal = cf.isLessThanOrEqualTo(condition);
                        break;
                    default:
                        break;
                }

                return retVal;
            }
            else if (refQuestion.getType() == 3) {

                // Type 3 responses are compared with String.compareTo, which is lexicographic. For
                // example, "10" is less than "9" because '1' sorts before '9'.
                boolean retVal = false;

                switch (and.getOperator()) {
                    case 1:
                        retVal = refQuestionresponse.getResponseText().equals(and.getValue());
                        break;
                    case 2:
                        retVal = !refQuestionresponse.getResponseText().equals(and.getValue());
                        break;
                    case 3:
                        retVal = refQuestionresponse.getResponseText().compareTo(and.getValue()) > 0;
                        break;
                    case 4:
                        retVal = refQuestionresponse.getResponseText().compareTo(and.getValue()) >= 0;
                        break;
                    case 5:
                        retVal = refQuestionresponse.getResponseText().compareTo(and.getValue()) < 0;
                        break;
                    case 6:
                        retVal = refQuestionresponse.getResponseText().compareTo(and.getValue()) <= 0;
                        break;

                    default:
                        break;
                }

                return retVal;
            }
        }
        // This is reached for MC or RANK conditions with an empty value or another operator, and
        // for types other than 3 and 4 with a non-empty value.
        return false;
    }

    /**
     * Only type 1 conditions count here. The first unfulfilled one in array order supplies the
     * goto; otherwise the question's own id signals no branching.
     */
    private CondtionsValidTO checkPreBranching(final IBQuestion question, final IBQuestionnaire questionnaire,
            final IBResult result) {
        final CondtionsValidTO conTO = new CondtionsValidTO();
        final Condition[] condArr = question.getConditions();

        if (condArr != null) {
            // use QuestionnaireElementProperties for the isConditionFulfilled method
            final boolean useQep = ElementPropertiesReader.useQep(question);

            for (int i = 0; i < condArr.length; i++) {
                if (1 == ConditionsType.matchType(condArr[i].getConditionType())) {
                    final String formula = condArr[i].getFormula();
                    if (!di.bl().expressionBL().isConditionFulfilled(formula, questionnaire, result, useQep)) {
                        conTO.gotoQuest = condArr[i].getGotoQuest();
                        return conTO;
                    }
                }
            }
        }

        conTO.gotoQuest = question.getQuestionId();

        return conTO;
    }

    /**
     * Returns the first unfulfilled type 2 condition, with its validation text, before any
     * fulfilled type 3 condition, so a failed validation always wins over a branch. Returns null
     * when neither applies.
     */
    private CondtionsValidTO checkPostCondition(final IBQuestionnaire questionnaire, final IBResult result,
            final IBQuestion question) {
        final Condition[] condArr = question.getConditions();

        if (condArr != null) {
            // use QuestionnaireElementProperties for the isConditionFulfilled method
            final boolean useQep = ElementPropertiesReader.useQep(question);

            /* FIRST run: conditions of type 2 that are not fulfilled, with validation text */
            for (int i = 0; i < condArr.length; i++) {
                if (2 == ConditionsType.matchType(condArr[i].getConditionType())) {
                    final String formula = condArr[i].getFormula();
                    if (!di.bl().expressionBL().isConditionFulfilled(formula, questionnaire, result, useQep)) {
                        CondtionsValidTO conTO = new CondtionsValidTO();
                        conTO.gotoQuest = condArr[i].getGotoQuest();

                        // Only "de" selects the German text; any other language, including null,
                        // gets the English one.
                        if ("de".equals(questionnaire.getCurrentLanguage())) {
                            conTO.validationtext = condArr[i].getValidationTextDe();
                        }
                        else {
                            conTO.validationtext = condArr[i].getValidationTextEn();
                        }

                        return conTO;
                    }
                }
            }

            /* SECOND run: conditions of type 3 that are fulfilled */
            for (int i = 0; i < condArr.length; i++) {
                if (3 == ConditionsType.matchType(condArr[i].getConditionType())) {
                    final String formula = condArr[i].getFormula();
                    if (di.bl().expressionBL().isConditionFulfilled(formula, questionnaire, result, useQep)) {
                        final CondtionsValidTO conTO = new CondtionsValidTO();
                        conTO.gotoQuest = condArr[i].getGotoQuest();
                        return conTO;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Checks the given goto id against the sequence trees. Backward jumps clear the sequence tree up to the goto id.
     * 
     * @param gotoId next question id according to the conditions of the current question; -1 is ignored.
     * @throws MQuestI18nMessageException when the jump is not allowed.
     */
    public void checkNextQuestionId(final int gotoId, final IBQuestionnaire questionnaire, final IBQuestion question,
            final IBResult result, boolean dataLogging, final Hashtable pathCache) throws MQuestI18nMessageException {

        if (gotoId == -1) {
            return;
        }

        /* The goto id must be in the questioning sequence. */
        if (!di.bl().sequenceBL().isElementInSequence(
                gotoId,
                TreeType.QUESTIONING,
                result.getQuestioningTree(),
                questionnaire,
                result)) {
            // showConditionGotoError always throws, so past this point the goto id is in the
            // questioning sequence.
            showConditionGotoError(questionnaire, question, result, pathCache);
        }

        // With data logging only the membership check above applies; backward jumps are neither
        // refused nor cleared.
        if (dataLogging) {
            return;
        }

        if (question.getQuestionId() == gotoId) {
            return;
        }

        // A jump to the element that would follow anyway is treated as a forward jump.
        if (di.bl().sequenceBL().getFollowingShowableElement(question.getQuestionId(), questionnaire, result, pathCache) == gotoId) {
            return;
        }

        // Only backward jumps, or targets missing from the sequence tree, go on to the quick test
        // and clearing steps below.
        if (!isGotoIdFirstOrNotInSeqTree(question.getQuestionId(), gotoId, questionnaire, result, pathCache)) {
            return;
        }

        /* If a quicktest is active, the user must not jump backwards. */
        if (di.bl().quickTestBL().isQuickTestActive()) {
            // The quick test check comes before clearing, so a refused jump leaves the sequence
            // tree unchanged.
            throw new MQuestI18nMessageException(
                    di.dao().propertyDao().getI18NText("QUICK_TEST_JUMP_BACKWARDS_ERROR_TITLE"),
                    di.dao().propertyDao().getI18NText("QUICK_TEST_JUMP_BACKWARDS_ERROR_MESSAGE"),
                    2);
        }

        if (!di.bl().sequenceBL()
                .isElementInSequence(gotoId, TreeType.RESULT, result.getResultTree(), questionnaire, result)) {
            showConditionGotoError(questionnaire, question, result, pathCache);
        }
        else {
            // Clearing back to the goto id only happens when the target is also in the result
            // sequence.
            di.bl().sequenceBL().clearSequenceTreeTillGotoID(gotoId, question.getQuestionId(), questionnaire, result, pathCache);
        }

    }

    private void showConditionGotoError(final IBQuestionnaire questionnaire, final IBQuestion question, final IBResult result,
            final Hashtable pathCache) throws MQuestI18nMessageException {

        // The message shows the external id of the current question, not of the goto target.
        int externQnId = di.bl().sequenceBL().getExternQnId4InternQnId(
                question.getQuestionId(),
                questionnaire,
                result,
                result.getQuestioningTree(),
                pathCache);
        log.info("Error at question " + externQnId
                + ". Validation, branching, or fitering contains an \"goto\" to a previous but in this interview not asked question.");

        final IMQuestPropertiesDAO propDao = di.dao().propertyDao();
        throw new MQuestI18nMessageException(propDao.getI18NText("GENERIC_CAUTION"), propDao.getI18NText("QUESTIONING_JUMP_BACK_ERROR_MSG1")
                + externQnId + propDao.getI18NText("QUESTIONING_JUMP_BACK_ERROR_MSG2"), 2);
    }

    /**
     * Checks whether the goto id comes before the current question in the sequence tree,
     * or neither id is found there and the goto id is not in the questioning sequence.
     * 
     * @return true if the jump goes backwards or to an element not in the questioning sequence.
     */
    private boolean isGotoIdFirstOrNotInSeqTree(final int currentQuestionId, final int gotoId, final IBQuestionnaire questionnaire,
            final IBResult result, final Hashtable pathCache) {
        final SortedHashtable sequenceTree = result.getQuestioningTree();

        // The same id is neither a forward nor a backward jump.
        if (currentQuestionId == gotoId) {
            return false;
        }

        int firstSeqId = di.bl().sequenceBL().getFirstInSeqTree(currentQuestionId, gotoId, sequenceTree, questionnaire, result);

        /* The current question comes first: forward jump, that is OK. */
        if (firstSeqId == currentQuestionId) {
            return false;
        }

        if (firstSeqId == gotoId) {
            return true;
        }

        /* None of both ids found in sequence tree. */
        if (firstSeqId == -1) {
            if (!di.bl().sequenceBL()
                    .isElementInSequence(gotoId, TreeType.QUESTIONING, sequenceTree, questionnaire, result)) {
                return true;
            }
        }

        // Any other outcome, including both ids missing while the goto is in the questioning
        // sequence, counts as no backward jump.
        return false;
    }

    /**
     * Checks pre-Conditions of a question if there is only the fulfillment of the conditions
     * asked, and the result is not interesting, only true or false of
     * fulfillment.
     * 
     * @param question - Contains all informations about the conditions in
     *            question.
     */
    public boolean isConditionFulfilled(final IBQuestion question, final Survey survey) {
        boolean ret = false;

        if (question == null) {// null cant be checked.
            return false;
        }

        try {
            // This runs the full checkPreConditions path through the injected ConditionBL, so a
            // goto elsewhere can still clear the sequence tree as a side effect. The result is
            // true only when the question resolves to itself.
            int gotoId = di.bl().conditionBL().checkPreConditions(question, survey.getResult(), survey.getQuestionnaire(),
                    survey.state().pathCache());
            if (gotoId == question.getQuestionId()) {
                ret = true;
            }
        }
        catch (MQuestI18nMessageException e) {/* return false */

        }
        // A refused jump shows up as false rather than as an exception.
        return ret;
    }

    /**
     * Evaluates all conditions for the given chapter and returns if all conditions evaluate to true.
     * 
     * @param chapter The chapter to evaluate.
     * @return True if the conditions match, false otherwise.
     */
    public boolean chapterHasMatchingConditions(final IBChapter chapter) {
        final Survey survey = di.model().survey();

        if (survey == null) {
            return false;
        }

        // Empty sub-chapters are trimmed when the app config asks for it or when the questionnaire
        // trims nodes during audit.
        return hasMatchingConditions(chapter, survey, new AppConfig(di).trimEmptyChapters() || SurveyModel.trimNodesDuringAudit(survey.getQuestionnaire()));
    }

    /**
     * Evaluates all conditions for the given chapter and returns if all conditions evaluate to true.
     * @param chapter The chapter to evaluate.
     * @param trimEmpty Whether absent or empty child nodes should be evaluated recursively.
     * @return True if the conditions match, false otherwise.
     */
    public boolean hasMatchingConditions(final IBChapter chapter, final Survey survey, final boolean trimEmpty) {
        if (chapter == null) {
            return false;
        }

        boolean result = checkChapterFilterCondition(chapter, survey.state().result(), survey.getQuestionnaire());

        // Only chapter overviews are checked recursively; a plain chapter is decided by its own
        // filter.
        if (!chapter.isChapteroverview()) {
            return result;
        }

        if (!trimEmpty) {
            return result;
        }

        if (!result) { // Empty filtered chapters cannot be trimmed. Here we return early.
            return false;
        }

        IBResult res = survey.state().result();

        // Each id in the questioning subtree that is a chapter is checked recursively with
        // trimming on, and ids without a chapter are skipped. The overview matches as soon as one
        // child matches.
        for (Object chId : di.bl().treeBL().getSubTree(chapter.getSurveyElementId(), TreeType.QUESTIONING, res.getQuestioningTree(), null).keySet()) {
            Chapter nextChapter = survey.getQuestionnaire().getChapter((Integer) chId);

            if (nextChapter != null && hasMatchingConditions(nextChapter, survey, true)) {
                return true;
            }
        }

        // An overview whose own filter holds but which has no matching child chapter is treated as
        // empty.
        return false;
    }
}
