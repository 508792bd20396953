package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Hashtable;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Translates a key to text. Any invalid argument or missing context gives "" rather than no
 * result.
 */
public class I18nFunction extends PostfixMathCommand {
  /** The number of params */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  // logger
  private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AppConfigFunction.class);
  // DI
  protected final DependencyInjection di;

  /**
   * Constructor
   */
  public I18nFunction(DependencyInjection di) {
    this.di = di;
  }

  /**
   * Runs the I18n String replacement
   */
  public void run(Stack stack) {
    // check stack
    if (stack == null) {
      return;
    }

    // check if empty
    if (stack.isEmpty()) {
      // handle this
      stack.push("");
      return;
    }

    // get string which should be 18n replaced
    Object obj = stack.pop();

    // check if we got a string
    if (!(obj instanceof String)) {
      log.error("Invalid type of argument: " + obj);
      stack.push("");
      return;
    }

    // read property from config
    stack.push(get((String) obj));
  }

  /**
   * Lookup order: questionnaire text properties first, then the property DAO's I18N text, then the
   * key itself. An empty key, or a survey without a task or questionnaire, gives "".
   */
  public String get(String param) {
    // check param string
    if (StringUtil.isNullOrEmptyString(param)) {
      return "";
    }

    // get survey
    Survey survey = this.di.model().survey();
    if (null == survey || null == survey.getTask()) {
      return "";
    }

    // load questionnaire
    IBQuestionnaire questionnaire = survey.getQuestionnaire();
    if (null == questionnaire) {
      return "";
    }
    // load text-property
    String finalValue = null;
    Hashtable textproperties = questionnaire.getTextproperties();
    if (null != textproperties) {
      finalValue = (String) textproperties.get(param);
    }
    if (null != finalValue) {
      return finalValue;
    }

    // read property from config
    String val = this.di.dao().propertyDao().getI18NText(param);
    if (val != null) {
      finalValue = val;
    } else {
      // An unknown key is returned unchanged, so the caller still sees which key was missing.
      finalValue = param;
    }

    // return value
    return finalValue;
  }

  /**
   * Get Number of Parameters
   */
  public int getNumberOfParameters() {
    return NUMBER_OF_FUNCTION_PARAMS;
  }
}
