/*
 * Pops every argument, counting them, and pushes the count onto the output stack; a null argument
 * stack pushes nothing.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

public class EmptyFunction extends VarargFunction {


  @Override
  protected void runWithVarargs(Stack<Object> arguments, Stack<Object> output) {
    if (arguments == null) {
      return;
    }
    int count = 0;

    while (arguments.size() > 0) {
      arguments.pop();
      count++;
    }
    output.push(count);
  }

}
