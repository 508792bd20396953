package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * 
 * <pre>
 * 	- Rounds a number to a given scale.
 * 	- This function accepts two arguments. The first argument must be a number and the second one a scale 
 * 	  which will be used by the BigDecimal.setScale() method (rounding HALF_UP).
 * 	- Integer and Long values are returned unchanged.
 *  </pre>
 *
 */
public class SetScaleFunction extends PostfixMathCommand {
  private static final IMQuestLoggingAdaptor	log	= AbstractLoggingAdaptorFactory.get(SetScaleFunction.class);

  @Override
  public void run(Stack stack) {

    // Check whether the args are OK.
    if (stack == null || stack.isEmpty()) {
      log.error("Stack is n/a or empty!");
      return;
    }

    // Prep
    final Object scaleValue = stack.pop();
    // JEP pushes arguments in order, so the scale is on top and is popped first. The value is the
    // first argument.
    final Object definedValue = stack.pop();
    final Number value;

    if (definedValue instanceof Number == false) {
      log.info("Invalid argument type. Expecting a number, got: " + definedValue);
      // A non-number value is pushed back unchanged, so the expression still yields a result.
      stack.push(definedValue);
      return;
    } else {
      value = (Number) definedValue;
    }

    if (scaleValue instanceof Number == false) {
      log.info("Invalid argument type. Expecting an number scale, got: " + scaleValue);
      // An invalid scale also returns the original value, unrounded.
      stack.push(definedValue);
      return;
    }

    // A fractional scale is truncated, e.g. 2.7 becomes 2.
    Integer newScale = ((Number) scaleValue).intValue();

    final Number newValue;
    // Integer and Long pass through whatever the scale, even a negative one.
    if (value instanceof Integer) {
      newValue = value.intValue();
      stack.push(newValue);
      return;
    }

    if (value instanceof Long) {
      newValue = value.longValue();
      stack.push(newValue);
      return;
    }

    // valueOf goes through Double.toString, so 2.675 stays 2.675 and rounds to 2.68 at scale 2.
    BigDecimal bd = BigDecimal.valueOf(value.doubleValue());
    BigDecimal bdScaled = bd.setScale(newScale, RoundingMode.HALF_UP);

    // Every other Number type, BigDecimal included, comes back as a Double.
    newValue = bdScaled.doubleValue();
    stack.push(newValue);

  }

  @Override
  public int getNumberOfParameters() {
    return 2; // value, scale
  }
}
