package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.MQuestTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides data for the global variables.
 */
public class GlobalVarBL implements IGlobalVarBL {


  private final static IMQuestLoggingAdaptor log =
      AbstractLoggingAdaptorFactory.getLoggingAdaptor(GlobalVarBL.class.getName());
  private final DependencyInjection di;

  public GlobalVarBL(DependencyInjection di) {
    this.di = di;
  }


  /**
   * Sets the value of a global variable depending on the "question_set_response_to_global_var"
   * element property (or the question's "more" attribute) and the current question.<br>
   * <br>
   * If a global variable name is given, the answer to the question is assigned to
   * the global var.
   *
   * @param questionnaire The questionnaire to read global variable data.
   * @param result        The result to read global variable data.
   * @param question      The question containing the modifier.
   */
  public void setResponseToGlobalVar(IBQuestionnaire questionnaire, IBResult result, IBQuestion question) {

    // Some question types never set a global variable
    if (!isValidQuestionTypeForGlobalVar(question)) {
      return;
    }

    // Determine global variable name set in question properties
    String gvName = question.getMore();
    // A non-empty "question_set_response_to_global_var" property wins over the "more" attribute.
    // An empty or missing property keeps the "more" value.
    String elemProp = new ElementPropertiesReader(question.getElementProperties()).getElementProperty("question_set_response_to_global_var", null);
    if (!StringUtil.isNullOrEmptyString(elemProp)) {
      gvName = elemProp;
    }

    // Set modifier present?
    if (StringUtil.isNullOrEmptyString(gvName)) {
      return;
    }

    // Determine current value of question response.
    String newValue;
    // If the value lookup throws IllegalStateException, the variable is still written, not left at
    // its old value. Type 4 gets "0" and every other type gets an empty string.
    try {
      QuestionVariable qVar = new QuestionVariable();
      qVar.setQuestionId(question.getQuestionId());
      newValue = di.bl().responseValueBL().getValue4QuestVar(questionnaire, result, qVar, false);
    } catch (IllegalStateException e) {
      if (question.getType() == 4) {
        newValue = String.valueOf("0");
      } else {
        newValue = "";
      }
    }

    // Set value of global variable.
    di.dao().propertyDao().setGlobalVarValue(gvName, newValue);

  }
  
  
  /**
   * Only types 8, 5 and 2 are excluded. Every other type, including ones not listed here, may set
   * a global variable.
   */
  private boolean isValidQuestionTypeForGlobalVar(IBQuestion question){
    if (question.getType() == 8) return false;
    if (question.getType() == 5) return false;
    if (question.getType() == 2) return false;
    return true;
  }
  

  /**
   * Returns the keys of all system variables, i.e. variables that are provided
   * by the system and can neither be modified or added by editing global
   * variables.
   *
   * @return the keys of the system variables.
   */
  @Override
  public String[] getSystemVariableKeys() {
    return MQuestTypes.CONSTANT_GV_KEYS;
  }


  /**
   * Returns the keys of all global variables present in the configuration. Note:
   * System variables are not included in the result.
   *
   * @return the keys of the global variables present in the configuration or
   *         an empty array.
   */
  @Override
  public String[] getGlobalVariableKeys() {
    Hashtable globalVarVal = di.dao().propertyDao().getGlobalVarValueConfig();
    // The ArrayList is a copy of the key set, so removing system keys below never changes the
    // stored configuration.
    ArrayList keys = new ArrayList(globalVarVal.keySet());
    for (int i = 0; i < keys.size(); i++) {
      if (isKeyASystemVariable((String) keys.get(i))) {
        // After a removal the next key shifts into slot i. Stepping i back makes sure it is
        // checked too, so two adjacent system keys are both removed.
        keys.remove(i);
        i--;
      }
    }

    // return the keys sorted
    return StringUtil.sortStrings((String[]) keys.toArray(new String[keys.size()]), true, true);
  }

  /**
   * Returns the global variable config.
   *
   * @return the current global variables with their values. Note: System variables
   *         are included in the result.
   */
  @Override
  public Hashtable getGlobalVariableConfig() {
    return di.dao().propertyDao().getGlobalVarValueConfig();
  }

