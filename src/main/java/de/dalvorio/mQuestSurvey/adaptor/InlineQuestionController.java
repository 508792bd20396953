/*
 * A process-wide IQuestionTypeController that is filled through initialize with a questionnaire,
 * questioning id, result id and question. Task id, data set status and media variable name are
 * looked up through MQuest's base factory using the Activity from setContext. Both initialize and
 * setContext must therefore run before those getters. The remaining interface methods return fixed
 * values: false, null, or the input text unchanged.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;

/**
 * InlineQuestionController
 * <p>
 * Minimale Implementierung von IQuestionTypeController, die nur Fragebogen,
 * Befragungs-ID, Ergebnis-ID und Frage bereitstellt.
 */
public class InlineQuestionController implements IQuestionTypeController {

  /**
   * Only getInstance is synchronized; cleanInstance writes this field without the lock.
   */
  private static InlineQuestionController singleton = null;
  private Activity context = null;
  private IQuestionnaire questionnaire;
  /**
   * qningId and resultId stay 0, and the references stay null, until initialize is called.
   */
  private long qningId;
  private int resultId;
  private IQuestion question;

  /**
   * Liefert die gemeinsame InlineQuestionController-Instanz.
   */
  public static synchronized InlineQuestionController getInstance() {
    if (singleton == null) {
      singleton = new InlineQuestionController();
    }
    return singleton;
  }

  /**
   * Verwirft die gemeinsame Instanz.
   */
  public static void cleanInstance() {
    // The next getInstance creates an empty instance, so callers must call initialize and
    // setContext again.
    singleton = null;
  }

  public void initialize(IQuestionnaire questionnaire,
                         long qningId,
                         int resultId,
                         IQuestion question) {
    this.questionnaire = questionnaire;
    this.qningId = qningId;
    this.resultId = resultId;
    this.question = question;
  }

  @Override
  public void setContext(Activity context) {
    this.context = context;
  }

  @Override
  public IQuestionnaire getQuestionnaire() {
    return questionnaire;
  }

  @Override
  public IQuestion getCurrentSurveyElement() {
    return question;
  }

  @Override
  public int getRecordResultID() throws MQuestBusinessException {
    return resultId;
  }

  @Override
  public String getQnnaireName() {
    // Requires initialize to have set a questionnaire; the name returned is the questionnaire id.
    return questionnaire.getQuestionnaireId();
  }

  @Override
  public long getQningId() {
    return qningId;
  }

  /**
   * Liefert den Media-Varnamen der Frage, bei einem Fehler null.
   */
  @Override
  public String getMediaVarname() {
    // Uses the Activity from setContext, which must be set before this call.
    MQuest instance = MQuest.getInstance(context);
    IQuestioningBD questioningBD = instance.getBaseFactory().getQuestioningBD();
    try {
      return questioningBD.getMediaVarname(qningId, question);
    } catch (MQuestBusinessException e) {
      // A business exception is swallowed and reported as null, so callers cannot tell a failure
      // from a missing name.
      return null;
    }
  }

  @Override
  public String getTaskId() {
    final String qnnaireName = questionnaire.getQuestionnaireId();
    final IBResult result = MQuest.getInstance(context).getBaseFactory().getResultsDAO()
        .getResult(qnnaireName, resultId);
    if (result == null) {
      return null;
    }
    return result.getCorrespondingTaskId();
  }

  @Override
  public int getDataSetStatus() {
    final String qnnaireName = getQnnaireName();
    final IBResult result = MQuest.getInstance(context).getBaseFactory().getResultsDAO()
        .getResult(qnnaireName, resultId);
    if (result == null) {
      // -1 marks "no stored result", apart from any status the result itself returns.
      return -1;
    }
    return result.getStatus();
  }

  @Override
  public boolean surveyRunsInspection() {
    return false;
  }

  @Override
  public boolean isTrainingMode() {
    return false;
  }

  @Override
  public DefaultMutableACLSource getACLList(ISurveyElement currentQuestion) throws MQuestBusinessException {
    // Returns null, not an empty source, so callers must check for null.
    return null;
  }

  @Override
  public String getInterviewCancelPassword() {
    return null;
  }

  @Override
  public QuestionVariable getQuestionVariable(String refered) {
    return null;
  }

  @Override
  public IBResponse getResponse(int index) {
    return null;
  }

  @Override
  public String getReplacedExpressionText(String text) {
    // No expression replacement is done; the text is returned as given.
    return text;
  }

  @Override
  public boolean isAdoptResulsEnabled() {
    return false;
  }

}
