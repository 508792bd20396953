/*
 * Runs one action on a named timer per call and keeps all timers in the global variable
 * gvAceTimers as a JSON map keyed by timer name. run pops the name, loads the map, rebuilds that
 * timer and lets the subclass change it in performAction. It then puts the timer back, writes the
 * whole map and applies the questionnaire global vars. The pushed value comes from returnValue,
 * which by default is the timer's status map. A non-String name, unreadable storage or an
 * unmappable timer pushes NULL_INSTANCE and leaves storage unchanged.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public abstract class AbstractTimerFunction extends PostfixMathCommand {

  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(AbstractTimerFunction.class);
  protected final DependencyInjection di;

  public AbstractTimerFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  public void run(Stack stack) {
    if (stack == null || stack.isEmpty()) {
      log.error("Stack is n/a or empty!");
      return;
    }

    Object var = stack.pop();
    if (!(var instanceof String)) {
      log.info("Ignoring non-String input-type, returning NULL_INSTANCE!");
      stack.push(NullValueFunction.NULL_INSTANCE);
      return;
    }

    String timerName = var.toString();
    // Missing storage becomes an empty map, so the first call for a name works on a fresh IDLE
    // timer. Unreadable storage gives null and nothing is written back.
    Map<String, Object> aceTimers = loadAceTimers();
    if (aceTimers == null) {
      log.info("Error loading timers, returning NULL_INSTANCE!");
      stack.push(NullValueFunction.NULL_INSTANCE);
      return;
    }
    AceTimer timer = getTimerByName(aceTimers, timerName);

    if (timer == null) {
      log.info("Error mapping timer, returning NULL_INSTANCE!");
      stack.push(NullValueFunction.NULL_INSTANCE);
      return;
    }

    performAction(timer);

    // The timer object is stored back under its name so that the write below carries the change
    // made by performAction.
    aceTimers.put(timerName, timer);

    updateTimers(aceTimers);

    Object result = returnValue(timer);
    if (result == null) {
      stack.push(NullValueFunction.NULL_INSTANCE);
    } else {
      stack.push(result);
    }

  }

  /**
   * Subclasses may override this to push something other than the status map; a null return
   * becomes NULL_INSTANCE in run.
   */
  protected Object returnValue(AceTimer aceTimer) {
    return aceTimer.status().toMap();
  }

  abstract void performAction(AceTimer timer);

  private Map<String, Object> loadAceTimers() {
    try {
      String property = di.dao().propertyDao().getGlobalVarValue("gvAceTimers");
      if (property == null || property.isEmpty()) {
        return new HashMap<>();
      } else {
        return JsonUtils.processInput(property);
      }
    } catch (Exception ignore) {
      return null;
    }
  }

  private AceTimer getTimerByName(Map<String, Object> timers, String timerName) {
    try {
      Object value = timers.get(timerName);
      if (value == null) {
        // An unknown name yields a fresh IDLE timer with no intervals.
        return new AceTimer();
      } else {
        return AceTimer.from(JsonUtils.processInput(value));
      }
    } catch (Exception e) {
      // Any failure while rebuilding the stored entry, such as a state name that AceTimer.State
      // does not contain, gives null, so run pushes NULL_INSTANCE.
      return null;
    }
  }

  private void updateTimers(Map<String, Object> timers) {
    di.dao().propertyDao().setGlobalVarValue("gvAceTimers",
        JsonUtils.toJsonString(timers));
    try {
      di.bl().globalVarBL().applyQuestionnaireGlobalVarsInResult();
    } catch (MQuestI18nMessageException e) {
      // ignored
    }
  }

  @Override
  public int getNumberOfParameters() {
    return 1;
  }

}
