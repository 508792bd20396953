/*
 * Writes an application configuration entry from inside a JEP expression. With two arguments on
 * the stack, the value is popped first and then the parameter name. The pair is stored through
 * AppConfig.set using the property DAO from dependency injection, and the configuration is then
 * reinitialised from that same DAO. No result is pushed back onto the stack, and a failed stack
 * check is only logged.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class AppConfigSetFunction  extends PostfixMathCommand {
  /** The number of params */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 2;
  // logger
  private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AppConfigSetFunction.class);
  // DI
  protected final DependencyInjection di;

  /**
   * Constructor
   */
  public AppConfigSetFunction(DependencyInjection di) {
    this.di = di;
  }

  /**
   * run function
   */
  public void run(Stack stack) {
    try {
      checkStack(stack);

      // get VALUE to be set
      String paramValue = (String) stack.pop();
      // A null value ends the call before the name is popped, so the name argument stays on the
      // stack and nothing is written.
      if (null == paramValue)
        return;
      // get PARAMETER to be set
      String paramName = (String) stack.pop();
      if (null == paramName)
        return;

      // set value
      AppConfig.set(paramName, paramValue, this.di.dao().propertyDao());
      // re-init config
      MQuestConfiguration.initializeConfig(this.di.dao().propertyDao());
    } catch (ParseException e) {
      // error
      log.error("Error while checking stack!", e);
    }
  }

  /**
   * Get Number of Parameters
   */
  public int getNumberOfParameters() {
    return NUMBER_OF_FUNCTION_PARAMS;
  }
}
