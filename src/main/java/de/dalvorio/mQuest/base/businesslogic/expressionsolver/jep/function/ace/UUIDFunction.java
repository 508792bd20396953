/*
 * Expression function that takes no arguments and pushes a newly generated random UUID in string
 * form, giving a fresh value on each evaluation.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.Stack;
import java.util.UUID;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * 
 * Returns a random UUID as String.
 * 
 * 
 */
public class UUIDFunction extends PostfixMathCommand {
  
  public UUIDFunction() {}

  @SuppressWarnings("unchecked")
  @Override
  public void run(Stack stack) {
    stack.push(UUID.randomUUID().toString());
  }
  
  @Override
  public int getNumberOfParameters() {
    return 0;
  }

}
