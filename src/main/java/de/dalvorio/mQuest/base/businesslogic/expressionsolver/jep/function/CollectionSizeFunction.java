/*
 * Counts the elements of one expression argument: Object arrays by length, and collections and
 * maps by size. Any other value, and an empty stack, yields 0 with an error logged.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Collection;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class CollectionSizeFunction extends PostfixMathCommand {
	/** The logger */
	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CollectionSizeFunction.class);

	/**
	 * The number of function-parameters
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	/**
	 * Constructor
	 */
	public CollectionSizeFunction() {
		super();
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	@Override
	public void run(Stack inStack) throws ParseException {
		// Check the stack
		if (null == inStack) {
			// A null stack cannot receive a result, so nothing is pushed.
			log.error("Cannot process empty stack!");
			return;
		}
		if (inStack.isEmpty()) {
			log.error("Got empty stack - seems invalid (pushing 0)!");
			inStack.push(0);
			return;
		}

		Object tmpPArr = inStack.pop();

		// Primitive arrays such as int[] are not Object[], so they fall through to the final
		// branch and count as 0.
		if (tmpPArr instanceof Object[]) {
			inStack.push(new Integer(((Object[]) tmpPArr).length));
		} else if (tmpPArr instanceof Collection) {
			inStack.push(new Integer(((Collection) tmpPArr).size()));
		} else if (tmpPArr instanceof Map) {
			inStack.push(new Integer(((Map) tmpPArr).size()));
		} else {
			log.error("Cannot count non-array/collection - pushing 0!");
			inStack.push(0);
		}
	}
}
