/*
 * Reads one key from a global variable holding JSON: it loads the variable's raw value through the
 * property DAO, turns it into a map with JsonUtils.processInput and pushes the value stored under
 * the key. Invalid argument types and missing keys yield NULL_INSTANCE.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Reads the value of a key from a JSON Global Variable.
 */
public class GlobalVarReadJsonFunction extends PostfixMathCommand {

    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(GlobalVarReadJsonFunction.class);

    /**
     * Provides the property DAO from which the JSON global variable is read.
     */
    protected final DependencyInjection di;


    // ==================================== CONSTRUCTOR ===============================================================

    public GlobalVarReadJsonFunction(DependencyInjection di) {
        this.di = di;
    }


    // ==================================== METHODS ===================================================================

    @SuppressWarnings("unchecked")
    @Override
    public void run(Stack inStack) {

        // With a null or empty stack the function logs and pushes nothing.
        if (inStack == null || inStack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return;
        }

        // The key, the last argument, is on top of the stack and popped first; the variable name
        // comes next.
        Object oKey = inStack.pop();
        Object oGlobalVarName = inStack.pop();

        // Both arguments are popped before any check, so an invalid key still consumes the
        // variable name.
        if (!(oKey instanceof String)) {
            log.info("Invalid argument type. Expecting an String, got: " + oKey);
            inStack.push(NullValueFunction.NULL_INSTANCE);
            return;
        }

        final String key = (String) oKey;

        // A non-String variable name is rejected the same way, after the key check has passed.
        if (!(oGlobalVarName instanceof String)) {
            log.info("Invalid argument type. Expecting an String, got: " + oGlobalVarName);
            inStack.push(NullValueFunction.NULL_INSTANCE);
            return;
        }

        final String globalVarName = (String) oGlobalVarName;

        Object json = this.di.dao().propertyDao().getGlobalVarValue(globalVarName);

        Map<String, Object> map = JsonUtils.processInput(json);
        // A key absent from the parsed map gives null, which is pushed as NULL_INSTANCE.
        Object result = map.get(key);

        inStack.push(result == null ? NullValueFunction.NULL_INSTANCE : result);
    }

    /**
     * Two arguments, the variable name and the key.
     */
    @Override
    public int getNumberOfParameters() {
        return 2;
    }

}
