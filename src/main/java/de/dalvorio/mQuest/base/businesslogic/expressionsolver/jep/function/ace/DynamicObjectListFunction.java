/*
 * Implements an expression function that takes a chapter varname followed by key/expression pairs,
 * evaluates every expression once for each stored iteration of that dynamic chapter, and pushes
 * one map of results per iteration. runWithVarargs checks the argument count and reads the survey
 * from the injected model. It then pops the varname and lets
 * DynamicObjectListUtils.collectKeyValues consume the rest of the stack. Next it resolves the
 * chapter, looks up its iteration results by chapter id and hands each iteration to
 * DynamicObjectListUtils.processIteration. Invalid input clears the output stack. A chapter
 * without results yields an empty list, and otherwise an Object[] of maps is pushed.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Stack;

/**
 * An {@link AbstractContextSensitiveVarargFunction} that allows collecting result properties of dynamic chapters based on their varname and the given keys.
 *
 * @see DynamicObjectListUtils
 */
public class DynamicObjectListFunction extends AbstractContextSensitiveVarargFunction {

    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(DynamicObjectListFunction.class);

    /**
     * Supplies the survey model and chapter business logic, and is passed on to
     * DynamicObjectListUtils for each iteration.
     */
    private final DependencyInjection di;


    // ==================================== CONSTRUCTOR ===============================================================

    public DynamicObjectListFunction(DependencyInjection di) {
        this.di = di;
    }


    // ==================================== METHODS ===================================================================

    @Override
    protected void runWithVarargs(Stack<Object> inStack, Stack<Object> outStack) {
        // Any early exit clears outStack, so the caller gets no value rather than a partial one.
        if (!isValidStackSize(inStack)) {
            outStack.clear();
            return;
        }

        final Survey survey = this.di.model().survey();
        if (survey == null) {
            log.error("Survey context n/a!");
            outStack.clear();
            return;
        }

        // The first item popped is always taken as the varname; toString means a non-String
        // argument is matched by its text form.
        Object varnameObject = inStack.pop();
        String varname = varnameObject.toString();

        // Consumes every remaining item, so inStack is empty afterwards; the size check above
        // guarantees the remainder is an even count.
        final Map<String, String> keyValues = DynamicObjectListUtils.collectKeyValues(inStack);

        IBChapter dynamicChapter = this.di.bl().chapterBL().getChapterByVarname(varname);
        // A varname that names an ordinary chapter is treated like an unknown one and produces no
        // output.
        if (dynamicChapter == null || !dynamicChapter.isDynamicChapter()) {
            outStack.clear();
            return;
        }

        // Dynamic chapter results are stored per chapter id, not per varname.
        DynamicChapterResults dcr = survey.getResult().getDynamicChapterResults().get(dynamicChapter.getChapterId());
        // With no stored iterations the result is an empty ArrayList instead of the Object[]
        // pushed at the end.
        if (dcr == null || dcr.getSortedDynamicChapterIterations() == null) {
            outStack.push(new ArrayList<Map<String, Object>>());
            return;
        }

        SortedSet<DynamicChapterIteration> iterations = dcr.getSortedDynamicChapterIterations();
        final List<Map<String, Object>> resultProperties = new ArrayList<>();
        // Iterations are visited in the sorted set's order, and processIteration returns null for
        // those outside the result sequence, which are skipped.
        for (DynamicChapterIteration dci : iterations) {
            Map<String, Object> props = DynamicObjectListUtils.processIteration(this.di, survey, dynamicChapter, dci, keyValues);
            if (props != null) {
                resultProperties.add(props);
            }
        }
        outStack.push(resultProperties.toArray());
    }

    private boolean isValidStackSize(Stack<Object> inStack) {
        if (inStack == null || inStack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return false;
        }

        // For example, 3 items (varname plus one pair) and 5 items pass, while 2 or 4 items fail
        // because (items - 1) is odd or too small.
        final int items = inStack.size();
        // <varname> plus one or more <key> <value> pairs
        if (items >= 3 && (items - 1) % 2 == 0) {
            return true;
        }

        log.error(String.format("Stack has an invalid [%d] number of items", items));
        return false;
    }
}
