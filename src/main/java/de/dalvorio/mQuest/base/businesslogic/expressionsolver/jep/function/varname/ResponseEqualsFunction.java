/*
 * Vararg expression function that pops a variable name followed by any number of comparison
 * values. It pushes 1.0 when the named response matches them and 0.0 otherwise. The test lives in
 * compareResponse, which the contains variants override to reuse this parsing.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class ResponseEqualsFunction extends AbstractContextSensitiveVarargFunction
{
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ResponseEqualsFunction.class);
    protected final DependencyInjection di;

    public ResponseEqualsFunction(final DependencyInjection di)
    {
        this.di = di;
    }

    @Override
    protected void runWithVarargs(final Stack<Object> inParams, final Stack<Object> outValues)
    {
        // The name is the first value popped from inParams; a missing or empty name logs and
        // returns with nothing pushed to outValues.
        final String variableName = inParams.size() > 0 ? (String) inParams.pop() : null;
        if (variableName == null || variableName.length() == 0) {
            log.error("Omitting function without valid variable-name.");
            return;
        }

        // A HashSet drops duplicates and order, so a call with the name followed by "a" and "a"
        // compares against a single element.
        final Set<Object> compareObjects = new HashSet<>();
        while (inParams.size() > 0) {
            compareObjects.add(inParams.pop());
        }

        final boolean related = compareResponse(variableName, compareObjects);
        // The result is a double, not the Boolean or int used by the other functions in this
        // package.
        final double result = related ? 1d : 0d;

        outValues.push(result);
    }

    /**
     * Default test is equality; subclasses override only this method and inherit the parsing and
     * result encoding.
     */
    protected boolean compareResponse(String variableName, Set<Object> compareObjects)
    {
        return this.di.bl().responseBL().responseEquals(getContextId(), getSubContextId(), variableName, compareObjects);
    }

}
