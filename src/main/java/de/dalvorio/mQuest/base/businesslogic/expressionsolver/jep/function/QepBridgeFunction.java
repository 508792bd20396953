/*
 * Passes a script string from a JEP expression to the QEP business logic, which evaluates it
 * against the current survey, and pushes what that returns. Empty or non-string input is logged
 * instead, with "" pushed in its place.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.SingleQuoteCompat;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class QepBridgeFunction extends PostfixMathCommand {

  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(QepBridgeFunction.class);

  private final DependencyInjection di;

  public QepBridgeFunction(DependencyInjection di) {
    super();

    // Sets the inherited parameter count to one; the class does not override
    // getNumberOfParameters, so the base class reports this field.
    numberOfParameters = 1;
    this.di = di;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void run(Stack stack) throws ParseException {
    if (stack == null) {
      log.error("Cannot process empty stack!");
      return;
    }

    // An empty stack still gets "", so the expression receives one result.
    if (stack.isEmpty()) {
      log.error("Got empty stack - seems invalid!");
      stack.push("");
      return;
    }

    Object scriptObject = stack.pop();

    if (!(scriptObject instanceof String)) {
      log.error("Invalid QEP script!");
      stack.push("");
      return;
    }

    final String script = SingleQuoteCompat.prepare((String) scriptObject);

    // The survey is read at call time and passed to evaluate as is, even when it is null.
    stack.push(di.bl().qepBL().evaluate(di.model().survey(), script));
  }
}
