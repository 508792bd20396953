/*
 * Groups a list by a field and aggregates a numeric expression per group, returning a map from
 * group value to Double. run pops five arguments in reverse order (list, groupBy key, expression,
 * start value, aggregation name). For each element it builds a variable map, solves the prepared
 * expression with a new JepBL against the current survey, and folds the numeric result into that
 * element's group. Bad arguments push an empty map; a missing survey pushes the start value as a
 * Double.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class AggregateGroupingByFunction extends PostfixMathCommand {

  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(AggregateGroupingByFunction.class);
  private final DependencyInjection di;

  public AggregateGroupingByFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  public void run(Stack inStack) {
    if (inStack == null || inStack.isEmpty()) {
      log.error("Stack is n/a or empty!");
      return;
    }

    Object aggregation = inStack.pop();
    Object aggregationValue = inStack.pop();
    Object aggregationScript = inStack.pop();
    Object groupBy = inStack.pop();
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
      if (!(groupBy instanceof String)) {
        throw new IllegalArgumentException("Invalid groupBy key!");
      }
      if (!(aggregationScript instanceof String)) {
        throw new IllegalArgumentException("Invalid operation expression!");
      }
      if (!(aggregationValue instanceof Number)) {
        throw new IllegalArgumentException("Invalid start value!");
      }
      if (!(aggregation instanceof String)) {
        throw new IllegalArgumentException("Invalid aggregation!");
      }
    } catch (IllegalArgumentException e) {
      log.error("Error fetching arguments [" + e.getMessage() + "] returning empty map!");
      inStack.push(new HashMap<String, Double>());
      return;
    }

    // The group value is read from the element's variables under this it.-prefixed key; an element
    // without it goes into the group "null" via String.valueOf.
    String groupByFullKey = "it." + groupBy;
    String aggregationScriptTransformed = SingleQuoteCompat.prepare((String) aggregationScript);
    // The start value is kept as a Double so that every group value is a Double.
    Double aggregationValueDouble = ((Number) aggregationValue).doubleValue();
    String aggregationStr = (String) aggregation;

    Survey contextSurvey = di.model().survey();
    if (contextSurvey == null) {
      log.error("Survey context n/a!");
      inStack.push(aggregationValueDouble);
      return;
    }
    Map<String, Double> resultValues = new HashMap<>();
    Map<String, Integer> groupCount = new HashMap<>();

    for (Object element : elements) {
      Map<String, Object> vars = JsonUtils.buildParameters(element);
      JepBL jBL = new JepBL(di);
      Object result = jBL.solveExpression(aggregationScriptTransformed, vars, contextSurvey, null);

      if (result == null || result == NullValueFunction.NULL_INSTANCE) {
        continue;
      }

      // Non-numeric results are skipped and not counted toward the group's average.
      if (!(result instanceof Number)) {
        log.error(String.format("Ignoring non-numeric-response: %s", result));
        continue;
      }

      Object groupValueObj = vars.get(groupByFullKey);
      String groupValue = String.valueOf(groupValueObj);

      // Each group is seeded with the start value on its first numeric result, so sub yields the
      // start value minus the group's values.
      if (!resultValues.containsKey(groupValue)) {
        resultValues.put(groupValue, aggregationValueDouble);
      }
      double resultDouble = ((Number) result).doubleValue();
      double currentValueForGroup = resultValues.get(groupValue);
      // An aggregation name outside these five leaves every group at the start value, although the
      // counts still grow.
      switch (aggregationStr) {
      case "sum": {
        resultValues.put(groupValue, currentValueForGroup + resultDouble);
        break;
      }
      case "sub": {
        resultValues.put(groupValue, currentValueForGroup - resultDouble);
        break;
      }
      // avg only sums here; the division by the group's count happens after the loop.
      case "avg": {
        resultValues.put(groupValue, currentValueForGroup + resultDouble);
        break;
      }
      case "min": {
        resultValues.put(groupValue, Math.min(currentValueForGroup, resultDouble));
        break;
      }
      case "max": {
        resultValues.put(groupValue, Math.max(currentValueForGroup, resultDouble));
        break;
      }
      }

      if (!groupCount.containsKey(groupValue)) {
        groupCount.put(groupValue, 0);
      }

      groupCount.put(groupValue, groupCount.get(groupValue) + 1);

    }

    // Example with start 0: results a=2, a=3 and b=4 give sum {a=5, b=4}, and avg divides these to
    // {a=2.5, b=4.0}. Every key in resultValues has a count of at least 1, because both maps gain
    // the key in the same iteration.
    if ("avg".equals(aggregationStr)) {
      for (Map.Entry<String, Double> entry : resultValues.entrySet()) {
        int count = groupCount.get(entry.getKey());
        if (count > 0) {
          resultValues.put(entry.getKey(), entry.getValue() / count);
        }
      }
    }

    inStack.push(resultValues);
  }

  @Override
  public int getNumberOfParameters() {
    return 5;
  }

}
