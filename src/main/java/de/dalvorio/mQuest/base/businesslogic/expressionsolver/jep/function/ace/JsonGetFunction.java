/*
 * Implements a two-argument expression function that reads the value at a dot-separated path
 * inside a JSON object given as a string or Map. The path is split on dots and resolved with
 * JsonUtils.traverse. Both a missing value and a null value are reported as NULL_INSTANCE, so
 * callers never receive a Java null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonGetFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonGetFunction.class);

	public void run(Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			Object path = stack.pop();
			
			// Input that is neither a String nor a Map becomes an empty map, so every lookup on it
			// ends in NULL_INSTANCE.
			Map<String, Object> map = JsonUtils.processInput(stack.pop());
			
			if(!(path instanceof String)) {
				log.info("Ignoring non-String input-type, returning NULL_INSTANCE!");
				stack.push(NullValueFunction.NULL_INSTANCE);
				return;
			}
			
			String p = (String) path;
			
			// For example, {"a":{"b":1}} with "a.b" yields 1, and with "a.x" yields NULL_INSTANCE.
			String[] parts = p.split("\\.");
			
			Object o = JsonUtils.traverse(map, parts);
			
			if(o != null && o != NullValueFunction.NULL_INSTANCE) {
				stack.push(o);
			} else {
				stack.push(NullValueFunction.NULL_INSTANCE);
			}
			
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() {
		return 2;
	}
}
