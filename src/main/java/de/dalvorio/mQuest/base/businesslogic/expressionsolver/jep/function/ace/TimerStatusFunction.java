/*
 * Timer function that overrides only performAction, with an empty body, so the timer is left
 * unchanged and the value returned comes from the inherited returnValue of AbstractTimerFunction.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Returns the status of a timer without changing it.
 */
public class TimerStatusFunction extends AbstractTimerFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TimerStatusFunction.class);
  
  public TimerStatusFunction(DependencyInjection di) {
    super(di);
  }

  @Override
  void performAction(AceTimer aceTimer) {}
}
