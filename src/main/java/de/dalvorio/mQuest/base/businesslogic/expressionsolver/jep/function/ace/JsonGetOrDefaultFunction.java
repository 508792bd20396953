/*
 * Implements a three-argument expression function that works like the plain JSON getter but takes
 * a fallback. The arguments are object, path and default. If the path resolves to null or
 * NULL_INSTANCE, or the path is not a String, the default is pushed. A null default is itself
 * replaced by NULL_INSTANCE.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonGetOrDefaultFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonGetOrDefaultFunction.class);

	public void run(Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			Object def = stack.pop();
			Object path = stack.pop();
			
			Map<String, Object> map = JsonUtils.processInput(stack.pop());
			
			if(!(path instanceof String)) {
				log.info("Ignoring non-String input-type, returning default-value!");
				stack.push(def);
				return;
			}
			
			String p = (String) path;
			
			String[] parts = p.split("\\.");
			
			Object o = JsonUtils.traverse(map, parts);
			
			if(o != null && o != NullValueFunction.NULL_INSTANCE) {
				stack.push(o);
			} else {
				// For example, {"a":1} with path "b" and default 0 pushes 0.
				stack.push(def == null ? NullValueFunction.NULL_INSTANCE : def);
			}
			
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() {
		return 3;
	}
}
