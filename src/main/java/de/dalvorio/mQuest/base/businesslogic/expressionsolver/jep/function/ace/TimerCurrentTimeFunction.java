/*
 * Timer function whose action hook does nothing and whose return value is the actual duration from
 * the timer's status, so it reads the elapsed time without starting, pausing or stopping the
 * timer.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Returns the actual duration of a timer.
 */
public class TimerCurrentTimeFunction extends AbstractTimerFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TimerCurrentTimeFunction.class);
  
  public TimerCurrentTimeFunction(DependencyInjection di) {
    super(di);
  }

  @Override
  void performAction(AceTimer aceTimer) {}

  @Override
  protected Object returnValue(AceTimer aceTimer) {
    return aceTimer.status().getDurationActual();
  }

}
