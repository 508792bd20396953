/*
 * Prepares the choice answers a question shows and records, and keeps them in line with the stored
 * response. getAllPreparedChoiceAnswers prepares dynamic choices and then hands over to
 * prepareAllChoiceAnswers, which builds coded and included answers, presets the response, merges
 * everything into one array and clears the selection flags. Those steps share state through
 * setters on the question: the coded and included arrays must be set before anything reads their
 * lengths. orderAndPreselectAllChoiceAnswers copies stored selections onto the choices and places
 * them by the question's dynchoiceorder, either reproducibly at random or by rotation, while fixed
 * choices keep their slots. Further helpers filter out empty choices, pick out codings, and
 * rebuild drag-and-drop response text, which may include items from another question.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Holds no per-question state of its own. Each method works on the question, response and result
 * objects passed to it, and reaches other business logic and DAOs through the injected container.
 */
public class ChoiceAnswerBL {

    /**
     * Source of dynamicChoicesBL, sequenceBL, questionnaireDao, resultDao and the current survey
     * model, which the methods below use.
     */
    private final DependencyInjection dependencyInjection;
    /**
     * Static, so every instance shares the same logger, named after this class.
     */
    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(ChoiceAnswerBL.class.getName());

    public ChoiceAnswerBL(final DependencyInjection dependencyInjection) {
        this.dependencyInjection = dependencyInjection;
    }

    /**
     * Works in two passes over the question's choices inside one loop. It first copies each
     * choice's selected flag from the matching stored selection, then computes that choice's slot
     * in a new array, which is stored with setAllChoiceAnswers. If the question has no choices,
     * null is stored. The selected flags are written onto the question's own choice objects, not
     * onto copies.
     */
    public void orderAndPreselectAllChoiceAnswers(final long dynchoiceseed,
                                                  final IBQuestion question, final IBResponse response,
                                                  final IBResult result, final int lastChoiceId) {
        IBChoiceAnswer[] allChoices = null;
        // May be null. In that case no selected flag is touched and only the reordering takes
        // place.
        final IChoice[] selectedChoices = response.getSelectedChoices();
        allChoices = (IBChoiceAnswer[]) question.getChoices();
        Random dynChoiceOrderRandomizer = null;
        IBChoiceAnswer[] reorderedAllChoices = null;
        if (allChoices != null) {
            reorderedAllChoices = new IBChoiceAnswer[allChoices.length];
            // Shared across all loop iterations. It starts with only the fixed slots marked, and
            // in mode 2 calculateCAIndex marks each slot it hands out, so no two choices land in
            // the same slot.
            final boolean[] occupiedPositions = getFixedPositions(allChoices);
            // Only mode 2 needs a randomizer. In every other mode it stays null, and
            // calculateCAIndex dereferences it only in case 2.
            if (question.getDynchoiceorder() == 2) {
                dynChoiceOrderRandomizer = getReproducableRandomizer(dynchoiceseed, question.getQuestionId(), result.getPersistId());
            }
            for (int i = 0; i < allChoices.length; i++) {
                if (selectedChoices != null) {
                    // Fast path: the selection stored at the same index belongs to this choice
                    // when both the choice id and the survey element id match. Otherwise every
                    // stored selection is searched for that pair. If none matches, the choice
                    // keeps its current flag.
                    if (i >= selectedChoices.length || allChoices[i].getChoiceId() != selectedChoices[i].getChoiceId() || allChoices[i].getSurveyElementId() != selectedChoices[i].getSurveyElementId()) {
                        for (int j = 0; j < selectedChoices.length; j++) {
                            if (allChoices[i].getChoiceId() == selectedChoices[j].getChoiceId() && allChoices[i].getSurveyElementId() == selectedChoices[j]
                                    .getSurveyElementId()) {
                                allChoices[i].setSelected(selectedChoices[j]
                                        .isSelected());
                                break;
                            }
                        }
                    } else {
                        allChoices[i].setSelected(selectedChoices[i]
                                .isSelected());
                    }
                }
                // A fixed choice stays at its own index, which is already marked occupied, so no
                // moving choice can take it. Modes other than 2 and 3 also return i, so the order
                // stays as it is.
                final int targetIndex = isFixedPosition(allChoices[i]) ? i
                        : calculateCAIndex(
                        dynChoiceOrderRandomizer, i,
                        question.getDynchoiceorder(), occupiedPositions,
                        lastChoiceId, allChoices.length);
                // In mode 3, stepping a fixed number of free slots forward is a cyclic shift over
                // the free slots, so each slot is still filled exactly once.
                reorderedAllChoices[targetIndex] = allChoices[i];
            }
        }
        question.setAllChoiceAnswers(reorderedAllChoices);
    }

