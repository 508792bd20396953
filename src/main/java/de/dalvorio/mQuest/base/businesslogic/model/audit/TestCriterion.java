/*
 * Describes one audit test criterion: its ids, critical and score-ignore flags taken from its
 * chapter, the base data available and affected, and an integer state from State.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.HashSet;
import java.util.Set;

public class TestCriterion {

    public String id;
    public String topicId;
    public boolean isCritical;
    public boolean ignoreForScore;
    public Set<String> availableBaseData;
    public Set<String> affectedBaseData;
    public int state;

    /**
     * NONE is 0 and is what build assigns; the other codes are distinct powers of two.
     */
    public static class State {
        public static final int NONE = 0;
        public static final int NOT_CONDUCTED = 1;
        public static final int NO_DEVIATION = 2;
        public static final int WITH_DEVIATION = 4;
    }

    public static TestCriterion build(String id, String topic, IBChapter chapter, boolean isCritical) {
        TestCriterion testCriterion = new TestCriterion();
        testCriterion.id = id;
        testCriterion.topicId = topic;
        // A caller-supplied true always wins; otherwise the chapter decides.
        testCriterion.isCritical = isCritical || SurveyModel.Audit.isCriticalCriterion(chapter);
        testCriterion.ignoreForScore = SurveyModel.Audit.isIgnoreCriterionForScore(chapter);
        // Copied into a new HashSet, so later changes to this set do not touch the collection the
        // chapter lookup returned, and duplicates collapse.
        testCriterion.availableBaseData = new HashSet<>(SurveyModel.Audit.getCriterionBaseData(chapter));
        testCriterion.affectedBaseData = new HashSet<>();
        testCriterion.state = State.NONE;

        return testCriterion;
    }


}
