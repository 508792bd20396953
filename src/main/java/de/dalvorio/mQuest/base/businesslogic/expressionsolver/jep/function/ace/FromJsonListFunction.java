/*
 * Parses a single String argument as JSON into a List through the questioning environment adaptor
 * from the base factory. The result is NULL_INSTANCE when the argument is not a String or the
 * adaptor returns null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Converts a JSON String into a {@link List}.
 */
public class FromJsonListFunction extends PostfixMathCommand {
    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(FromJsonListFunction.class);


    // ==================================== CONSTRUCTOR ===============================================================

    public FromJsonListFunction() {
        // no-op
    }


    // ==================================== METHODS ===================================================================

    @SuppressWarnings("unchecked")
    @Override
    public void run(Stack stack) {
        // On a null or empty stack the method logs and returns without pushing a result.
        if (stack == null || stack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return;
        }

        final Object oJson = stack.pop();

        // Only String input is parsed; any other type, such as a Map, is replaced by
        // NULL_INSTANCE.
        if (!(oJson instanceof String)) {
            log.info("Ignoring non-String input-type, returning NULL_INSTANCE!");
            stack.push(NullValueFunction.NULL_INSTANCE);
            return;
        }

        final String jsonInput = (String) oJson;
        // The raw List.class target leaves the element types to the adaptor, which is why the
        // assignment is unchecked.
        List<Object> lOutput = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(jsonInput, List.class);

        // A null from the adaptor is converted so that a non-null value is always pushed after a
        // successful pop.
        stack.push(lOutput != null ? lOutput : NullValueFunction.NULL_INSTANCE);
    }

    /**
     * Declares one argument, which run pops exactly once.
     */
    @Override
    public int getNumberOfParameters() {
        return 1;
    }


}
