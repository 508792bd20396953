/*
 * Implements an expression function that takes filter type/value argument pairs, finds questions
 * whose elements match every "property" filter, and pushes the typed response values of those
 * questions. runWithVarargs rejects an odd argument count. getFilterConfigFrom then drains the
 * stack into a config map and elementPropertyMatcher builds a matcher from its "properties" entry.
 * FilterElementsBL searches the survey's questioning tree with that matcher, and responseBL
 * supplies each match's value. Values whose object is null are dropped, and the rest are pushed as
 * an Object[].
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.FilterElementsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FilterByFunction extends VarargFunction {
    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(FilterByFunction.class);

    /**
     * Gives access to the survey model, response, chapter and tree business logic.
     */
    protected final DependencyInjection di;


    // ==================================== CONSTRUCTOR ===============================================================

    public FilterByFunction(DependencyInjection di) {
        this.di = di;
    }


    // ==================================== METHODS ===================================================================

    @Override
    @SuppressWarnings("unchecked")
    protected void runWithVarargs(Stack<Object> inStack, Stack<Object> outStack) {

        // A single empty array is pushed on every early exit after the argument-count check.
        final Object[] emptyResult = new Object[0];
        // An odd count, for example 3 arguments, logs and returns without pushing anything onto
        // outStack.
        if (inStack.size() % 2 != 0) {
            log.error(String.format("Invalid (uneven) amount [%s] of arguments. We accept only an even amount of args.", inStack.size()));
            return;
        }

        // Drains inStack completely.
        final Map<String, Object> filterConfig = getFilterConfigFrom(inStack);
        if (filterConfig.isEmpty()) {
            // no filters configured, nothing to match
            outStack.push(emptyResult);
            return;
        }

        final Survey survey = this.di.model().survey();
        if (survey == null) {
            outStack.push(emptyResult);
            return;
        }

        // The questioning tree is the search space for the property matcher.
        final SortedHashtable questioningTree = survey.getResult().getQuestioningTree();

        // Null when there are no usable property filters; for example, a config holding only a
        // non-"property" type is non-empty but still ends here with an empty result.
        final FilterElementsBL.IElementPropertyMatcher elementPropertyMatcher = elementPropertyMatcher(filterConfig.get("properties"));
        if (elementPropertyMatcher == null) {
            log.error("Invalid matcher configuration.");
            outStack.push(emptyResult);
            return;
        }

        // unpack the matched question-and-contexts and extract their typed values
        final List<FilterElementsBL.QuestionAndCtx> foundQuestions = new FilterElementsBL(this.di).byProperties(survey, questioningTree, elementPropertyMatcher);

        final List<Object> result = new ArrayList<>();
        for (FilterElementsBL.QuestionAndCtx qAndCtx : foundQuestions) {
            ResponseBL.Response.Value value = this.di.bl().responseBL().getTypedValue(qAndCtx.contextId, qAndCtx.subContextId, qAndCtx.question, true);
            // A match whose typed value has a null object contributes nothing, so the result can
            // be shorter than foundQuestions.
            if(value.object == null) {
                continue;
            }
            result.add(value.object);
        }
        outStack.push(result.toArray(new Object[]{}));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getFilterConfigFrom(Stack<Object> inStack) {
        Map<String, Object> filterConfig = new HashMap<>();

        Map<String, String> elemProps = new HashMap<>();
        while (!inStack.isEmpty()) {
            final Object oType = inStack.pop();
            if (!(oType instanceof String)) {
                log.info("Ignoring non-String filter-type!");
                // Also discards the paired value so later pops stay aligned on type/value pairs.
                inStack.pop();
                continue;
            }
            final Object oFilter = inStack.pop();
            if (!(oFilter instanceof String)) {
                log.info("Ignoring non-String filter-value!");
                continue;
            }
            String filterType = (String) oType;
            String filterValue = (String) oFilter;
            if ("property".equals(filterType)) {
                // extra check if valid property-key-value combination
                if (!filterValue.contains("=")) {
                    log.info(String.format("Ignoring invalid element-property filter: %s!", filterValue));
                    continue;
                }

                // For example "gender=f" gives key "gender" and value "f"; "a=b=c" splits into
                // three parts and only "a" and "b" are used.
                String[] keyValue = filterValue.split("=");
                // A value such as "x=" splits into just ["x"] because String.split drops trailing
                // empty strings, so it is ignored here.
                if (keyValue.length < 2) {
                    log.info(String.format("Ignoring invalid element-property filter: %s!", filterValue));
                    continue;
                }
                elemProps.put(keyValue[0], keyValue[1]);
            } else {
                filterConfig.put(filterType, filterValue);
            }
        }
        // insert the properties map into filter-config if any filters
        if (!elemProps.isEmpty()) {
            // This entry holds a Map, unlike the String entries, and it replaces any value stored
            // under a filter type literally named "properties".
            filterConfig.put("properties", elemProps);
        }
        return filterConfig;
    }

    /**
     * Returns the result tree, or the sub-tree of the chapter with the given varname. It falls
     * back to the full tree when the argument is null or not a String, when no chapter has that
     * varname, or when no sub-tree is found.
     */
    private SortedHashtable filterByParent(Survey survey, Object souceChapterVarname) {
        final SortedHashtable rawTree = survey.getResult().getResultTree();

        if (souceChapterVarname == null) {
            return rawTree;
        }

        if (!(souceChapterVarname instanceof String)) {
            return rawTree;
        }

        String varname = (String) souceChapterVarname;
        final IBChapter chapter = this.di.bl().chapterBL().getChapterByVarname(varname);
        SortedHashtable subTree = null;
        if (chapter != null) {
            subTree = this.di.bl().treeBL().getSubTree(chapter.getChapterId(), TreeType.RESULT, rawTree, survey.getQuestionnaire().getChapters());
        }
        return subTree != null ? subTree : rawTree;
    }


    /**
     * Returns null for a null, non-Map or empty config. Otherwise the matcher accepts an element
     * only if every configured key has exactly the expected value among its element properties.
     */
    private FilterElementsBL.IElementPropertyMatcher elementPropertyMatcher(Object filterConfig) {
        if (filterConfig == null) {
            return null;
        }

        if (!(filterConfig instanceof Map)) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Map<String, String> propertyFilter = (Map<String, String>) filterConfig;
        if (propertyFilter.isEmpty()) {
            return null;
        }

        return new FilterElementsBL.IElementPropertyMatcher() {
            @Override
            public boolean matches(ISurveyElement element) {
                if (element == null) {
                    return false;
                }

                ElementPropertiesReader epr = new ElementPropertiesReader(element.getElementProperties());
                // match ALL conditions, otherwise false
                for (String key : propertyFilter.keySet()) {
                    final String expected = propertyFilter.get(key);
                    String actual = epr.getElementProperty(key, null);
                    // Expected values come from the split and are never null, so a property the
                    // element lacks (read as null) always fails the match.
                    if (!expected.equals(actual)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
