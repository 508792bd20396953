/*
 * Folds a list into one value by running a predicate expression on each element and passing each
 * match to a subclass hook. run pops the predicate script and then the list, checks their types,
 * and seeds the fold with getInitialValue. Each element becomes a variable map, a new JepBL solves
 * the prepared predicate against the current survey, and applyMatchingElement turns the running
 * value and a matching element into the next value. Bad arguments or a missing survey push the
 * initial value instead.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public abstract class AbstractFoldListWithPredicateFunction<T> extends PostfixMathCommand {

  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(CountMatchingFunction.class);
  protected final DependencyInjection di;

  public AbstractFoldListWithPredicateFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  public void run(Stack inStack) {
    if (inStack == null || inStack.isEmpty()) {
      log.error("Stack is n/a or empty!");
      return;
    }

    // Arguments come off the stack in reverse order: the predicate is the second argument and the
    // list is the first.
    Object preProcessingScript = inStack.pop();
    Object targetList = inStack.pop();

    List<Object> elements;

    try {
      if (targetList instanceof Object[]) {
        elements = Arrays.asList((Object[]) targetList);
      } else if (targetList instanceof List) {
        elements = (List<Object>) targetList;
      } else {
        throw new IllegalArgumentException("Invalid element list!");
      }
      if (!(preProcessingScript instanceof String)) {
        throw new IllegalArgumentException("Invalid predicate!");
      }
    } catch (IllegalArgumentException e) {
      log.error("Error fetching arguments [" + e.getMessage() + "] returning initial-value!");
      inStack.push(getInitialValue());
      return;
    }

    String predicate = SingleQuoteCompat.prepare((String) preProcessingScript);

    Survey contextSurvey = di.model().survey();
    if (contextSurvey == null) {
      log.error("Survey context n/a!");
      inStack.push(getInitialValue());
      return;
    }

    T value = getInitialValue();
    for (Object element : elements) {
      Map<String, Object> vars = JsonUtils.buildParameters(element);
      JepBL jBL = new JepBL(di);
      Object result = jBL.solveExpression(predicate, vars, contextSurvey, null);

      // A null or NULL_INSTANCE result counts as no match, so the element is skipped.
      if (result == null || result == NullValueFunction.NULL_INSTANCE) {
        continue;
      }

      if (Boolean.TRUE.equals(result)) {
        value = applyMatchingElement(value, element);
      } else if (result instanceof Number && ((Number) result).intValue() >= 1) {
        value = applyMatchingElement(value, element);
      }
    }
    inStack.push(value);
  }


  @Override
  public int getNumberOfParameters() {
    return 2;
  }
  
  abstract T getInitialValue();

  abstract T applyMatchingElement(T value, Object sourceElement);

}
