/*
 * Implements a one-argument expression function that pushes the values of a JSON object, given as
 * a string or Map, as an object array. Any other input becomes an empty map and yields an empty
 * array. The order of the values follows the map's iteration order.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonGetValuesFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonGetValuesFunction.class);

	public void run(Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			Map<String, Object> res = JsonUtils.processInput(stack.pop());
			stack.push(res.values().toArray());
			
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() {
		return 1;
	}
}
