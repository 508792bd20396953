/*
 * Base for JEP functions that take any number of arguments: the parser reports the actual count
 * through setCurNumberOfParameters, run pops that many values into a separate stack, and
 * subclasses compute their result in runWithVarargs.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommandI;

public abstract class VarargFunction implements PostfixMathCommandI {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(VarargFunction.class);

	/**
	 * -1 means no count has been set; in that state getArguments pops nothing.
	 */
	private int numberOfParameters = -1;

	public int getNumberOfParameters() {
		return this.numberOfParameters;
	}

	public void setCurNumberOfParameters(int cn) {
		this.numberOfParameters = cn;
	}

	/**
	 * Resets the number of parameters to <code>-1</code>.
	 */
	protected void resetNumberOfParameters() {
		this.numberOfParameters = -1;
	}

	public void run(Stack stack) throws ParseException {
		if (stack == null) {
			log.error("Stack is n/a or empty!");
			return;
		}
		Stack<Object> arguments = getArguments(stack);
		runWithVarargs(arguments, stack);
	}

	protected abstract void runWithVarargs(Stack<Object> arguments, Stack<Object> stack);

	@SuppressWarnings("unchecked")
	protected Stack<Object> getArguments(Stack<Object> stack) {
		try {
			Stack<Object> arguments = new Stack<Object>();
			int remaining = getNumberOfParameters();
			// Popping reverses the order: for f(a, b, c) the stack ends with c, so arguments
			// becomes [c, b, a] with a, the first argument, on top.
			while (remaining-- > 0) {
				arguments.push(stack.pop());
			}
			return arguments;
		} finally {
			// The count is reset in finally, so each call needs a fresh count, even when a pop
			// throws.
			resetNumberOfParameters();
		}
	}

	/**
	 * {@inheritDoc} Accepts all values, this check must be done in the method run.
	 */
	public boolean checkNumberOfParameters(int n) {
		return true;
	}
}
