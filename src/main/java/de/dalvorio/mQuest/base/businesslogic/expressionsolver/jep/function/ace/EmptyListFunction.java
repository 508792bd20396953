package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.ArrayList;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Zero-argument expression function that pushes a newly created, empty ArrayList on every run, so
 * no two evaluations share the same list.
 */
public class EmptyListFunction extends PostfixMathCommand {

    @Override
    @SuppressWarnings("rawtypes")
    public void run(Stack stack) {
        stack.push(new ArrayList<Object>());
    }

    @Override
    public int getNumberOfParameters() {
        return 0;
    }

}
