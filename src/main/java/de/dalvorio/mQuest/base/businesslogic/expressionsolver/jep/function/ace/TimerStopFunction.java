/*
 * Timer function whose action hook stops the given timer; timer lookup and the returned value come
 * from AbstractTimerFunction, since only performAction is overridden here.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Stops a timer.
 */
public class TimerStopFunction extends AbstractTimerFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TimerStopFunction.class);
  
  public TimerStopFunction(DependencyInjection di) {
    super(di);
  }

  @Override
  void performAction(AceTimer aceTimer) {
    aceTimer.stop();
  }
}
