/*
 * Reads an element property string for an expression. The single argument names the property, and
 * ElementPropertyBL looks it up starting at the survey's current element, through a loader that
 * reads ElementPropertiesReader with an empty default. A null argument or a missing survey pushes
 * an empty string instead. A failed stack check is logged and nothing is pushed.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ElementPropertyBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class ElementPropertyFunction extends PostfixMathCommand {
  /** The number of params */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  // logger
  private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ElementPropertyFunction.class);
  // DI
  protected final DependencyInjection di;

  /**
   * Constructor
   */
  public ElementPropertyFunction(DependencyInjection di) {
    this.di = di;
  }

  /**
   * run function
   */
  @SuppressWarnings("unused")
  public void run(Stack stack) {
    try {
      checkStack(stack);

      // get data
      String param = (String) stack.pop();
      // The argument is cast to String, so a non-string argument throws ClassCastException rather
      // than reaching this check.
      if (null == param) {
        stack.push("");
        return;
      }
      Survey survey = this.di.model().survey();
      if (null == survey) {
        stack.push("");
        return;
      }
      // The current element is passed on as is, even when it is null; how that case is handled
      // rests with ElementPropertyBL.
      ISurveyElement curElement = survey.state().currentSurveyElement();

      // init vars
      ElementPropertyBL bl = new ElementPropertyBL(this.di);
      String value = null;
      value = bl.getValueInElementHierarchy(curElement, param, "", new ElementPropertyBL.EPLoader<String>() {
        // The loader maps each call straight onto ElementPropertiesReader.getStringValue with the
        // same three arguments.
        public String load(String pElementCD, String pParam, String pDefaultValue) {
          return ElementPropertiesReader.getStringValue(pElementCD, pParam, pDefaultValue);
        }
      });

      // push property value
      stack.push(value);
    } catch (ParseException e) {
      // error
      log.error("Error while checking stack!", e);
    }
  }

  /**
   * Get Number of Parameters
   */
  public int getNumberOfParameters() {
    return NUMBER_OF_FUNCTION_PARAMS;
  }
}