    /**
     * Returns the initial occupancy mask: true exactly where isFixedPosition holds for the choice
     * at that index.
     */
    private boolean[] getFixedPositions(final IBChoiceAnswer[] allChoices) {
        final boolean[] occupiedPositions = new boolean[allChoices.length];
        for (int i = 0; i < allChoices.length; i++) {
            occupiedPositions[i] = isFixedPosition(allChoices[i]);
        }
        return occupiedPositions;
    }

    /**
     * Returns a reproducable randomizer.
     *
     * @return A reproducable randomizer.
     */
    private Random getReproducableRandomizer(final long seed,
                                             final int questionId, final int iterationId) {
        // The three hashes are XORed into one seed. The same survey seed, question id and persist
        // id therefore always give the same sequence, and so the same order each time a question
        // is shown again. Example: seed 5, question 3 and iteration 6 give 3 ^ 6 ^ 5 = 0.
        final long hashSeed = new Long(seed).hashCode();
        final long hashQuestionId = new Long(questionId).hashCode();
        final long hashIterationId = new Long(iterationId).hashCode();
        final long hashSeedPermQuestIter = hashQuestionId ^ hashIterationId
                ^ hashSeed;
        final Random rand = new Random(hashSeedPermQuestIter);
        return rand;
    }

    /**
     * A choice is pinned when its flag says so or when its choice id is negative, the same ids
     * that getCodingsCount counts as codings.
     */
    private boolean isFixedPosition(final IBChoiceAnswer ca) {
        if (ca.isFixedPosition()) {
            return true;
        }
        return (ca.getChoiceId() < 0);
    }

    /**
     * Calculates the targetindex of the current choiceanswer This methode is
     * used for dynchoiceorder!=0
     *
     * @param oReprodRandomizer
     *            Only for dynchoiceorder == 2
     * @param i
     *            Index of current choiceanswer
     * @param dynchoiceorder
     *            Type of reordering
     * @param aOccupiedPositions
     *            Array of already reordered positions
     * @param lastChoiceId
     *            Number of rotation steps (Only for dynchoiceorder '3')
     * @param allChoiceAnswerLength
     *            Number of choiceanswers
     * @return Targetindex of current choiceanswer
     */
    private int calculateCAIndex(Random oReprodRandomizer, final int i,
                                 final int dynchoiceorder, final boolean[] aOccupiedPositions,
                                 final int lastChoiceId, final int allChoiceAnswerLength) {
        // The default, returned for any mode other than 2 and 3, is the choice's own index.
        int targetIndex = i;
        switch (dynchoiceorder) {
            case 2: {
                // Rejection sampling: it draws until it hits a free slot. This always ends,
                // because the number of non-fixed choices equals the number of slots free at the
                // start, and each choice takes one slot. The unsigned shift keeps the value
                // non-negative, so the modulo falls in 0 to length minus 1.
                do {
                    // Remove the signum bit
                    targetIndex = (oReprodRandomizer.nextInt() >>> 1)
                            % allChoiceAnswerLength;
                } while (aOccupiedPositions[targetIndex]);
                // Claims the slot so that later choices in the same pass skip it.
                aOccupiedPositions[targetIndex] = true;
                break;
            }
            case 3: {
                // In mode 3 the mask holds only the fixed slots, so this counts the non-fixed
                // choices. The count is at least 1 here, since this method runs only for a
                // non-fixed choice, so the modulo below cannot divide by zero.
                int iPossibleSwitches = 0;
                for (int j = 0; j < aOccupiedPositions.length; j++) {
                    if (!aOccupiedPositions[j]) {
                        iPossibleSwitches++;
                    }
                }
                // Example: 5 choices with index 4 fixed and lastChoiceId 6 give 4 free slots and 6
                // % 4 = 2 steps. Choice 0 goes to 2, and choice 3 goes to 0 (skipping 4) and then
                // to 1.
                int iGenRotateSteps = lastChoiceId % iPossibleSwitches;
                targetIndex = getNextOpenRotationIndex(targetIndex,
                        iGenRotateSteps, aOccupiedPositions);
                if (targetIndex == allChoiceAnswerLength) {
                    targetIndex = 0;
                }
                break;
            }
        }
        return targetIndex;
    }

    /**
     * Moves forward iGenRotateSteps times, landing each time on the next unoccupied slot. Zero
     * steps leave the index unchanged.
     */
    private int getNextOpenRotationIndex(int targetIndex,
                                         final int iGenRotateSteps, final boolean[] aOccupiedPositions) {
        for (int j = 0; j < iGenRotateSteps; j++) {
            targetIndex = getNextFreePosition(targetIndex, aOccupiedPositions);
        }
        return targetIndex;
    }

    /**
     * Wraps around the end of the mask. It needs at least one unoccupied slot to stop, and may
     * come back to its starting slot if that slot is the only free one.
     */
    private int getNextFreePosition(int targetPos,
                                    final boolean[] aOccupiedPositions) {
        do {
            targetPos++;
            targetPos = targetPos % aOccupiedPositions.length;
        } while (aOccupiedPositions[targetPos]);
        return targetPos;
    }

