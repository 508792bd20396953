/*
 * Exposes a claim of the stored sign-in token to formulas, reading it through the properties DAO
 * reached via dependency injection.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "auth": auth(claim) returns a claim of the sign-in token (e.g. "sub" or
 * "preferred_username"), an empty text if it is not set.
 */
public class AuthDataFunction extends PostfixMathCommand {
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AuthDataFunction.class);
  protected final DependencyInjection di;

  public AuthDataFunction(DependencyInjection di) {
    this.di = di;
  }

  public void run(Stack stack) {
    try {
      checkStack(stack);
      Object claim = stack.pop();
      // A null argument skips the lookup. Both it and an unset claim end up as an empty text, so
      // one value is always pushed once the stack check passes.
      String value = claim == null ? null : this.di.dao().propertyDao().getTokenClaim(claim.toString());
      stack.push(value == null ? "" : value);
    } catch (ParseException e) {
      // If the stack check fails, the error is only logged and nothing is pushed.
      log.error("Error while checking stack!", e);
    }
  }

  public int getNumberOfParameters() {
    return NUMBER_OF_FUNCTION_PARAMS;
  }
}
