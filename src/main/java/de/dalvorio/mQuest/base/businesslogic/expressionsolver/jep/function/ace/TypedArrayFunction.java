/*
 * Implements a vararg expression function that turns its arguments into an array, resolving each
 * string that names a question to that question's typed response in the function's context and
 * subcontext. Strings that name no question are kept as literals. Values equal to
 * NullValueFunction.NULL_INSTANCE are left out, whether given directly or returned as a response.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * {@code typedArray} function.
 */
public class TypedArrayFunction extends AbstractContextSensitiveVarargFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TypedArrayFunction.class);
  
  /**
   * Dependencies
   */
  protected final DependencyInjection di;
  
  /**
   * CTOR
   * 
   * @param di
   */
  public TypedArrayFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  protected void runWithVarargs(Stack<Object> stack, Stack<Object> results) {
    List<Object> values = new ArrayList<Object>();
    
    // Drains the whole stack, so the array holds values in pop order, top of stack first; an empty
    // stack yields an empty array.
    while (stack.isEmpty() == false) {
      final Object question = stack.pop();
      
      if (question instanceof String == false) {
        if (question != NullValueFunction.NULL_INSTANCE) {
          values.add(question);
        }  
      } else {
        final String questionName = (String) question;
        
        final ResponseBL.Response response = di.bl().responseBL().getTypedResponse(getContextId(), getSubContextId(), questionName);
        // A null question means the name matched nothing, so the string itself is kept.
        if (response.question == null) {
          values.add(question);
        } else {
          if (response.value.object != NullValueFunction.NULL_INSTANCE) {
            values.add(response.value.object);
          }          
        }  
      }      
    }
    
    results.push(values.toArray());
  }
  
}