    /**
     * For type 1 or 2 questions with choice type 6, returns the question's own array unchanged.
     * Otherwise it builds a new array without the choices whose text is empty, keeping their
     * order. Choices with null text are kept, since the equals check is false for null. A question
     * with no choices yields an empty array, not null.
     */
    public IChoiceAnswer[] removeEmptyChoiceAnswers(final IBQuestion question) {
        final IChoiceAnswer[] choices = question.getChoices();

        if (dontRemoveEmptyChoiceAnswers(question)) {
            return choices;
        }

        // Raw Vector used as an ordered buffer, later copied into an array of exactly the right
        // size.
        final Vector newChoices = new Vector();
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                final IChoiceAnswer ca = choices[i];
                if (!("".equals(ca.getText()))) {
                    newChoices.addElement(ca);
                }
            }
        }

        final IChoiceAnswer[] sortedChoices = new IChoiceAnswer[newChoices
                .size()];
        newChoices.copyInto(sortedChoices);
        return sortedChoices;
    }

    // check if choiceanswers in the given question are fixed/hardcoded array
    // values
    private boolean dontRemoveEmptyChoiceAnswers(final ISurveyElement question) {
        // Only types 1 and 2 can be exempt. For them, choice type 6 decides. Every other type is
        // always filtered.
        final int type = question.getType();
        if (type != 1
                && type != 2) {
            return false;
        } else {
            return (6 == question
                    .getChoiceType());
        }
    }

    /**
     * Removes all empty choices from the given chapter instance.
     * Note: use ONLY for general choices of a chapter, not for the SingleChoice or MultiChoice question specific choices.
     *
     * @param chapter
     * @return array of choices now being non-empty
     */
    public IChoice[] removeEmptyChoices(final IBChapter chapter) {
        // Same filter as removeEmptyChoiceAnswers but with no exemption. Null chapter choices give
        // an empty array.
        final IChoice[] choices = chapter.getChoices();
        final Vector newChoices = new Vector();
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                final IChoice ca = choices[i];
                if (!("".equals(ca.getText()))) {
                    newChoices.addElement(ca);
                }
            }
        }

        final IChoice[] sortedChoices = new IChoice[newChoices.size()];
        newChoices.copyInto(sortedChoices);
        return sortedChoices;
    }

    /**
     * Returns the direct answers followed by the coded answers. Included answers are left out. If
     * the coded answers were never prepared, they are built first. When one of the two parts is
     * empty, the question's own array is returned rather than a new one. When codings exist, the
     * direct answers array must not be null.
     */
    public IBChoiceAnswer[] getOwnChoiceAnswers(final IBQuestion question,
                                                final IBQuestionnaire questioning) {
        final IBQuestion aktQuestion = question;
        IBChoiceAnswer[] allAnswers = null;
        IBChoiceAnswer[] temp_CA_array;

        if (aktQuestion.getCodedAnswers() == null) {
            prepareCodedChoiceAnswers(aktQuestion, questioning);
        }

        if (aktQuestion.getCodedAnswers().length == 0) {
            allAnswers = aktQuestion.getDirectAnswers();
        } else {
            if (aktQuestion.getDirectAnswers().length == 0) {
                allAnswers = aktQuestion.getCodedAnswers();
            } else {
                // Example: 3 direct and 2 coded answers give an array of length 5, with the direct
                // answers at 0 to 2 and the coded answers at 3 to 4.
                temp_CA_array = new BChoiceAnswer[aktQuestion.getDirectAnswers().length
                        + aktQuestion.getCodedAnswers().length];
                int counter = 0;

                if (aktQuestion.getDirectAnswers().length > 0) {
                    System.arraycopy(aktQuestion.getDirectAnswers(), 0,
                            temp_CA_array, 0, aktQuestion.getDirectAnswers().length);
                    counter = aktQuestion.getDirectAnswers().length;
                }

                if (aktQuestion.getCodedAnswers().length > 0) {
                    System.arraycopy(aktQuestion.getCodedAnswers(), 0,
                            temp_CA_array, counter, aktQuestion.getCodedAnswers().length);
                    counter += aktQuestion.getCodedAnswers().length;
                }
                allAnswers = temp_CA_array;
            }
            temp_CA_array = null;
        }

        return allAnswers;
    }

    /**
     * Prepare all choiceanswers of the given question. This means: Prepare
     * dynamic choices, coded choiceanswers and choiceanswers included from
     * another question, preset the selection and merge them into one array.
     *
     */
    public IBChoiceAnswer[] getAllPreparedChoiceAnswers(final IBQuestionnaire questionnaire, final IBQuestion question, final IBResult result, final IBResponse response) {

        // Dynamic choices are prepared first, using the result's language, and the fixed sequence
        // of preparation steps follows.
        dependencyInjection.bl().dynamicChoicesBL().prepareDynamicChoices(question, response, result.getLanguage());
        return prepareAllChoiceAnswers(questionnaire, question, result, response);
    }

    /**
     * The order matters. mergeAnswersIntoOneArray reads the lengths of the coded and included
     * arrays, so both must have been set by the two prepare calls. presetSelectedChoices must run
     * before the reset, because it hands copies to the response and those copies keep the
     * preselected flags.
     */
    private IBChoiceAnswer[] prepareAllChoiceAnswers(
            final IBQuestionnaire questioning, final IBQuestion question,
            final IBResult result,  final IBResponse response) {
        prepareCodedChoiceAnswers(question, questioning);
        prepareIncludedChoiceAnswers(questioning, question, result);
        presetSelectedChoices(question, response);
        final IBChoiceAnswer[] allAnswers = mergeAnswersIntoOneArray(question);
        // arraycopy in the merge copies references, so this clears the flags on the question's own
        // direct, included and coded answer objects. The copies already given to the response are
        // not touched.
        resetSelectionOfChoiceAnswers(allAnswers);
        return allAnswers;
    }

    /**
     * Preset the selected choices of the response from preselected direct and
     * included choiceanswers.
     */
    private void presetSelectedChoices(final IBQuestion question,
                                       final IBResponse aktResponse) {
        // Applies only to types 1 and 2, and only when the response has no selections yet, so an
        // answer already recorded is never replaced by the defaults.
        if (question.getType() == 2
                || question.getType() == 1) {
            if (aktResponse.getSelectedChoices() == null) {

                final IBChoiceAnswer[] direct = question.getDirectAnswers();
                final IBChoiceAnswer[] includes = question.getIncludedAnswers();

                // If any direct or included answer is preselected, all of them are copied, direct
                // first and then included, each keeping its own selected flag. Coded answers are
                // not part of this preset.
                if (isOneChoiceAnswerPreSelected(direct)
                        || isOneChoiceAnswerPreSelected(includes)) {

                    final int directSize = (direct == null ? 0 : direct.length);
                    final int includesSize = (includes == null ? 0
                            : includes.length);

                    final IBChoiceAnswer[] totalChoiceAnswers = new IBChoiceAnswer[directSize
                            + includesSize];

                    for (int i = 0; i < directSize; i++) {
                        final IBChoiceAnswer CA = direct[i];
                        final IBChoiceAnswer copiedCA = copyChoiceAnswer(CA);
                        totalChoiceAnswers[i] = copiedCA;
                    }

                    for (int i = 0; i < includesSize; i++) {
                        final IBChoiceAnswer CA = includes[i];
                        final IBChoiceAnswer copiedCA = copyChoiceAnswer(CA);
                        totalChoiceAnswers[directSize + i] = copiedCA;
                    }
                    aktResponse.setSelectedChoices(totalChoiceAnswers);
                }
            }
        } else if (question.getType() == 3
                && question.getChoiceType() == 35) {
            dependencyInjection.bl().dynamicChoicesBL()
                    .preselectDynamicSingleChoice(question, aktResponse);
        }
    }

    /**
     * Merge all choiceanswers of question into one array on return *
     */
    private BChoiceAnswer[] mergeAnswersIntoOneArray(final IBQuestion question) {
        // The order is direct, then included, then coded, which differs from getOwnChoiceAnswers.
        // All three arrays must be non-null, and every element must be a BChoiceAnswer, because
        // arraycopy into this array throws ArrayStoreException otherwise. Example: 2 direct, 1
        // included and 3 coded answers land at 0 to 1, 2 and 3 to 5.
        final BChoiceAnswer[] allAnswers = new BChoiceAnswer[question
                .getDirectAnswers().length
                + question.getCodedAnswers().length
                + question.getIncludedAnswers().length];
        int counter = 0;
        int start = 0;

        // 1) add direct answers:
        if (question.getDirectAnswers().length > 0) {
            System.arraycopy(question.getDirectAnswers(), start, allAnswers, 0,
                    question.getDirectAnswers().length);
            counter = question.getDirectAnswers().length;
            start = counter;
        }

        // 2) add all included answers
        if (question.getIncludedAnswers().length > 0) {
            start = counter;
            System.arraycopy(question.getIncludedAnswers(), 0, allAnswers,
                    start, question.getIncludedAnswers().length);
            counter += question.getIncludedAnswers().length;
            start = counter;
        }

        // 3) add all automatically coded categories
        if (question.getCodedAnswers().length > 0) {
            System.arraycopy(question.getCodedAnswers(), 0, allAnswers, start,
                    question.getCodedAnswers().length);
        }
        return allAnswers;
    }

    /**
     * Accepts a null array, but not null elements.
     */
    private void resetSelectionOfChoiceAnswers(
            final IBChoiceAnswer[] choiceAnswers) {
        if (choiceAnswers != null) {
            for (int i=0;choiceAnswers.length>i;i++) {
                choiceAnswers[i].setSelected(false);
            }
        }
    }

    /**
     * Find and remember answercodings of current question.
     */
    private void prepareCodedChoiceAnswers(final IBQuestion question,
                                           final IBQuestionnaire questioning) {
        // Resetting to an empty array first means the question always ends with a non-null coded
        // array, even without codings, and a repeated call leaves no stale entries.
        question.setCodedAnswers(new BChoiceAnswer[0]);

        if (question.getAnswerCodings() != null
                && question.getAnswerCodings().length > 0) {
            final Vector codesVector = new Vector();

            for (int i = 0; i < question.getAnswerCodings().length; i++) {
                // Looks up each coding id in the questionnaire. Ids with no coding are logged and
                // skipped, so the result can be shorter than the list of answer codings.
                final String coding = questioning.getCoding(question
                        .getAnswerCodings()[i]);

                if (coding != null) {
                    // Uses the coding id as the choice id, the question id, and the looked-up
                    // coding. The remaining arguments are null or false.
                    final IBChoiceAnswer CA = new BChoiceAnswer(
                            question.getAnswerCodings()[i], question
                            .getQuestionId(), null, coding, false,
                            false, null);
                    codesVector.addElement(CA);
                } else {
                    log
                            .error("prepareCodedChoiceAnswers(): Answer coding not found in questioning ("
                                    + questioning.getQuestionnaireId()
                                    + "). Questioning is corrupt!");
                }
            }

            final BChoiceAnswer[] choiceAnswers = new BChoiceAnswer[codesVector
                    .size()];
            codesVector.copyInto(choiceAnswers);
            question.setCodedAnswers(choiceAnswers);
        }
    }

    /**
     * Find and remember definitions to use answers from another question
     *
     * @param questioning
     */
    private void prepareIncludedChoiceAnswers(
            final IBQuestionnaire questioning, final IBQuestion question,
            final IBResult result) {
        // Starts from an empty array, so every path that includes nothing still leaves a non-null
        // array for the merge.
        question.setIncludedAnswers(new BChoiceAnswer[0]);
        if (QuestionType.isTypeDragAndDrop(question.getType())) {
            // For drag-and-drop, -1 means no source question. The source must also be
            // drag-and-drop with the same choice type, and then all of its direct answers are
            // copied, whether selected or not.
            if (question.getAnswersIncludeAnswersQuest() != -1) {
                final IBQuestion includeQuestion = dependencyInjection.dao().questionnaireDao().getQuestion(question.getAnswersIncludeAnswersQuest(), questioning);
                if (includeQuestion != null && QuestionType.isTypeDragAndDrop(includeQuestion.getType()) && question.getChoiceType() == includeQuestion.getChoiceType()) {
                    final IBChoiceAnswer[] fromAnswers = includeQuestion.getDirectAnswers();
                    if (fromAnswers != null) {
                        final Vector totalAnswers = new Vector();
                        for (int i = 0; i < fromAnswers.length; i++) {
                            totalAnswers.addElement(copyChoiceAnswer(fromAnswers[i]));
                        }
                        final BChoiceAnswer[] include_CAs = new BChoiceAnswer[totalAnswers.size()];
                        totalAnswers.copyInto(include_CAs);
                        question.setIncludedAnswers(include_CAs);
                    }
                }
            }
        } else {
            // Other types need a source id of at least zero that is not this question's own id, so
            // a question never includes its own answers.
            if (QuestionType.hasAnwers(question.getType()) && question.getAnswersIncludeAnswersQuest() >= 0 && question.getAnswersIncludeAnswersQuest() != question
                    .getQuestionId()) {
                try {
                    final IBQuestion includeQuestion = dependencyInjection.dao()
                            .questionnaireDao().getQuestion(
                                    question.getAnswersIncludeAnswersQuest(),
                                    questioning);

                    if (includeQuestion != null && QuestionType.hasAnwers(includeQuestion.getType())) {
                        final IBChoiceAnswer[] fromAnswers = includeQuestion.getDirectAnswers();
                        if (fromAnswers != null) {
                            IBChoiceAnswer fromCA;
                            final Vector selectedAnswers = new Vector();
                            // Types 1 and 2 filter the source answers by the source response: type
                            // 1 keeps the selected ones and type 2 the unselected ones. Type 3
                            // copies all of them. Any other value is logged and includes nothing.
                            if ((question.getAnswersIncludeAnswersType() == 1)
                                    || (question.getAnswersIncludeAnswersType() == 2)) {
                                // Filtering needs a result. With a null result, types 1 and 2
                                // include nothing.
                                if (result != null) {
                                    boolean includeCA_isSelected;
                                    final IBResponse fromResponse = dependencyInjection.bl().sequenceBL()
                                            .getResponse(question.getAnswersIncludeAnswersQuest(), result, questioning);
                                    // If the source question is not in the result's sequence or
                                    // has no response, nothing counts as selected: type 2 then
                                    // takes every source answer and type 1 takes none.
                                    if (dependencyInjection.bl().sequenceBL()
                                            .isElementInSequence(question.getAnswersIncludeAnswersQuest(), TreeType.RESULT, result.getResultTree(), questioning,
                                                    result) && fromResponse != null) {

                                        for (int i = 0; i < fromAnswers.length; i++) {
                                            fromCA = fromAnswers[i];
                                            // The selection test matches only entries whose survey
                                            // element id equals the source response's question id.
                                            includeCA_isSelected = isOwnChoiceAnswerSelected(fromResponse, fromCA.getChoiceId());
                                            if (((question.getAnswersIncludeAnswersType() == 1) && includeCA_isSelected)
                                                    || ((question.getAnswersIncludeAnswersType() == 2) && !includeCA_isSelected)) {
                                                selectedAnswers.addElement(copyChoiceAnswer(fromCA));
                                            }
                                        }
                                    } else {
                                        if (question.getAnswersIncludeAnswersType() == 2) {
                                            for (int i = 0; i < fromAnswers.length; i++) {
                                                selectedAnswers
                                                        .addElement(copyChoiceAnswer(fromAnswers[i]));
                                            }
                                        }
                                    }
                                }
                            } else if (question.getAnswersIncludeAnswersType() == 3) {
                                for (int i = 0; i < fromAnswers.length; i++) {
                                    selectedAnswers
                                            .addElement(copyChoiceAnswer(fromAnswers[i]));
                                }
                            } else {
                                log
                                        .error("prepareIncludedChoiceAnswers(): Unknown include answers type ("
                                                + questioning
                                                .getQuestionnaireId()
                                                + ").");
                            }
                            final BChoiceAnswer[] include_CAs = new BChoiceAnswer[selectedAnswers
                                    .size()];
                            selectedAnswers.copyInto(include_CAs);
                            question.setIncludedAnswers(include_CAs);
                        }
                    }
                } catch (final Exception ex) {
                    log.error("prepareIncludedChoiceAnswers(): Unable to prepare all definied answers ("
                            + questioning.getQuestionnaireId() + ").", ex);
                }
            }
        }
    }

    /**
     * Counts the entries with a negative choice id. A null array gives 0, and the elements
     * themselves must be non-null.
     */
    public int getCodingsCount(final IChoice[] choiceAnswers) {
        if (choiceAnswers == null) {
            return 0;
        }
        int counter = 0;
        for (int i = 0; i < choiceAnswers.length; i++) {
            if (choiceAnswers[i].getChoiceId() < 0) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Fetch and return all choiceanswers without codings on return
     */
    public IBChoiceAnswer[] getCAwithoutCodings(
            final IBChoiceAnswer[] choiceAnswers) {
        // Keeps the entries with a non-negative id in their original order, the complement of what
        // getCodingsCount counts. Null in gives null out.
        if (choiceAnswers == null) {
            return null;
        }

        final Vector noCodingsVector = new Vector();
        for (int i = 0; i < choiceAnswers.length; i++) {
            if (choiceAnswers[i].getChoiceId() >= 0) {
                noCodingsVector.addElement(choiceAnswers[i]);
            }
        }
        final IBChoiceAnswer[] noCodingsArray = new IBChoiceAnswer[noCodingsVector.size()];
        noCodingsVector.copyInto(noCodingsArray);
        return noCodingsArray;
    }

    /**
     * Returns the code of the choiceanswer with the given choice id and survey
     * element id, or null if there is none.
     */
    public String getCode4ChoiceAnswer(final IBChoiceAnswer[] choiceAnswers,
                                       final int choiceId, final int surveyElementId) {
        // A negative choice id never matches, so this returns null for codings. Both ids must
        // match, and the first match wins.
        if ((choiceAnswers != null) && (choiceId >= 0)) {
            for (int i = 0; i < choiceAnswers.length; i++) {
                if ((choiceAnswers[i].getChoiceId() == choiceId)
                        && (choiceAnswers[i].getSurveyElementId() == surveyElementId)) {
                    return choiceAnswers[i].getCode();
                }
            }
        }
        return null;
    }

    /**
     * Returns true if any coding is selected.
     */
    public boolean isCodingSelected(final IBResponse response) {
        // Looks only at the selected choices that belong to the response's own question, and
        // returns true as soon as one of them with a negative id is flagged selected.
        final IBChoiceAnswer[] total_choice_answers = getOwnChoiceAnswers(response);
        boolean current_choiceanswer_value = false;
        if (total_choice_answers != null) {
            for (int i = 0; i < total_choice_answers.length; i++) {
                if (total_choice_answers[i].getChoiceId() < 0) {
                    if (total_choice_answers[i].isSelected()) {
                        return true;
                    }
                }

            }
        }

        // This is always false when reached, since every true case returns early.
        return current_choiceanswer_value;
    }

    /**
     * Returns the flag of the first entry that matches both the question and the choice id. An
     * entry stored with its flag false therefore counts as not selected.
     */
    private boolean isChoiceAnswerSelected(final IBResponse selectedResposne, final int choiceAnswerID) {
        final IChoice[] selectedChoices = selectedResposne.getSelectedChoices();
        if (selectedChoices == null) {
            return false;
        }

        for (int i = 0; i < selectedChoices.length; i++) {
            final IChoice selectedChoice = selectedChoices[i];

            if ((selectedChoice.getSurveyElementId() == selectedResposne.getQuestionId()) && (selectedChoice.getChoiceId() == choiceAnswerID)) {
                return selectedChoice.isSelected();
            }
        }
        return false;
    }

    /**
     * Check, if the given choiceanswer is selected.
     *
     * @param choiceAnswerID
     *            The id of the choiceanswer to check
     */
    public boolean isOwnChoiceAnswerSelected(final IBResponse selectedResposne, final int choiceAnswerID) {
        // Public entry point for the private check, used by prepareIncludedChoiceAnswers on the
        // source response.
        return isChoiceAnswerSelected(selectedResposne, choiceAnswerID);
    }

    /**
     * Returns an array with all preselected choiceanswers which belong to the
     * current question.
     *
     * @return Array of current selected choiceanswers.
     */
    private IBChoiceAnswer[] getOwnChoiceAnswers(final IBResponse selectedResposne) {
        // Returns null when the response has no selected choices, and otherwise a possibly empty
        // array. copyInto throws ArrayStoreException if a matching entry is not an IBChoiceAnswer.
        final IChoice[] selectedChoices = selectedResposne.getSelectedChoices();
        IBChoiceAnswer[] ownSelectedChoices = null;
        if (selectedChoices != null) {
            final Vector temp = new Vector();
            for (int i = 0; i < selectedChoices.length; i++) {
                if (selectedChoices[i].getSurveyElementId() == selectedResposne.getQuestionId()) {
                    temp.addElement(selectedChoices[i]);
                }
            }
            ownSelectedChoices = new IBChoiceAnswer[temp.size()];
            temp.copyInto(ownSelectedChoices);
        }
        return ownSelectedChoices;
    }

    /**
     * Builds a new BChoiceAnswer field by field. The choice id is set through setChoiceAnswerId
     * and the survey element id through setQuestionId. Because the copy is a separate object,
     * changing its selected flag leaves the source unchanged, which presetSelectedChoices and the
     * later reset rely on.
     */
    public static IBChoiceAnswer copyChoiceAnswer(
            final IBChoiceAnswer source_choiceAnswer) {

        final BChoiceAnswer ca = new BChoiceAnswer();
        ca.setAttachment(source_choiceAnswer.getAttachment());
        ca.setCode(source_choiceAnswer.getCode());
        ca.setCoordinates(source_choiceAnswer.getCoordinates());
        ca.setFixedPosition(source_choiceAnswer.isFixedPosition());

        ca.setChoiceAnswerId(source_choiceAnswer.getChoiceId());
        ca.setImagePath(source_choiceAnswer.getImagePath());
        ca.setMissing(source_choiceAnswer.isMissing());
        ca.setMore(source_choiceAnswer.getMore());
        ca.setQuestionId(source_choiceAnswer.getSurveyElementId());
        ca.setSelected(source_choiceAnswer.isSelected());
        ca.setSingleAnswer(source_choiceAnswer.isSingleAnswer());
        ca.setText(source_choiceAnswer.getText());
        return ca;
    }

    /**
     * Returns true as soon as any element is flagged selected. A null array gives false.
     */
    public static boolean isOneChoiceAnswerPreSelected(
            final IBChoiceAnswer[] choice_answers) {

        if (choice_answers != null) {
            for (int i=0;choice_answers.length>i;i++) {
                if (choice_answers[i].isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only type 11 is rewritten. Stored entries are kept only when they belong to one of the
     * question's own choices, looked up by the item id derived from that choice id, and each is
     * rebuilt as a preset item. Items from the included question's response are appended, and the
     * list is serialized back into the response text.
     */
    public void prepareResponse(final IBQuestion question, final IBResponse response) {
        if (question.getType() == 11) {
            final Map<String, DragDropResponse> dragAndDropResponseMap = DragDropResponseParser.getDragAndDropResponseMap(response.getResponseText());
            final List<DragDropResponse> dragAndDropResponses = new ArrayList<>();
            for (final IChoiceAnswer choiceAnswer : question.getChoices()) {
                if (choiceAnswer.getSurveyElementId() == question.getSurveyElementId()) {
                    final DragDropResponse dragDropResponse = dragAndDropResponseMap.get(DragDropResponse.responseItemIdFrom(choiceAnswer.getChoiceId()));
                    if (dragDropResponse != null) {
                        dragAndDropResponses.add(DragDropResponse.buildPresetItem(question.getSurveyElementId(), dragDropResponse.getChoiceId(),
                                dragDropResponse.getxCoordinate(), dragDropResponse.getyCoordinate()));
                    }
                }
            }
            dragAndDropResponses.addAll(getIncludedDragDropResponses(question));
            response.setResponseText(DragDropResponseParser.responsesToString(dragAndDropResponses, true));
        }
    }

    /**
     * Get the response items which are included from another question defined in the question.
     *
     * @param question The question with "Answers from Question" defined
     * @return the included items
     */
    private List<DragDropResponse> getIncludedDragDropResponses(final IBQuestion question) {
        // Depends on prepareIncludedChoiceAnswers having run, since it reads that array's length.
        // With no included answers, nothing is added. It also needs a current survey model.
        if (question.getIncludedAnswers().length == 0) {
            return Collections.emptyList();
        }

        final Survey survey = dependencyInjection.model().survey();
        if(survey == null) {
            return Collections.emptyList();
        }

        final int questionIdFromAnswersAreIncluded = question.getAnswersIncludeAnswersQuest();
        // The source question's coordinate range must fit inside this question's range, otherwise
        // its positions could fall outside.
        if (!canIncludeDndQuestion(question, dependencyInjection.dao().questionnaireDao().getQuestion(questionIdFromAnswersAreIncluded, survey.getQuestionnaire()))) {
            return Collections.emptyList();
        }

        // Loads the source question's stored response in the current result's sub-context and
        // rebuilds every parsed item as a preset item under the source question id.
        final ResponseBL responseController = new ResponseBL(dependencyInjection);
        final IBResponse response = responseController.loadResponse(survey, survey.getResult().getSurveyContext().getSubContextId(), questionIdFromAnswersAreIncluded);
        if (response == null) {
            return Collections.emptyList();
        }

        final List<DragDropResponse> dragDropResponses = new ArrayList<DragDropResponse>();
        for (final DragDropResponse dragDropResponse : DragDropResponseParser.parseDragAndDropString(response.getResponseText())) {
            dragDropResponses.add(DragDropResponse.buildPresetItem(questionIdFromAnswersAreIncluded, dragDropResponse.getChoiceId(),
                    dragDropResponse.getxCoordinate(), dragDropResponse.getyCoordinate()));
        }
        return dragDropResponses;
    }

    /**
     * Passes 0 and 100 as fallback values when reading the range properties. Example: if the
     * current x range is 0 to 100 and the included one is 0 to 120, the method returns false.
     */
    private boolean canIncludeDndQuestion(final IBQuestion currentQuestion, final IBQuestion questionWithIncludedResponses) {
        final ElementPropertiesReader currentQuestionPropertiesReader = new ElementPropertiesReader(currentQuestion.getElementProperties());
        final ElementPropertiesReader includedQuestionPropertiesReader = new ElementPropertiesReader(questionWithIncludedResponses.getElementProperties());

        final int currentQuestionXMax = currentQuestionPropertiesReader.getElementProperty("question_dnd_value_x_max", 100);
        final int currentQuestionXMin = currentQuestionPropertiesReader.getElementProperty("question_dnd_value_x_min", 0);
        final int includedQuestionXMax = includedQuestionPropertiesReader.getElementProperty("question_dnd_value_x_max", 100);
        final int includedQuestionXMin = includedQuestionPropertiesReader.getElementProperty("question_dnd_value_x_min", 0);
        if (includedQuestionXMax > currentQuestionXMax || includedQuestionXMin < currentQuestionXMin) {
            return false;
        }

        // The y range is compared only when both questions have choice type 32.
        if (currentQuestion.getChoiceType() == 32 && questionWithIncludedResponses.getChoiceType() == 32) {
            final int currentQuestionYMax = currentQuestionPropertiesReader.getElementProperty("question_dnd_value_y_max", 100);
            final int currentQuestionYMin = currentQuestionPropertiesReader.getElementProperty("question_dnd_value_y_min", 0);
            final int includedQuestionYMax = includedQuestionPropertiesReader.getElementProperty("question_dnd_value_y_max", 100);
            final int includedQuestionYMin = includedQuestionPropertiesReader.getElementProperty("question_dnd_value_y_min", 0);
            if (includedQuestionYMax > currentQuestionYMax || includedQuestionYMin < currentQuestionYMin) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the question's first choice, creates a new answer for it through the result DAO, marks
     * it selected and returns it as a one-element array. The question must be an IBQuestion with
     * at least one choice, and the DAO's answer must be a BChoiceAnswer for the cast to succeed.
     */
    public IBChoiceAnswer[] autoSelectSingleChoice(final ISurveyElement question){
        final IChoiceAnswer definedAnswer = ((IBQuestion) question).getChoices()[0];
        final IBChoiceAnswer copiedAnswer = dependencyInjection.dao().resultDao().createChoiceAnswer(definedAnswer.getChoiceId(), definedAnswer.getSurveyElementId(), definedAnswer.getCode(), definedAnswer
                .getText());
        copiedAnswer.setSelected(true);
        return new BChoiceAnswer[]{(BChoiceAnswer) copiedAnswer};
    }
}
