/*
 * Variant of ResponseEqualsFunction that keeps its argument parsing and its 1.0/0.0 result, but
 * replaces the test with the response business logic's contains-any check under the current
 * context IDs.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;

import java.util.Set;

public class ResponseContainsAnyFunction extends ResponseEqualsFunction
{
    public ResponseContainsAnyFunction(final DependencyInjection di)
    {
        super(di);
    }

    @Override
    protected boolean compareResponse(String variableName, Set<Object> compareObjects)
    {
        return this.di.bl().responseBL().responseContainsAny(getContextId(), getSubContextId(), variableName, compareObjects);
    }

}
