/*
 * Reorders the element keys of a matrix chapter, either by rotating them by a given offset or by
 * shuffling them with a Random supplied by the caller. Both rotateMatrix and randomizeMatrix read
 * the keys in tree order and hold back a leading question of type 5 so that it stays first. When
 * the chapter's composite-matrix-with-audio property is set, each question is grouped with an
 * audio question directly after it into a RandomizableMatrixElement, so the pair moves as one
 * unit. orderChapterNodesByRotation does a right rotation of a tree's keys and elements into
 * arrays supplied by the caller.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.Random;
import java.util.Vector;

public class PermutationBL {

    private final DependencyInjection di;

    public PermutationBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Perform right rotation of vector by offset.
     * 
     * @param vector
     * @param offset
     */
    private void rotateElements(Vector vector, int offset) {
        // Each pass moves the last element to the front. For example, [a,b,c,d] with offset 1
        // becomes [d,a,b,c]. A positive offset on an empty vector throws because remove(-1) is out
        // of range.
        for (int i = 0; i < offset; i++) {
            Object elem = vector.remove(vector.size() - 1);
            vector.add(0, elem);
        }
    }

    public void orderChapterNodesByRotation(int offset, SortedHashtable chapterTree, Object[] orderedKeys, Object[] orderedElements) {
        // The first size-offset entries shift right by offset, then the last offset entries fill
        // the front. With size 5 and offset 2, order e0..e4 becomes e3,e4,e0,e1,e2. The offset
        // must lie between 0 and size, and both arrays need at least size slots.
        int j = offset;
        for (int i = 0; i < chapterTree.size() - offset; i++) {
            orderedElements[j] = chapterTree.getElementAt(i);
            orderedKeys[j] = chapterTree.getKeyAt(i);
            j++;
        }
        j = chapterTree.size() - offset;
        for (int i = 0; i < offset; i++) {
            orderedElements[i] = chapterTree.getElementAt(j);
            orderedKeys[i] = chapterTree.getKeyAt(j);
            j++;
        }
    }

    public Object[] rotateMatrix(SortedHashtable chapterTree, int offset, IBChapter chapter, IBQuestionnaire qnnaire) {
        Vector matrixElementKeys = getMatrixElementKeysFromChapterTree(chapterTree);

        // The leading type-5 question is taken out before rotating and put back at index 0
        // afterwards, so it never moves.
        boolean nuiTheFirstElementInChapter = isNuiTheFirstElementInChapter(chapter, chapterTree, qnnaire);
        Object nui = null;
        if (nuiTheFirstElementInChapter) {
            nui = matrixElementKeys.remove(0);
        }

        if (isMatrixWithAudioQuestions(chapter)) {
            Vector matrixPairs = getMatrixElementPairs(matrixElementKeys, qnnaire);
            // With audio pairs, the offset is reduced modulo the number of pairs, not the number
            // of keys, so each pair shifts as a whole.
            int rotationOffset = getMatrixRotationOffset(offset, matrixPairs.size());
            rotateElements(matrixPairs, rotationOffset);
            matrixElementKeys = getMatrixSequenceFromPairs(matrixPairs);
        } else {
            int mSize = chapterTree.size();
            // The tree size minus the held-back leading question equals the number of keys being
            // rotated.
            int rotationOffset = getMatrixRotationOffset(offset, nuiTheFirstElementInChapter ? mSize - 1 : mSize);
            rotateElements(matrixElementKeys, rotationOffset);
        }

        if (nui != null) {
            matrixElementKeys.add(0, nui);
        }

        return DataStructUtil.vector2Array(matrixElementKeys);
    }

    private int getMatrixRotationOffset(int rotationIndicator, int numberOfMatrixItems) {
        // The indicator is reduced to less than the item count. For example, 7 over 5 items
        // rotates by 2. A count of zero throws ArithmeticException.
        return rotationIndicator % numberOfMatrixItems;
    }

    public Object[] randomizeMatrix(SortedHashtable chapterTree, Random randomizer, IBChapter q, IBQuestionnaire questionnaire) {
        Vector matrixElementKeys = getMatrixElementKeysFromChapterTree(chapterTree);

        Object nui = null;
        if (isNuiTheFirstElementInChapter(q, chapterTree, questionnaire)) {
            nui = matrixElementKeys.remove(0);
        }

        if (isMatrixWithAudioQuestions(q)) {
            // Pairs are shuffled as units, so each audio question stays right after its partner
            // question.
            matrixElementKeys = randomizeMatrixWithAudioQuestions(matrixElementKeys, questionnaire, randomizer);
        } else {
            DataStructUtil.randomizeOrderOfObjects(matrixElementKeys, randomizer);
        }

        if (nui != null) {
            matrixElementKeys.add(0, nui);
        }

        return DataStructUtil.vector2Array(matrixElementKeys);
    }

    private Vector randomizeMatrixWithAudioQuestions(Vector matrixElementKeys, IBQuestionnaire questionnaire, Random randomizer) {
        Vector matrixPairs = getMatrixElementPairs(matrixElementKeys, questionnaire);
        DataStructUtil.randomizeOrderOfObjects(matrixPairs, randomizer);
        matrixElementKeys = getMatrixSequenceFromPairs(matrixPairs);
        return matrixElementKeys;
    }

    private Vector getMatrixElementPairs(Vector matrixElementKeys, IBQuestionnaire questionnaire) {
        // Keys are read in order. Each key opens a new element, and the next key joins it only if
        // it is an audio question. For example, [10,11,12] with 11 audio gives pairs (10,11) and
        // (12,none). Keys must be Integer instances or the casts fail.
        int i = 0;
        Vector pairs = new Vector();
        while (i < matrixElementKeys.size()) {
            RandomizableMatrixElement elem = new RandomizableMatrixElement();
            elem.setMutipleChoiceQuestionId((Integer) matrixElementKeys.elementAt(i));
            i++;

            if (i < matrixElementKeys.size()) {
                Integer followingElementId = (Integer) matrixElementKeys.elementAt(i);
                if (isAudioQuestion(followingElementId, questionnaire)) {
                    elem.setAudioQuestionId((Integer) matrixElementKeys.elementAt(i));
                    i++;
                }
            }

            pairs.addElement(elem);
        }
        return pairs;
    }

    private Vector getMatrixSequenceFromPairs(Vector matrixPairs) {
        Vector matrixRandomized = new Vector();
        for (int i = 0; i < matrixPairs.size(); i++) {
            RandomizableMatrixElement elem = (RandomizableMatrixElement) matrixPairs.elementAt(i);
            matrixRandomized.addElement(elem.getMutipleChoiceQuestionId());
            // An element without an audio partner adds only its question id, so the sequence has
            // exactly the keys that went into the pairs.
            if (elem.getAudioQuestionId() != null) {
                matrixRandomized.addElement(elem.getAudioQuestionId());
            }
        }
        return matrixRandomized;
    }

    private boolean isMatrixWithAudioQuestions(IBChapter q) {
        ElementPropertiesReader reader = new ElementPropertiesReader(q.getElementProperties());
        // Defaults to false when the chapter does not set the property.
        return reader.getElementProperty("questioning_chapter_composite_matrix_with_audio", false);
    }

    private boolean isNuiTheFirstElementInChapter(IBChapter q, SortedHashtable chapterTree, IBQuestionnaire questionnaire) {
        // This reads key 0 without a size check, so the chapter tree must not be empty.
        Integer firstElementId = (Integer) chapterTree.getKeyAt(0);
        IBQuestion firstQuestion = di.dao().questionnaireDao().getQuestion(firstElementId.intValue(), questionnaire);
        return firstQuestion != null && firstQuestion.getType() == 5;
    }

    private boolean isAudioQuestion(int questionId, IBQuestionnaire questionnaire) {
        IBQuestion question = di.dao().questionnaireDao().getQuestion(questionId, questionnaire);
        // Only a question with type 8 and choice type 12 counts as an audio partner. A null lookup
        // result counts as not audio.
        return question != null && question.getType() == 8
                && question.getChoiceType() == 12;
    }

    /**
     * This method gets the matrix element keys from the survey tree.
     * 
     * @param chapterTree
     * @return Returns the keys of the chapter tree in their order.
     */
    private Vector getMatrixElementKeysFromChapterTree(SortedHashtable chapterTree) {
        Vector matrixElementKeys = new Vector();
        for (int i = 0; i < chapterTree.size(); i++) {
            matrixElementKeys.addElement(chapterTree.getKeyAt(i));
        }
        return matrixElementKeys;
    }

    /**
     * Holds one matrix question id and an optional audio question id so that the two are rotated
     * or shuffled together. A null audioQuestionId means the question has no partner.
     */
    class RandomizableMatrixElement {

        public RandomizableMatrixElement() {
        }

        public RandomizableMatrixElement(Integer mutipleChoiceQuestionId, Integer audioQuestionId) {
            this.mutipleChoiceQuestionId = mutipleChoiceQuestionId;
            this.audioQuestionId = audioQuestionId;
        }

        private Integer mutipleChoiceQuestionId;
        private Integer audioQuestionId;

        public Integer getMutipleChoiceQuestionId() {
            return mutipleChoiceQuestionId;
        }

        public void setMutipleChoiceQuestionId(Integer mutipleChoiceQuestionId) {
            this.mutipleChoiceQuestionId = mutipleChoiceQuestionId;
        }

        public Integer getAudioQuestionId() {
            return audioQuestionId;
        }

        public void setAudioQuestionId(Integer audioQuestionId) {
            this.audioQuestionId = audioQuestionId;
        }

    }

}
