/*
 * Expression function that pops one variable name and looks up its typed response in the current
 * context and sub-context. It pushes 1 when that response is empty and 0 otherwise, with the two
 * swapped when invert is set. Emptiness is judged per value type tag, and each tag implies the
 * Java type its object is cast to.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.ParseException;

public class ResponseEmptyFunction extends AbstractContextSensitiveFunction
{
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ResponseEmptyFunction.class);
    protected final DependencyInjection di;
    private final boolean invert;

    public ResponseEmptyFunction(DependencyInjection di, boolean invert)
    {
        this.di = di;
        this.invert = invert;
    }

    @Override
    public void run(final Stack stack) throws ParseException
    {
        // A null or empty stack only logs; nothing is popped or pushed.
        if (stack == null || stack.isEmpty()) {
            log.error("Stack is n/a or empty!");
        } else  {
            final Object argument = stack.pop();
            // A non-string argument names no question and is treated as empty, like a null value.
            if (! (argument instanceof String)) {
                log.error("We accept only string arguments!");
                stack.push(this.invert ? 0 : 1);
                return;
            }

            final String variableName = (String) argument;
            final ResponseBL.Response response = this.di.bl().responseBL().getTypedResponse(this.getContextId(), this.getSubContextId(), variableName);

            final boolean isEmpty;
            // The type tag, not the object's runtime class, selects the cast; a NULL tag counts as
            // empty without touching the object.
            switch (response.value.type) {
                case NULL:
                    isEmpty = true;
                    break;
                case FILE_COUNT:
                    // A count of zero is empty; any other count, including a negative one, is not.
                    int i = ((Integer) response.value.object).intValue();
                    isEmpty = i == 0;
                    break;
                case STRING:
                    isEmpty = ((String) response.value.object).length() == 0;
                    break;
                case STRING_ARRAY:
                    isEmpty = ((String[]) response.value.object).length == 0;
                    break;
                case MAP:
                    isEmpty = ((Map) response.value.object).isEmpty();
                    break;
                case EPOCH_MILLIS_DATE:
                case EPOCH_MILLIS_TIME:
                    // Dates and times are empty only when negative, so -1 is empty while 0 is not.
                    long ts = ((Long) response.value.object).longValue();
                    isEmpty = ts < 0;
                    break;
                default:
                    // Any type tag not listed here is treated as non-empty.
                    isEmpty = false;
            }
            // For example, an empty STRING with invert false gives result false and pushes 1,
            // while with invert true result is true and 0 is pushed. So 1 is pushed exactly when
            // isEmpty differs from invert.
            final boolean result = isEmpty ? this.invert : ! this.invert;
            stack.push(result ? 0 : 1);
        }
    }

    @Override
    public int getNumberOfParameters() {
        return 1;
    }
}
