/*
 * Looks up a stored counter value for an expression argument of the form "counterName" or
 * "namespace.counterName". The inner CounterIdentifier splits the argument into its parts. Both
 * parts are passed through the logic provider's ExpressionBL to resolve question variables against
 * the questionnaire and result, and the pair is then looked up with the task id in the counter DAO
 * obtained from the questioning factory. Every path that passes the stack check pushes a Double,
 * falling back to 0.0 when the reference is malformed, the task id or DAO is missing, or no
 * counter is found.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class CounterFunction extends PostfixMathCommand {
  // constants
  private static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  // members
  private static final IMQuestLoggingAdaptor LOG = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor(CounterFunction.class.getName());
  private final String taskId;
  private final ICounterDAO counterDAO;
  private final ISurveyLogicProvider logicProvider;
  private final IBQuestionnaire questionnaire;
  private final IBResult result;

  /**
   * Constructor
   * 
   * @param pTaskId
   */
  public CounterFunction(String pTaskId, final ISurveyLogicProvider logicProvider,
      final IBQuestionnaire questionnaire, final IBResult result) {
    // set number of params
    this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
    this.taskId = pTaskId;
    // The DAO is fetched once here; run only checks it for null.
    this.counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO();
    this.logicProvider = logicProvider;
    this.questionnaire = questionnaire;
    this.result = result;
  }

  /**
   * Determine the value of a counter referenced as "namespace.counterName" or "counterName".
   * 
   * @param pInStack
   *          The current stack
   */
  @Override
  public void run(Stack pInStack) {
    try {
      checkStack(pInStack);
      Object counterReference = pInStack.pop();
      // String.valueOf turns a null stack entry into the text "null", which parses as a plain
      // counter name.
      CounterIdentifier freshCounter = new CounterIdentifier(String.valueOf(counterReference));
      String theName = freshCounter.name;
      Double theValue = null;

      if (theName == null) {
        LOG.debug(String.format("invalid counter reference: %s", counterReference));
      } else {
        if (this.taskId != null && this.counterDAO != null) {
          // ask counter dao if we do have a counter for given name
          String theResolvedNamespace = freshCounter.namespace;
          String theResolvedName = freshCounter.name;
          // resolve names for possible variables
          ExpressionBL bl = this.logicProvider.expressionBL();
          // Without an ExpressionBL the raw namespace and name from the reference are used
          // unchanged.
          if (bl != null) {
            theResolvedNamespace = bl.resolveQuestionVariable(theResolvedNamespace, this.questionnaire, this.result);
            theResolvedName = bl.resolveQuestionVariable(theResolvedName, this.questionnaire, this.result);
          }
          Counter details = this.counterDAO.findByTaskIdNamespaceAndName(this.taskId, theResolvedNamespace,
              theResolvedName);
          if (details != null) {
            theValue = details.getValue();
          }
        } else {
          LOG.info(String.format(
              "can't process counter reference in " + "jep-function. taskId present = %b, coutnerDAO present = %b",
              (this.taskId != null), (this.counterDAO != null)));
        }
      }

      // Malformed references, missing prerequisites and missing counters all end up as 0.0, so the
      // stack always receives a result on this path.
      if (theValue == null) {
        theValue = new Double(0);
      }
      pInStack.push(theValue);
    } catch (ParseException pe) {
      // When the stack check fails nothing is pushed; the error is only logged.
      LOG.error("Could read counter value - jep - function:", pe);
    }
  }

  /**
   * simple helper class that parses input strings into a meaningful object for our purposes:
   * <ul>
   * <li>a namespace
   * <li>a name
   * </ul>
   */
  private class CounterIdentifier {
    private final String namespace;
    private final String name;

    public CounterIdentifier(final String reference) {
      if (StringUtil.isNullOrEmptyString(reference)) {
        this.namespace = null;
        this.name = null;
      } else {
        // split drops trailing empty strings, so "a." gives one part (name "a"), while ".b" gives
        // namespace "" and name "b".
        String[] parts = reference.split("\\.");
        if (parts.length == 1) {
          this.namespace = null;
          this.name = parts[0];
        } else if (parts.length == 2) {
          this.namespace = parts[0];
          this.name = parts[1];
        } else {
          // Three or more parts, e.g. "a.b.c", leave both fields null, which run treats as an
          // invalid reference.
          this.namespace = null;
          this.name = null;
        }
      }
    }
  }
}
