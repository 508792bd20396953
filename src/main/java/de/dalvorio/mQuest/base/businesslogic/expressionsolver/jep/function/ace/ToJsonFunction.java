package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Attempts to dump the value and return json as String.
 * In case no json could be produced, returns empty string so as to make sure that some String is always returned. 
 */
public class ToJsonFunction extends PostfixMathCommand {
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ToJsonFunction.class);
  
  public ToJsonFunction() {}

  @Override
  public void run(Stack stack) {
    // On a null or empty stack nothing is pushed.
    if (stack == null || stack.isEmpty()) {
      log.error("Stack is n/a or empty!");
      return;
    }
    
    final Object value = stack.pop();

    final String json = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().toJson(value);
    
    // If toJson returns null, "" is pushed instead, so the result is always a String.
    stack.push((json == null) ? ""  : json);
  }

  @Override
  public int getNumberOfParameters() {
    return 1;
  }
}
