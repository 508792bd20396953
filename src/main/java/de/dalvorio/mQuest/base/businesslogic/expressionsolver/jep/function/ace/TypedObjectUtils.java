/*
 * Holds the shared pair-reading logic that the typedObject and scopedTypedObject functions use to
 * turn stacked key/value arguments into a map.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Helpers
 * 
 */
public class TypedObjectUtils {
  /**
   * No object creation allowed.
   */
  private TypedObjectUtils() {}
  
  /**
   * Converts key/value varargs to a Map<String,Object>, resolving question names to their typed responses.
   * 
   * @param stack
   * @return
   */
  public static Map<String, Object> buildObject(DependencyInjection di, AbstractContextSensitiveVarargFunction f, Stack<Object> stack) {
    Map<String, Object> map = new HashMap<String, Object>();
    
    // Each pass pops a String key and then its value. The stack must hold an even count, or the
    // last pop throws EmptyStackException. A key seen twice keeps the later-popped value.
    while (stack.isEmpty() == false) {
      final String key = (String) stack.pop();
      final Object value = stack.pop();
      if (value instanceof String == false) {
        if (value != NullValueFunction.NULL_INSTANCE) {
          map.put(key, value);
        }  
      } else {
        final ResponseBL.Response response = di.bl().responseBL().getTypedResponse(f.getContextId(), f.getSubContextId(), (String) value);
        // A string naming no question is stored as given; a resolved response equal to
        // NULL_INSTANCE leaves the key out of the map.
        if (response.question == null) {
          map.put(key, value);
        } else {
          if (response.value.object != NullValueFunction.NULL_INSTANCE) {
            map.put(key, response.value.object);
          }          
        }  
      }      
    }
    
    return map;
  }
}
