package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;

import java.util.Stack;

/**
 * <pre>
 * {@code 
 *   switchCase(1, getResponse("A;1;1"), 0, getResponse("A;2;2"), 0, getResponse("A;1;3"), "DEFAULT")
 *   switchCase(1, getResponse("A;1;1"), 0, getResponse("A;2;2"), 0, getResponse("A;1;3"))
 * }
 * </pre>
 * 
 * The switchCase() method applies - at first locate case to be "true", then fetches value for that case. 
 * Returns 'default' value if none of the set cases is true.
 */
public class SwitchCaseFunction extends AbstractContextSensitiveVarargFunction {
	protected final DependencyInjection di;
  
  public SwitchCaseFunction(DependencyInjection di) {
    this.di = di;
  }
  
  @Override
  protected void runWithVarargs(Stack<Object> stack, Stack<Object> results) {
    // With an odd count, the single value left after all case/result pairs becomes
    // defaultValue.
    final boolean hasDefault = (stack.size()%2==1);
    
    Object result = null;
    // This stays "" unless the loop reaches the last single value, e.g. with no arguments.
    Object defaultValue = "";
    
    while (stack.isEmpty() == false) {
      if (stack.size()==1) {
    	  // must be default
        defaultValue = stack.pop();
        continue;
      }
      if (stack.size()==2 && hasDefault) {
    	  // must be default
    	  stack.pop();
    	  continue;
      }
      
      final Object caseValue = stack.pop();
      // The case value is popped before its result. A matching case whose result is null pushes
      // defaultValue, which is still "" because break skips the rest.
      result = stack.pop();
      if (caseApplies(caseValue)) {
    	  // we take the first case that holds true:
    	  break;
      } else {
        result = null;
      }
    }
    
    if (result == null) results.push(defaultValue);
    else results.push(result);
  }
  
  private boolean caseApplies(Object o) {
	    // A case holds if its string form is "true" (any case), or if it equals Double 1.0 or
	    // Integer 1. Long 1 and the string "1" do not hold.
	    return Boolean.parseBoolean(String.valueOf(o)) || Double.valueOf(1.0).equals(o) || Integer.valueOf(1).equals(o);  
  }
}
