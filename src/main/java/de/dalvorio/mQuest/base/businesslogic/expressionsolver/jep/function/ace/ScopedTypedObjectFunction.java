/*
 * Implements a vararg expression function that builds one typed object from key/value arguments
 * and returns it split into one map per scope. The first popped argument is the scope set and the
 * second is the defaults, each given directly or as a JSON string. The remaining pairs go to
 * TypedObjectUtils.buildObject, and the "scopes" entry of the built object drives ScopedItems.
 * Known scopes that the object does not list are filled from the defaults, and the result is
 * pushed as an Object array.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * {@code scopedTypedObject} function.
 */
public class ScopedTypedObjectFunction extends AbstractContextSensitiveVarargFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ScopedTypedObjectFunction.class);
  
  /**
   * Dependencies
   */
  protected final DependencyInjection di;
  
  /**
   * CTOR
   * 
   * @param di
   */
  public ScopedTypedObjectFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  protected void runWithVarargs(Stack<Object> stack, Stack<Object> results) {
    // The check counts the two leading arguments plus the key/value pairs, so an even total leaves
    // whole pairs for buildObject. On failure nothing is pushed and results is not cleared.
    if (stack.size() % 2 != 0) {
      log.error(String.format("Invalid (uneven) amount [%s] of arguments. We accept only an even amount of args.", stack.size()));
      return;
    }
    Object scopesObj = stack.pop();
    Object defaultsObj = stack.pop();
    
    IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();

    Set<String> scopes = null;
    if (scopesObj instanceof Collection) {
      scopes = new HashSet<String>((Collection)scopesObj);
    } else if (scopesObj instanceof String) {
      scopes = questioningEnvAdaptor.fromJson((String)scopesObj, Set.class);
    } else {
      log.error("Expecting a valid JSON representation: either as String or Collection of Strings");
      results.clear();
      return;
    }

    Map<String, Object> dataDefaults = null;
    if (defaultsObj instanceof Map) {
      dataDefaults = (Map<String, Object>)defaultsObj;
    } else if (defaultsObj instanceof String) {
      dataDefaults = questioningEnvAdaptor.fromJson((String)defaultsObj, Map.class);
    } else {
      log.error("Expecting a valid JSON representation: either as String or Map<String, Object>");
      results.clear();
      return;
    }

    Map<String, Object> object = TypedObjectUtils.buildObject(di, this, stack);

    ScopedItems scopedItems = new ScopedItems(scopes);
    scopedItems.splitByScope(object);
    scopedItems.processMissingScopes(dataDefaults);
    // Example: scopes [a,b], defaults {v:0} and object {v:5, scopes:[a]} yield [{v:5, scope:a},
    // {v:0, scope:b}].
    results.push(scopedItems.getItems().toArray());
  }
  
}
