/*
 * Specialises the list-matching function so that its comparison succeeds only when every argument
 * value appears in the result list, using List.containsAll and therefore each element's equals.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.List;
import java.util.Set;

public class ListContainsAllFunction extends ListMatchesFunction {
    @Override
    protected boolean compare(final List<?> result, final Set<Object> args) {
        return result.containsAll(args);
    }
}
