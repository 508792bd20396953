/*
 * Looks up a global variable by the name given as its single String argument through the property
 * DAO and pushes its stored value. A non-String name or a missing value becomes NULL_INSTANCE.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Reads the value of a Global Variable.
 */
public class GlobalVarReadFunction extends PostfixMathCommand {

    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(GlobalVarReadFunction.class);

    /**
     * Provides the property DAO that holds global variable values.
     */
    protected final DependencyInjection di;


    // ==================================== CONSTRUCTOR ===============================================================

    public GlobalVarReadFunction(DependencyInjection di) {
        this.di = di;
    }


    // ==================================== METHODS ===================================================================

    @Override
    public void run(Stack inStack) {

        // A null or empty stack is only logged, and no value is pushed.
        if (inStack == null || inStack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return;
        }

        Object oVarname = inStack.pop();

        // A non-String name, for example a number, is not converted; the result is NULL_INSTANCE.
        if (!(oVarname instanceof String)) {
            log.info("Invalid argument type. Expecting an String, got: " + oVarname);
            inStack.push(NullValueFunction.NULL_INSTANCE);
            return;
        }

        final String varName = (String) oVarname;
        // The stored value is returned as the DAO gives it, with no parsing.
        Object varValue = this.di.dao().propertyDao().getGlobalVarValue(varName);
        // An unset variable (null) is reported as NULL_INSTANCE, so a non-null value is always
        // pushed here.
        inStack.push(varValue == null ? NullValueFunction.NULL_INSTANCE : varValue);
    }

    /**
     * A single argument, the variable name.
     */
    @Override
    public int getNumberOfParameters() {
        return 1;
    }

}
