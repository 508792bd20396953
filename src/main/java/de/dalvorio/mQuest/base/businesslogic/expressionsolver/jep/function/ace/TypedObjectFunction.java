/*
 * Implements a vararg expression function that pushes a map built by TypedObjectUtils.buildObject
 * from its key/value arguments, so question names given as values become their typed responses.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

/**
 * {@code typedObject} function.
 * Converts key/value varargs to a Map<String,Object>
 */
public class TypedObjectFunction extends AbstractContextSensitiveVarargFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TypedObjectFunction.class);
  
  /**
   * Dependencies
   */
  protected final DependencyInjection di;
  
  /**
   * CTOR
   * 
   * @param di
   */
  public TypedObjectFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  protected void runWithVarargs(Stack<Object> stack, Stack<Object> results) {
    // buildObject pops a key and then a value until the stack is empty, so an odd count would
    // leave a key with no value; in that case the call is logged and nothing is pushed to results.
    if (stack.size() % 2 != 0) {
      log.error(String.format("Invalid (uneven) amount [%s] of arguments. We accept only an even amount of args.", stack.size()));
      return;
    }
    
    results.push(TypedObjectUtils.buildObject(di, this, stack));
  }
}
