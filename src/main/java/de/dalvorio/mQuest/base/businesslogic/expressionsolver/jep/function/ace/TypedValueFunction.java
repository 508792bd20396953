package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

/**
 * {@code typedValue} function. Offers fallback mechanism (a way to set default
 * value if the question used within the function closure is not answered in questionnaire).
 */
public class TypedValueFunction extends AbstractContextSensitiveVarargFunction {
  /**
   * Logger
   */
  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TypedValueFunction.class);

  /**
   * Dependencies
   */
  protected final DependencyInjection di;

  /**
   * CTOR
   * 
   * @param di
   */
  public TypedValueFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  protected void runWithVarargs(Stack<Object> stack, Stack<Object> results) {
    Object defaultValue = null;
    Object questionIdentifier = null;

    // With no arguments or more than two, this logs and pushes nothing.
    if (stack.isEmpty() || stack.size() > 2) {
      log.error("Expecting 1 or 2 arguments");
    } else {
      // The question identifier is popped first, and the default second if there is one.
      questionIdentifier = stack.pop();

      if (stack.isEmpty() == false) {
        defaultValue = stack.pop();
      }

      if (questionIdentifier instanceof String == false) {
        // A non-String identifier is returned unchanged, and any default is ignored.
        results.push(questionIdentifier);
      } else {
        String _questionIdentifier = (String) questionIdentifier;

        final ResponseBL.Response response = di.bl().responseBL().getTypedResponse(getContextId(), getSubContextId(), _questionIdentifier);

        // For an unknown question, the default is used if given; otherwise the identifier string
        // itself is returned.
        if (response.question == null) {
          if (defaultValue != null)
            results.push(defaultValue);
          else
            results.push(questionIdentifier);
        } else {
          // A known question with a null answer falls back to the default when there is one.
          if (response.value.object == null && defaultValue != null)
            results.push(defaultValue);
          else
            results.push(response.value.object);
        }
      }
    }
  }

  /**
   * Returns the typed value of the given question, or {@code null} if no question is found.
   * 
   * @param key
   * @return
   */
  public Object get(String key) {
	// There is no default here. The result is null both for an unknown question and for a null
	// answer.
	final ResponseBL.Response response = di.bl().responseBL().getTypedResponse(getContextId(), getSubContextId(), key);
    if (response.question == null) {
      return null;
    }
    
    // Question is found, return its value object
	return response.value.object;
  }
}
