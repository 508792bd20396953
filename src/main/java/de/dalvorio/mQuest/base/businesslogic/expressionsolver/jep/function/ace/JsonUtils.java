/*
 * Provides the static conversion and traversal helpers shared by the JSON expression functions.
 * JSON text is parsed and produced through the questioning environment adaptor from
 * AbstractQuestioningBaseFactory. The helpers normalise function arguments into maps or lists,
 * walk a map along a path of keys, and flatten values into expression parameters named "it" or
 * "it.<key>".
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {
	
	private JsonUtils() {}
	
	public static String toJsonString(final Object object) {
		return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().toJson(object);
	}
	
	/**
	 * Map input is returned as the same instance, not a copy. Input that is neither a String nor a
	 * Map, including null, becomes a new empty map. A null result can therefore only come from a
	 * failed JSON parse.
	 */
	public static Map<String, Object> processInput(final Object object) {
		if((object) instanceof String) {
			
			String s = ((String) object);
			return (Map<String, Object>) AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(s, Map.class);
			
		} else if(object instanceof Map) {
			
			return (Map<String, Object>) object;
			
		} else {
			
			return new HashMap<String, Object>();// object can either be a String or Map
			
		}
	}
	
	/**
	 * Unlike processInput, unsupported input returns null, and callers check for that.
	 * Arrays.asList gives a fixed-size view backed by the array.
	 */
	public static List<Object> processInputAsList(final Object object) {
		if((object) instanceof String) {
			
			String s = ((String) object);
			return (List<Object>) AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(s, List.class);
			
		} else if(object instanceof List) {
			
			return (List<Object>) object;
		} else if(object instanceof Object[]) {
			return Arrays.asList(((Object[]) object));
		}  else {
			
			return null;
			
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Object traverse(final Map<String, Object> map, final String... path) {
		Object o = map;
		
		for(String p: path) {
			if(o instanceof Map) {
				o = ((Map<String, Object>) o).get(p);
			} else {
				break;
			}
		}
		
		return o;
	}
	
	/**
	 * Flattens only one level. For example, {"a":1} becomes {"it.a":1}, and a value that is not a
	 * map, such as 5, becomes {"it":5}.
	 */
	public static Map<String, Object> buildParameters(final Object object) {
		Map<String, Object> result = new HashMap<>();
		
		if(object instanceof Map<?, ?>) {
			for(Map.Entry<String, Object> entry: ((Map<String, Object>) object).entrySet()) {
				result.put("it." + entry.getKey(), entry.getValue());
			}
		} else {
			result.put("it", object);
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> buildParametersRecursive(final Map<String, Object> params, final String path, final Object object) {
		params.put(path, object);
		
		if(object instanceof Map) {
			for(Map.Entry<String, Object> entry: ((Map<String, Object>) object).entrySet()) {
				buildParametersRecursive(params, path + "." + entry.getKey(), entry.getValue());
			}
		}
		
		return params;
	}
}
