/*
 * Parses a single String argument as JSON into a Map, using the questioning environment adaptor
 * obtained from the base factory. Non-String input or a null parse result becomes NULL_INSTANCE.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Converts a JSON String into a {@link Map}.
 */
public class FromJsonFunction extends PostfixMathCommand {
    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(FromJsonFunction.class);


    // ==================================== CONSTRUCTOR ===============================================================

    public FromJsonFunction() {
        // no-op
    }


    // ==================================== METHODS ===================================================================

    @SuppressWarnings("unchecked")
    @Override
    public void run(Stack stack) {
        // With a null or empty stack nothing is popped or pushed, so the caller receives no value.
        if (stack == null || stack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return;
        }

        final Object oJson = stack.pop();

        // A non-String argument, such as a number, is not converted to text and parsed; it yields
        // NULL_INSTANCE.
        if (!(oJson instanceof String)) {
            log.info("Ignoring non-String input-type, returning NULL_INSTANCE!");
            stack.push(NullValueFunction.NULL_INSTANCE);
            return;
        }

        final String jsonInput = (String) oJson;
        // The raw Map.class target leaves key and value types to the adaptor's parser, hence the
        // unchecked assignment.
        Map<Object, Object> mOutput = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(jsonInput, Map.class);

        // Mapping null to NULL_INSTANCE means a value is always pushed once a String was popped.
        stack.push(mOutput != null ? mOutput : NullValueFunction.NULL_INSTANCE);
    }

    /**
     * One parameter, matching the single pop in run.
     */
    @Override
    public int getNumberOfParameters() {
        return 1;
    }
}
