/*
 * Expression function that pops one list of variable names and pushes whether every named response
 * is null, negated when invert is set. The list may be a JSON string, a String array or any
 * Collection. Each of these is copied into a new List before the loop, so the caller's array or
 * collection is not modified. Each name is resolved through the response business logic under the
 * function's current context and sub-context IDs.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

/**
 * Function to check if all of the responses are null
 */
public class AllResponsesNullFunction extends AbstractContextSensitiveFunction
{
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AllResponsesNullFunction.class);
    protected final DependencyInjection di;
    /**
     * When true, the pushed Boolean is negated, so the function then reports whether at least one
     * named response has both a question and a value.
     */
    private final boolean invert;

    public AllResponsesNullFunction(DependencyInjection di, boolean invert)
    {
        this.di = di;
        this.invert = invert;
    }

    @Override
    public void run(final Stack stack)
    {
        if (stack == null || stack.isEmpty()) {
            log.error("Stack is n/a or empty!");
        } else  {
            List<String> collections = null;

            final Object argument = stack.pop();
            if (argument instanceof String) {
                final String source = (String) argument;
                collections = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(source, List.class);
            } else if (argument instanceof String[]) {
                final String[] arr = (String[]) argument;
                collections = new ArrayList<>(Arrays.asList(arr));
            } else if (argument instanceof Collection<?>) {
                collections = new ArrayList<>((Collection<String>) argument);
            } else {
                log.error("Expecting a valid Collection of Strings");
                // An argument of any other type clears the whole stack and pushes nothing, so no
                // result is left rather than a false one.
                stack.clear();
                return;
            }

            // Starts true, so an empty list never enters the loop and yields true, or false when
            // inverted.
            boolean allNull = true;
            for (final String variableName : collections) {
                final ResponseBL.Response typedResponse = this.di.bl().responseBL().getTypedResponse(getContextId(), getSubContextId(), variableName);
                // A response counts as non-null only when it has both a question and a value; the
                // first such name stops the scan, so later names are not looked up.
                if (typedResponse.question != null && typedResponse.value.object != null) {
                    allNull = false;
                    break;
                }
            }

            // Pushes a Boolean, unlike ResponseNullFunction and ResponseEmptyFunction, which push
            // the integers 0 or 1.
            stack.push(this.invert ? ! allNull :  allNull);
        }
    }

    @Override
    public int getNumberOfParameters() {
        return 1;
    }
}
