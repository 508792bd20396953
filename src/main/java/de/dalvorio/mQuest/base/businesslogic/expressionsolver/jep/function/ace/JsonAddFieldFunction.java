/*
 * Implements a three-argument expression function that sets a value at a dot-separated path inside
 * a JSON object, creating missing intermediate objects. The arguments arrive as object, path and
 * value, and the object may be a JSON string or a Map. The recursive insert helper walks the path,
 * and the function pushes the resulting map. A path that is not a String, an empty path, or a path
 * that runs into a non-object value returns the map unchanged.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonAddFieldFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonAddFieldFunction.class);

	public void run(Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			Object value = stack.pop();
			Object path = stack.pop();
			
			// When the argument is already a Map, processInput returns that same instance, so the
			// insert mutates the caller's map rather than a copy.
			Map<String, Object> map = JsonUtils.processInput(stack.pop());
			
			if(!(path instanceof String)) {
				log.info("Ignoring non-String input-type!");
				stack.push(map);
				return;
			}
			
			String p = (String) path;
			if(p.isEmpty()) {
				log.info("Ignoring blank path");
				stack.push(map);
				return;
			}
			
			// For example, "a.c" becomes ["a","c"], and setting 2 there on {"a":{"b":1}} gives
			// {"a":{"b":1,"c":2}}.
			String[] parts = p.split("\\.");
			
			try {
				stack.push(insert(map, parts, value));
			} catch (IllegalArgumentException e) {
				log.error(String.format("Invalid path %s for map", path));
				stack.push(map);
			}
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> insert(Map<String, Object> map, String[] path, Object value) {
		if(path.length == 1) {
			
			map.put(path[0], value);
			
		} else {
			
			if(!map.containsKey(path[0])) {
				
				map.put(path[0], insert(new HashMap<String, Object>(), Arrays.copyOfRange(path, 1, path.length), value));
				
			} else {
				
				Object o = map.get(path[0]);
				if(o instanceof Map) {
					map.put(path[0], insert((Map<String, Object>) o, Arrays.copyOfRange(path, 1, path.length), value));
				} else {
					throw new IllegalArgumentException();
				}
					
			}
			
		}
		
		return map;
	}
	
	@Override
	public int getNumberOfParameters() {
		return 3;
	}
}
