/*
 * Declares the questioning operations behind a running survey: starting, restarting or resuming a
 * questioning, moving between survey elements and forms, saving and loading responses, and
 * coordinating master and companion surveys. Most per-survey calls take a long surveyKey and
 * declare the checked MQuestBusinessException, so callers must catch or rethrow it. The start and
 * setup methods return a long. The interface holds no state, so how keys come about and which
 * calls must come first is fixed by the implementing class.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultInformationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;

import java.util.Map;

public interface IQuestioningBD
{
  public abstract boolean runsInspection();

  /**
   * Takes a pauseId, unlike the startQning overloads, which take a scenario name.
   */
  public abstract long restartQning(String preIdentifier, String taskCode, int pauseId)
      throws MQuestBusinessException;

  public abstract long setupPostProcess(String preIdentifier, String taskCode, String scenarioName)
      throws MQuestBusinessException;

  /**
   * Declares no checked exception, unlike the other methods here that return a long, and takes an
   * int resultId instead of a task code.
   */
  public abstract long setupSurveyContext(String identifier, int resultId);

  /**
   * Only this companion-survey callback receives a customizing group and an identifier; the other
   * three take just the survey key.
   */
  public abstract void didStartCompanionSurvey(int customizingGroup, String identifier, long surveyKey)
      throws MQuestBusinessException;

  public abstract void didEndCompanionSurvey(long surveyKey)
      throws MQuestBusinessException;

  public abstract void willStartCompanionSurvey(long surveyKey)
      throws MQuestBusinessException;

  public abstract void didEndMasterSurvey(long surveyKey)
      throws MQuestBusinessException;

  public abstract NavigationModel getNavigationModel();

  public abstract NavigationModel getFreestyleAuditingNavigationModel();

  public abstract void incorrectQnnairePw(long surveyKey)
      throws MQuestBusinessException;

  public abstract long startPausedQning(String preIdentifier, String preTaskCode, int qningStatus)
      throws MQuestBusinessException;

  /**
   * Has the same parameters as startPausedQning, so the two are told apart only by name.
   */
  public abstract long startPausedQningTraining(String preIdentifier, String preTaskCode, int qningStatus)
      throws MQuestBusinessException;

  public abstract long startQning(String preIdentifier, String preTaskCode, String scenarioName)
      throws MQuestBusinessException;

  /**
   * Overload of startQning with an extra variableContent string placed before the scenario name;
   * both return a long and throw MQuestBusinessException.
   */
  public abstract long startQning(String preIdentifier, String preTaskCode, String variableContent,
      String scenarioName) throws MQuestBusinessException;

  public abstract long startQningTraining(String preIdentifier, String preTaskCode, String variableContent,
      String scenarioName) throws MQuestBusinessException;

  public abstract void saveResponse(long surveyKey, IBResponse preResp)
      throws MQuestBusinessException;

  public abstract IBResponse loadResponse(long surveyKey, int pauseId)
      throws MQuestBusinessException;

  /**
   * Takes no survey key, so nothing in the signature ties the callback to one survey.
   */
  public abstract void setControllerCallback(SurveyControllerCallback preCallback);

  /**
   * The inspect and inspection methods, like buildCompositeSurvey and endInspection, take no
   * survey key and declare no checked exception.
   */
  public abstract ISurveyElement inspectElementWithProperty(String propertyName, String propertyValue);

  public abstract ISurveyElement inspectDynamicPreset(String presetName, String paramName, String paramValue);

  public abstract ISurveyElement inspectDynamicIteration(String varname, int iteration);

  /**
   * Both takes and returns a TemplateCoreContext; the signature does not say whether the returned
   * object is the one passed in.
   */
  public abstract TemplateCoreContext fillTemplateContext(long surveyKey, Map<String, String> paramMap,
      TemplateCoreContext ctx) throws MQuestBusinessException;

  public abstract IMessage confirmCommand(long surveyKey, int passedParameter, ISurveyElementResponse response)
      throws MQuestBusinessException;

  public abstract ISurveyElement refreshSurveyElement(ISurveyElementResponse response, long surveyKey)
      throws MQuestBusinessException;

  /**
   * Overload of refreshSurveyElement that also takes a varname; as in the other overload, the
   * survey key comes last.
   */
  public abstract ISurveyElement refreshSurveyElement(String varname, ISurveyElementResponse response,
      long surveyKey) throws MQuestBusinessException;

  /**
   * Takes a survey key but declares no checked exception, as do getReplacedExpressionText and
   * setupSurveyContext.
   */
  public abstract void interruptQuestioningState(long surveyKey);

  public abstract int getResultId(long surveyKey)
      throws MQuestBusinessException;

  public abstract String getTaskId(long surveyKey)
      throws MQuestBusinessException;

  public abstract ICompositeQuestion getCompositeActionEventResult(ISurveyElement selectedElement,
      IQuestion question, long surveyKey) throws MQuestBusinessException;

  public abstract int getSurveyState(long surveyKey)
      throws MQuestBusinessException;

  public abstract ISurveyElement getCurrentSurveyElement(long surveyKey)
      throws MQuestBusinessException;

  public abstract void finishSurvey(long surveyKey)
      throws MQuestBusinessException;

  public abstract QuestionVariable getQuestionVariable(String varname);

  public abstract int getStartQuestionId(long surveyKey)
      throws MQuestBusinessException;

  public abstract IQuestionnaire getQuestionnaire(long surveyKey)
      throws MQuestBusinessException;

  public abstract String getReplacedExpressionText(String mediaVarname, long surveyKey);

  /**
   * The orientation is a plain int, and its accepted values are set by the implementation, not by
   * this interface.
   */
  public abstract ISurveyElement getNextSurveyElement(int orientation, ISurveyElementResponse response,
      long surveyKey) throws MQuestBusinessException;

  /**
   * Takes the origin result id as a long, while getResultId returns an int.
   */
  public abstract void adoptResult(long originResultId, int maxQuestionId, int questionAdoptionFields)
      throws MQuestBusinessException;

  public abstract void enterAdaption();

  public abstract ISurveyForm getNextSurveyForm(long surveyKey, ISurveyForm selectedForm)
      throws MQuestBusinessException;

  /**
   * Navigates from a NavigationItem with no survey key and no checked exception, unlike doGoto,
   * which targets a question id within a keyed survey.
   */
  public abstract ISurveyElement navigationTo(NavigationItem item, ISurveyElementResponse responseState);

  public abstract ISurveyElement doGoto(long surveyKey, int targetQuestionId, ISurveyElementResponse response)
      throws MQuestBusinessException;

  public abstract String inspectionHeaderText();

  public abstract ISurveyElement buildCompositeSurvey();

  public abstract ISurveyElement endInspection();

  public abstract CompanionSurveyContext getMasterSurvey(long surveyKey)
      throws MQuestBusinessException;

  public abstract CompanionSurveyContext getCompanionSurvey(long surveyKey)
      throws MQuestBusinessException;

  public abstract ResultInformationBL getResultInformation(long surveyKey)
      throws MQuestBusinessException;

  public abstract ResultsInformationBL getResultsInformation(long surveyKey)
      throws MQuestBusinessException;

  /**
   * Returns an ISurveyElement, so the caller gets an element back after the deletion rather than
   * only a success flag.
   */
  public abstract ISurveyElement deleteDynamicIteration(ISurveyElement selectedElement, int index,
      long surveyKey) throws MQuestBusinessException;

  public abstract IChoice[] filterChoicesWithInput(long surveyKey, ISurveyElement selectedElement,
      String input) throws MQuestBusinessException;

  public abstract String getFilterInputCache(long surveyKey, ISurveyElement selectedElement)
      throws MQuestBusinessException;

  public abstract DefaultMutableACLSource getACLSource(long surveyKey, ISurveyElement selectedElement)
      throws MQuestBusinessException;

  public abstract String getMediaVarname(long surveyKey, ISurveyElement selectedElement)
      throws MQuestBusinessException;

  /**
   * Combines validating and saving in one call and returns an IMessage, as confirmCommand does.
   */
  public abstract IMessage validateAndSaveResponse(ISurveyElement selectedElement, long surveyKey)
      throws MQuestBusinessException;
}
