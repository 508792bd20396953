/*
 * Holds the two helpers used by DynamicObjectListFunction: one turns the remaining argument stack
 * into a key-to-expression map, the other evaluates that map for a single dynamic chapter
 * iteration.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Util class for {@link DynamicObjectListFunction}
 */
public class DynamicObjectListUtils {

    private DynamicObjectListUtils() {
        // utility
    }


    /**
     * Pops items two at a time, key first, then value; a pair is dropped if either item is not a
     * String, and a key popped later overwrites an earlier one. The caller must leave an even
     * count, or the second pop throws EmptyStackException.
     */
    static Map<String, String> collectKeyValues(Stack<Object> inStack) {
        // collect key-values
        final Map<String, String> keyValues = new HashMap<>();
        while (!inStack.isEmpty()) {
            final Object oKey = inStack.pop();
            final Object oVal = inStack.pop();

            if (!(oKey instanceof String) || !(oVal instanceof String)) {
                continue;
            }
            final String key = oKey.toString();
            final String value = oVal.toString();
            keyValues.put(key, value);
        }
        return keyValues;
    }

    /**
     * Returns null when the iteration id is not in the result sequence. Otherwise each expression
     * is solved in the context of the chapter id and iteration id, and the result is stored under
     * its key; NULL_INSTANCE results are left out, so the map may have fewer entries than
     * keyValues.
     */
    static Map<String, Object> processIteration(DependencyInjection di, Survey survey, IBChapter dynamicChapter, DynamicChapterIteration dci, Map<String, String> keyValues) {

        final int iterationId = dci.getIterationId();
        if (!di.bl().sequenceBL().isElementInResultSequence(iterationId)) {
            return null;
        }

        final Map<String, Object> props = new HashMap<>();
        for (Map.Entry<String, String> e : keyValues.entrySet()) {
            String key = e.getKey();
            String expression = SingleQuoteCompat.prepare(e.getValue());
            Object result = new JepBL(di).solveExpression(expression, dynamicChapter.getChapterId(), iterationId, null, survey, null);
            if (result != NullValueFunction.NULL_INSTANCE) {
                props.put(key, result);
            }
        }
        return props;
    }

}
