package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Expression function taking one argument, a configuration name, that returns the stored value
 * of the app configuration, an empty text if it is not set. Counterpart of
 * {@link AppConfigSetFunction}.
 */
public class AppConfigFunction extends PostfixMathCommand {
  /** The number of params */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  // logger
  private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AppConfigFunction.class);
  // DI
  protected final DependencyInjection di;

  public AppConfigFunction(DependencyInjection di) {
    this.di = di;
  }

  public void run(Stack stack) {
    try {
      checkStack(stack);
      Object paramName = stack.pop();
      String value = paramName == null ? null : AppConfig.get(paramName.toString(), "", this.di.dao().propertyDao());
      stack.push(value == null ? "" : value);
    } catch (ParseException e) {
      log.error("Error while checking stack!", e);
    }
  }

  public int getNumberOfParameters() {
    return NUMBER_OF_FUNCTION_PARAMS;
  }
}
