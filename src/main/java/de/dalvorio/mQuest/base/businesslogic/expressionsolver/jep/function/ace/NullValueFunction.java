package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * <p>Name: NullValueFunction</p>
 * 
 * <p>Description: This function pushes a NULL_INSTANCE onto the stack when executed, to
 * be used for void null-returns within jep { return < expression > } statements,
 * that return "null". Functions receiving the NULL_INSTANCE silently skip it.</p>
 */
public class NullValueFunction extends PostfixMathCommand {

	/**
	 * Consumers compare by identity (==), so every null marker must be this same instance.
	 */
	public static Object NULL_INSTANCE = new Object();
	
	@Override
	public void run(Stack stack) {
		stack.push(NULL_INSTANCE);
	}

	@Override
	public int getNumberOfParameters() {
		return 0;
	}

}
