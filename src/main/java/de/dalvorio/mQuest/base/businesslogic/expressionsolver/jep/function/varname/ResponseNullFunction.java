/*
 * Expression function that pops one variable name and pushes 1 when its response is null, meaning
 * it has no question or no value, and 0 otherwise; invert swaps the two. The result is an int,
 * unlike the Boolean pushed by AllResponsesNullFunction and AnyResponseNullFunction.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

/**
 * Function to check if the response has a null value or no question
 */
public class ResponseNullFunction extends AbstractContextSensitiveFunction
{
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ResponseNullFunction.class);
    protected final DependencyInjection di;
    private final boolean invert;

    public ResponseNullFunction(DependencyInjection di, boolean invert)
    {
        this.di = di;
        this.invert = invert;
    }

    @Override
    public void run(final Stack stack)
    {
        // A null or empty stack only logs; nothing is popped or pushed.
        if (stack == null || stack.isEmpty()) {
            log.error("Stack is n/a or empty!");
        } else  {
            final Object argument = stack.pop();
            // A non-string argument names no question and is treated as null, like a variable
            // without a question.
            if (! (argument instanceof String)) {
                log.error("We accept only string arguments!");
                stack.push(this.invert ? 0 : 1);
                return;
            }

            final String variableName = (String) argument;
            final ResponseBL.Response response = this.di.bl().responseBL().getTypedResponse(this.getContextId(), this.getSubContextId(), variableName);
            // A variable without a question is reported as null before its value is read.
            if (response.question == null) {
                stack.push(this.invert ? 0 : 1);
            } else {
                final boolean isNull = response.value.object == null;
                // For example, a null value with invert false gives result false and pushes 1,
                // while a present value gives true and pushes 0. So 1 is pushed exactly when
                // isNull differs from invert.
                final boolean result = isNull ? this.invert : !this.invert;
                stack.push(result ? 0 : 1);
            }
        }
    }

    @Override
    public int getNumberOfParameters() {
        return 1;
    }
}
