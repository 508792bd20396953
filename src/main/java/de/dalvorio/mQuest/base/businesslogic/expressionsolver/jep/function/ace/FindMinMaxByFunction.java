package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * <p>A {@link PostfixMathCommand} that finds the minimum or maximum value depending on the {@link Operation} on the keyed result of iterable elements.
 * The (key) expression is applied on each element.</p>
 * <p>Except non-numeric return values, all other values will be considered.
 * That means if all return values are Strings for example, the initial constant will be pushed back on the stack.</p>
 * <p>If there are no values to parse from, this function will return <code>Double.MAX_VALUE</code> for MIN and
 * <code>-Double.MAX_VALUE</code> for MAX.</p>
 */
public class FindMinMaxByFunction extends PostfixMathCommand {
    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(FindMinMaxByFunction.class);

    private final DependencyInjection di;
    private final Operation operation;


    // ==================================== CONSTRUCTOR ===============================================================

    public FindMinMaxByFunction(DependencyInjection di, Operation operation) {
        this.di = di;
        this.operation = operation;
    }


    // ==================================== METHODS ===================================================================

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run(Stack inStack) {
        // A null or empty stack pushes nothing.
        if (inStack == null || inStack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return;
        }

        // The key expression is on top and the element list is beneath it.
        Object keyObject = inStack.pop();
        Object elementsObject = inStack.pop();

        final Survey survey = this.di.model().survey();
        // These are the results when no numeric value is found. MAX starts at -Double.MAX_VALUE
        // because Double.MIN_VALUE is positive and would beat every negative result.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        if (survey == null) {
            log.error("Survey context n/a!");
            if (this.operation == Operation.MIN) {
                inStack.push(min);
            } else {
                inStack.push(max);
            }
            return;
        }

        final List elements;
        final String keyPredExpression;
        try {
            if (elementsObject instanceof Object[] || elementsObject instanceof List) {
                // NOTE: must be <code>rawtype</code>s
                elements = elementsObject instanceof Object[] ? Arrays.asList((Object[]) elementsObject) : (List) elementsObject;
            } else {
                throw new IllegalArgumentException("Invalid element list!");
            }

            if (keyObject instanceof String) {
                String keyExpression = (String) keyObject;
                keyPredExpression = SingleQuoteCompat.prepare(keyExpression);
            } else {
                throw new IllegalArgumentException("Invalid key!");
            }
        } catch (IllegalArgumentException e) {
            // An invalid list or key has already consumed both arguments, so the initial constant is pushed.
            log.error(e.getMessage());
            inStack.push(this.operation == Operation.MIN ? min : max);
            return;
        }

        for (Object element : elements) {

            // Each element is exposed to the key expression under the "it" prefix.
            Map<String, Object> mapElementParams = JsonUtils.buildParametersRecursive(new HashMap<>(), "it", element);
            Object result = new JepBL(this.di).solveExpression(keyPredExpression, mapElementParams, survey, null);
            // Null results are skipped here. Non-numeric results fall through both branches below.
            // For example, results 3, "x" and 7 give 3.0 for MIN and 7.0 for MAX.
            if (result == null || result == NullValueFunction.NULL_INSTANCE) {
                continue;
            }

            // in case of MIN take the smaller value, otherwise the larger one
            if (this.operation == Operation.MIN && result instanceof Number) {

                Number val = (Number) result;
                min = Math.min(min, val.doubleValue());
            } else if (result instanceof Number) {
                Number val = (Number) result;
                max = Math.max(max, val.doubleValue());
            }
        }


        // The result is always pushed as a double.
        if (this.operation == Operation.MIN) {
            inStack.push(min);
        } else {
            inStack.push(max);
        }
    }

    @Override
    public int getNumberOfParameters() {
        return 2;
    }


    public enum Operation {
        MAX, MIN
    }
}