  /**
   * Sets the global variable configuration.
   *
   * @param newConfig The new configuration.
   */
  @Override
  public void setGlobalVariableConfig(Hashtable newConfig) {
    di.dao().propertyDao().setGlobalVarConfig(newConfig);
  }

  /**
   * Determines if the given key is a system variable.
   *
   * @param key The key to check.
   * @return <code>true</code> if the given key is a system variable,
   *         <code>false</code> otherwise.
   */
  @Override
  public boolean isKeyASystemVariable(String key) {
    for (int i = 0; i < MQuestTypes.CONSTANT_GV_KEYS.length; i++) {
      // Matching is exact and case-sensitive, and is done against the fixed system key list only.
      if (MQuestTypes.CONSTANT_GV_KEYS[i].equals(key)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Adds a global variable.
   *
   * @param key           the key of the variable.
   * @param initialValue  The initial value of the global variable.
   * @throws IllegalArgumentException if the key is null or empty or already exists or is a system variable.
   */
  @Override
  public void addGlobalVariable(String key, String initialValue) throws IllegalArgumentException {

    if (StringUtil.isNullOrEmptyString(key)) {
      throw new IllegalArgumentException("Key cannot be empty or null");
    }

    // System keys are rejected even if they are not yet in the configuration. Existing keys are
    // rejected even when their value is empty.
    if (di.dao().propertyDao().getGlobalVarValueConfig().containsKey(key) ||
        isKeyASystemVariable(key)) {
      throw new IllegalArgumentException("Key already exists or is a system variable");
    }

    di.dao().propertyDao().setGlobalVarValue(key, initialValue);
  }

  /**
   * Updates the value of a global variable.
   *
   * @param key      The key of the variable.
   * @param newValue The new value of the global variable.
   */
  @Override
  public void updateGlobalVariable(String key, String newValue) throws IllegalArgumentException {

    if (StringUtil.isNullOrEmptyString(key)) {
      throw new IllegalArgumentException("Key cannot be empty or null");
    }

    // Make sure we are not overriding a system variable
    if (isKeyASystemVariable(key)) {
      throw new IllegalArgumentException("Cannot override a system variable");
    }

    // No existence check is made here. Unlike addGlobalVariable, an unknown key is passed to the
    // DAO as well.
    di.dao().propertyDao().setGlobalVarValue(key, newValue);
  }


  /**
   * Removes a global variable.
   *
   * @param key the key of the variable.
   */
  @Override
  public void removeGlobalVariable(String key) {

    // Check if key is valid
    if (StringUtil.isNullOrEmptyString(key) || isKeyASystemVariable(key)) {
      // Empty and system keys are ignored silently. Unlike add and update, no exception is thrown.
      return;
    }

    AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().removeGlobalVar(key);
  }


  /**
   * Provides the value of a global variable.
   *
   * @param key the key of the variable.
   * @return the value If exists or <code>null</code> otherwise
   */
  @Override
  public String getGlobalVariableValue(String key) {

    // Returns null when the key is absent from the configuration.
    String gvVal = (String) di.dao().propertyDao().getGlobalVarValueConfig().get(key);

    return gvVal;

  }


  /**
   * Determines if a global variable exists in the global variable configuration.
   *
   * @param key The key of the variable.
   * @return <code>true</code> if the global variable already exists,
   *         <code>false</code> otherwise
   */
  @Override
  public boolean existsGlobalVariable(String key) {
    return di.dao().propertyDao().getGlobalVarValueConfig().containsKey(key);
  }



  /**
   * Initializes the global variables for the action codes 16, 17 and 170.
   * @param actionCode the action code of the questioning start.
   * @return if needed returns a message, if everything went successful null
   */
  public IMessage initializeOnStart(int actionCode){
    
    // Only these three codes initialize the variables. Any other code leaves them untouched and
    // returns null.
    if (actionCode == 16 || 
        actionCode == 170 || 
        actionCode == 17){
      // the values are read from the result for the action codes 17 and 170
      boolean fromResult = actionCode == 17 || actionCode == 170;

      // The exception becomes a message, so a non-null return always means initialization failed.
      try {
        initializeGlobalVarValues(fromResult);
      } catch (MQuestI18nMessageException e) {
        return MessageBuilder.buildMessageFromException(e);
      }
    } 
    
    return null;
  }
  
  
  
  /**
   * Initializes the values of all global variables depending on questionnaire,
   * configuration and result data.<br>
   * <br>
   * The result data are only applied if <code>readValuesFromResult</code> is
   * <code>true</code>.<br>
   * <br>
   * After initialization, the result is stored in the data set.
   *
   * @param  readValuesFromResult Used when entering the questioning from a dataset which has been opened.
   * @throws MQuestI18nMessageException Thrown when the values for all global variables configured in the
   *                                    questionnaire could not be initialized.
   */
  public void initializeGlobalVarValues(boolean readValuesFromResult) throws MQuestI18nMessageException {

    // Only needed if we also have a questionnaire
    Survey surveyData = di.model().survey();
    // Without a survey, or with no global variables in the questionnaire, neither the
    // configuration nor the result is written.
    if (surveyData == null) {
      return;
    }
    String[] globalVars = surveyData.getQuestionnaire().getGlobalvars();
    if (globalVars == null || globalVars.length == 0) {
      return;
    }

    // First get existing data from config and result object.
    IMQuestPropertiesDAO props = di.dao().propertyDao();
    Hashtable existingGlobalVarsValuesFromConfig = props.getGlobalVarValueConfig();
    // An empty table is used so that the system and default variables below can still be stored.
    if (existingGlobalVarsValuesFromConfig == null) {
      existingGlobalVarsValuesFromConfig = new Hashtable();
    }
    IBResult result = surveyData.getResult();

    // Add system variables.
    existingGlobalVarsValuesFromConfig.put("gvLang", result.getLanguage());
    // The system values are set on every start, before the result merge. A questionnaire variable
    // of the same name restored from the result replaces them. The language must not be null,
    // because Hashtable rejects null values.
    existingGlobalVarsValuesFromConfig.put("gvUser", AppConfig.get(
        MQuestConfigurationKeys.GATEWAY_USER, "", props));


    if (readValuesFromResult) {
      String[] globalVarResultValues = result.getGlobalvarValues();

      boolean resValSensitiveMerge = di.dao().propertyDao().getBoolean(MQuestConfigurationKeys.RESTORE_GLOBAL_VAR_VALUES_FROM_RESULT_ON_RESUME_DATASET, true, true);

      if (resValSensitiveMerge) {
        // overwrite values with persisted variables
        if (globalVarResultValues != null && globalVarResultValues.length == globalVars.length) {
          // Stored result values are positional and match the questionnaire's globalvars by index.
          // They are used only when both lengths are equal. For example, 3 variables with 2 stored
          // values restore nothing. A null entry keeps the configured value.
          for (int i = 0; i < globalVars.length; i++) {
            String resultValVal = globalVarResultValues[i];
            if (resultValVal != null) {
              existingGlobalVarsValuesFromConfig.put(globalVars[i], resultValVal);
            }
          }
        }

      } else {
        // only restore the rotation
        for (int i = 0; i < globalVars.length; i++) {
          // When the merge is switched off, only "gvRotation" is taken from the result, under the
          // same length check.
          if (globalVars[i].equals("gvRotation") &&
              globalVarResultValues != null && globalVarResultValues.length == globalVars.length) {
            if (globalVarResultValues[i] != null) {
              existingGlobalVarsValuesFromConfig.put("gvRotation", globalVarResultValues[i]);
            }
            break; // only one, exit loop
          }
        }
      }
    }

    // These defaults are added only when missing, so values already in the configuration survive a
    // new start.
    if (!existingGlobalVarsValuesFromConfig.containsKey("gvExpressionErrorAt")) {
      existingGlobalVarsValuesFromConfig.put("gvExpressionErrorAt", "");
    }

    // AUDIT CONCEPT
    if (!existingGlobalVarsValuesFromConfig.containsKey("gvAceTimers")) {
      existingGlobalVarsValuesFromConfig.put("gvAceTimers", "{}");
    }

    if (!existingGlobalVarsValuesFromConfig.containsKey("gvAceStore")) {
      existingGlobalVarsValuesFromConfig.put("gvAceStore", "{}");
    }


    // Store back to config
    props.setGlobalVarConfig(existingGlobalVarsValuesFromConfig);

    // The configured values are handed over to the result object, which is stored again.
    applyQuestionnaireGlobalVarsInResult();
  }
  
  
  
  
  
  /**
   * Obtains the values for the initiallized global variables from the current configuration
   * and applies them in the current result object. <br>The result object is stored in the
   * dataset.<br>
   * <br>
   * If there are global variables for which no values are present in the configuration,
   * the values are set to an empty string. In this case, an exception is thrown to tell
   * the caller that something needs to be fixed before entering a questioning.
   *
   * @throws MQuestI18nMessageException Thrown when the configuration does not provide
   *                                    values for all global variables of the questionnaire.
   */
  public void applyQuestionnaireGlobalVarsInResult() throws MQuestI18nMessageException {
    // Only needed if we also have a questionnaire
    Survey surveyData = di.model().survey();
    if (surveyData == null) {
      return;
    }

    String[] globalVars = surveyData.getQuestionnaire().getGlobalvars();
    if (globalVars == null || globalVars.length == 0) {
      return;
    }

    IMQuestPropertiesDAO props = di.dao().propertyDao();
    // The table is read back from the DAO. That is why initializeGlobalVarValues stores its merged
    // table before calling this method.
    Hashtable existingGlobalVarsValuesFromConfig = props.getGlobalVarValueConfig();
    if (existingGlobalVarsValuesFromConfig == null) {
      existingGlobalVarsValuesFromConfig = new Hashtable();
    }

    IBResult result = surveyData.getResult();

    // Clear previous global values from result object first and initialize them with empty by default.
    String[] newGlobalVarValues = new String[globalVars.length];
    // Every slot starts as "", so a variable without a configured value ends up empty in the
    // result. If the configuration is empty, the loop below is skipped and every variable is
    // reported as missing.
    Arrays.fill(newGlobalVarValues, "");

    // Now, we obtain the values from the configuration object.
    if (existingGlobalVarsValuesFromConfig.size() > 0) {
      // Get values for the global variables.
      Vector globalVarsWithoutValues = new Vector();
      for (int i = 0; i < globalVars.length; i++) {
        Object globalVarsValue = existingGlobalVarsValuesFromConfig.get(globalVars[i]);
        if (globalVarsValue != null) {
          newGlobalVarValues[i] = (String) globalVarsValue;
        } else {
          // The global variable has not been defined in the current configuration.
          globalVarsWithoutValues.addElement(globalVars[i]);
        }
      }
      // From here on, globalVars holds only the names without a value. Null means all values were
      // found.
      if (globalVarsWithoutValues.size() > 0) {
        globalVars = new String[globalVarsWithoutValues.size()];
        globalVarsWithoutValues.copyInto(globalVars);
      } else {
        globalVars = null;
      }
    }

    // Set the new values, even if some of the global variables have not been configured.
    result.setGlobalvarValues(newGlobalVarValues);

    // If there are values we have not been able to determine, stop.
    if (globalVars != null && globalVars.length > 0) {
      // The new values are already set on the result object, but the result is stored only when
      // nothing is missing.
      throw new MQuestI18nMessageException(
          props.getI18NText("QUESTIONING_NOT_ALL_GLOBALVARS_CONFIGURED_TITLE"),
          props.getI18NText("QUESTIONING_NOT_ALL_GLOBALVARS_CONFIGURED_MSG") +
          StringUtil.array2String(globalVars, ", "), 3);
    }

    // It's ok, so we can store the modified result.
    di.dao().resultDao().storeResult(result, surveyData.getQuestionnaire().getQuestionnaireId());
  }



  /**
   * Applies a global variable message to a survey element. If the global variable
   * warning is suppressed for the questionnaire or the message or the element is null,
   * nothing happens.
   *
   * @param message the message to show.
   * @param element the element to add the message.
   */
  public void applyGlobalVariableMessage(IMessage message, ISurveyElement element) {
    if (message == null) {
      return;
    }

    if (element == null) {
      return;
    }

    // Only needed if we also have a questionnaire
    Survey surveyData = di.model().survey();
    if (surveyData == null) {
      return;
    }

    // Check if the global variables warning has been suppressed
    if (ElementPropertiesReader.getBoolValue(surveyData.getQuestionnaire(), "questioning_suppress_global_variables_warning", false)) {
      return;
    }

    // The message is added only if the element is non-null, a survey exists and the questionnaire
    // does not suppress the global variable warning.
    element.addMessage(message);
  }


}
