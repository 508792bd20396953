/*
 * Writes a String value into a named global variable through the property DAO, then applies the
 * questionnaire global variables to the result. It pushes the variable's previous value, or
 * NULL_INSTANCE if none was set. For example, if "x" holds "1", writing "2" stores "2" and pushes
 * "1". A non-String name yields NULL_INSTANCE, and a non-String value leaves the variable
 * unchanged but still pushes the old value.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Set the value of a Global variable.
 *
 */
public class GlobalVarWriteFunction extends PostfixMathCommand {

    // ==================================== FIELDS ====================================================================
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(GlobalVarWriteFunction.class);

    /**
     * Provides the property DAO for reading and writing the variable and the global variable
     * business logic.
     */
    protected final DependencyInjection di;


    // ==================================== CONSTRUCTOR ===============================================================

    public GlobalVarWriteFunction(DependencyInjection di) {
        this.di = di;
    }


    // ==================================== METHODS ===================================================================

    @Override
    public void run(Stack inStack) {

        // On a null or empty stack the function logs and neither writes nor pushes.
        if (inStack == null || inStack.isEmpty()) {
            log.error("Stack is n/a or empty!");
            return;
        }

        // The new value, the last argument, is popped first, then the variable name.
        Object oNewValue = inStack.pop();
        Object oVarname = inStack.pop();

        if (!(oVarname instanceof String)) {
            log.info("Invalid argument type. Expecting an String, got: " + oVarname);
            inStack.push(NullValueFunction.NULL_INSTANCE);
            return;
        }

        String varname = (String) oVarname;
        // The old value is read before the write, so it can be returned after the variable
        // changes.
        Object oldVal = this.di.dao().propertyDao().getGlobalVarValue(varname);
        oldVal = oldVal == null ? NullValueFunction.NULL_INSTANCE : oldVal;

        // A non-String new value, for example the number 5, is not stored; the old value is pushed
        // unchanged.
        if (!(oNewValue instanceof String)) {
            log.info("Invalid argument type. Expecting an String, got: " + oNewValue);
            inStack.push(oldVal);
            return;
        }

        try {
            final String newValue = (String) oNewValue;
            this.di.dao().propertyDao().setGlobalVarValue(varname, newValue);
            // Runs after the write so the result picks up the newly stored value; if this call
            // throws, the new value has already been stored when NULL_INSTANCE is pushed below.
            this.di.bl().globalVarBL().applyQuestionnaireGlobalVarsInResult();

            inStack.push(oldVal);
        } catch (MQuestI18nMessageException e) {
            log.error("Error persisting global vars in result: " + e.getMessage());
            inStack.push(NullValueFunction.NULL_INSTANCE);
        }
    }

    /**
     * Two arguments, the variable name and the new value.
     */
    @Override
    public int getNumberOfParameters() {
        return 2;
    }
}
