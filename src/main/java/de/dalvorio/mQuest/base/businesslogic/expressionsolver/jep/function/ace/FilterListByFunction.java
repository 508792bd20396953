/*
 * Fold that collects matching elements into a new ArrayList; getInitialValue supplies a fresh list
 * for each use, and applyMatchingElement appends and returns that same list.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;

import java.util.ArrayList;
import java.util.List;

public class FilterListByFunction extends AbstractFoldListWithPredicateFunction<List<Object>> {

    public FilterListByFunction(DependencyInjection di) {
        super(di);
    }

    @Override
    List<Object> getInitialValue() {
        return new ArrayList<>();
    }

    @Override
    List<Object> applyMatchingElement(List<Object> outStack, Object element) {
        outStack.add(element);
        return outStack;
    }

}
