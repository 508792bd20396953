package de.dalvorio.mQuest.base.ui;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.QningEndListener;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.CompositeUpdateContext;
import de.dalvorio.mQuest.base.ui.model.DynamicOverviewUpdateContext;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;

import java.util.Map;
import java.util.Vector;

/**
 * Kapselt die Darstellung des Questionings auf der Benutzeroberflächenebene. Alle benötigten Methoden für
 * eine grafische Oberfläche werden hier bereitgestellt.
 */
public abstract class AbstractQuestioningUI
    implements
      SurveyControllerCallback {

  /**
   * Logger-Instanz
   */
  private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor("de.dalvorio.mQuest.base.ui.AbstractQuestioningUI");
  /**
   * Das aktuelle Formular
   */
  protected ISurveyForm iSurveyForm;
  /**
   * Listener, der über das Ende des Questionings bzw. den Wechsel zwischen Master- und Companion-Survey
   * informiert wird.
   */
  protected QningEndListener qningEndListener;
  /**
   * ID des gestarteten Questionings
   */
  protected long qningId;
  /**
   * Name des zu bearbeitenden Fragebogens.
   */
  protected String qnnaireName;
  /**
   * Das Fragebogenobjekt, aus dem weitere Daten zum Fragebogen gelesen werden können.
   * Siehe <code>IQuestionnaire</code>
   */
  protected IQuestionnaire questionnaire;
  /**
   * The current question to display.
   */
  protected ISurveyElement surveyElement;
  /**
   * Ein <code>de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory</code>-Objekt dient dazu, 
   * plattformabhängige Funktionalität zu kapseln und zu spezialisieren.
   */
  protected AbstractQuestioningBaseFactory baseFactory;
  /**
   * Business-Komponente für das Abfragen eines zu bearbeitenden Fragebogens.
   */
  protected IQuestioningBD qningBD;
  
  /**
   * Verwendet die Standard-Instanz des Fabrikanten.
   */
  public AbstractQuestioningUI(){
    this(AbstractQuestioningBaseFactory.getInstance());
  }
  /**
   * Setzt den übergebenen Fabrikanten, um an die Business-Komponente zum Lesen des
   * Fragebogen-Objektes zu gelangen.
   * @param baseFactory de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
   */
  public AbstractQuestioningUI(AbstractQuestioningBaseFactory baseFactory){
    // qningBD is taken once from the factory, and this instance registers as its controller
    // callback, so every start method below works through that one component.
    this.baseFactory = baseFactory;
    qningBD = baseFactory.getQuestioningBD();
    qningBD.setControllerCallback(this);
  }

  /**
   * Liefert die ID des aktuell gestarteten Fragebogendurchlaufs.
   * @return long
   */
  @Override
  public long surveyId() {
    // Still returns the last started id after the questioning ended, since qningId is never reset.
    return qningId;
  }

  /**
   * startet das Fragebogen-Questioning für den entsprechenden Fragebogennamen.
   * @param qnnaireName Fragebogenname
   * @throws MQuestBusinessException
   */
  public void startQning( String qnnaireName )
      throws MQuestBusinessException {
	  
	  // Starts without a questionnaire id in the configured language.
	  startQning( null, qnnaireName );

  }


  	/**
     * startet das Fragebogen-Questioning für den entsprechenden Fragebogennamen
     * in der konfigurierten Fragebogensprache.
     * @param qnnaireId Fragebogen-Id
     * @param qnnaireName Fragebogenname
     * @throws MQuestBusinessException
     */
  public void startQning( String qnnaireId, String qnnaireName )
      throws MQuestBusinessException {
    startQning(qnnaireId, qnnaireName, baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage());
  }

  /**
   * startet das Fragebogen-Questioning für den entsprechenden Fragebogennamen.
   * @param qnnaireId Fragebogen-Id
   * @param qnnaireName Fragebogenname
   * @param language Explizite Angabe der Sprache
   * @throws MQuestBusinessException
   */
  public void startQning( String qnnaireId, String qnnaireName, String language)
      throws MQuestBusinessException {

	// An explicit language, always as a non-training run.
	startQning(qnnaireId, qnnaireName, false, language);

  }
  

//======================================================================================================================  
  /**
   * Startet ein Training-Questioning.
   * @param qnnaireId
   * @param qnnaireName
   * @throws MQuestBusinessException
   */
//======================================================================================================================
   public void startQningTraining( String qnnaireId, String qnnaireName)
       throws MQuestBusinessException {

	   // Training runs use the configured questionnaire language.
	   startQning(qnnaireId, qnnaireName, true, baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage());
   }
   
//======================================================================================================================
  /**
   * @param qnnaireId
   * @param qnnaireName
   * @param trainingMode
   * @param language
   * @throws MQuestBusinessException
   */
//======================================================================================================================  
  private void startQning(String qnnaireId, String qnnaireName, boolean trainingMode, String language)
      throws MQuestBusinessException {
      // Assigned before the business call, so the name is set even if the start fails.
      this.qnnaireName = qnnaireName;

      String interviewer = baseFactory.getMQuestPropertiesDAO().getInterviewer();
      // Training and normal runs differ only in the business call. The interviewer comes from the
      // configuration either way.
      if(trainingMode){
          this.qningId = qningBD.startQningTraining(qnnaireId, qnnaireName, language, interviewer);
      }else{
          this.qningId = qningBD.startQning(qnnaireId, qnnaireName, language, interviewer);
      }
      // The questionnaire is looked up by the id just returned, so qningId must be assigned first.
      questionnaire = qningBD.getQuestionnaire(qningId);

      // The system language follows the questionnaire language before the UI is built; endSurvey
      // restores the configured one.
      adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

      initUI();

      // Shows the first form or, if there is none, the first question. Business errors from this
      // method reach the caller.
      surveyFormCommand();
  }

//======================================================================================================================
  /**
   * Methode f&uuml;r das Setup im Postprocessing. Startet keine Oberfl&auml;che.
   * 
   * @param qnnaireId
   * @param qnnaireName
   * @param language
   * @throws MQuestBusinessException
   */
//======================================================================================================================
  public void setupPostProcess(String qnnaireId, String qnnaireName, String language) throws MQuestBusinessException {
    // Sets up id, questionnaire and language only; no UI is initialised and nothing is shown.
    // Business errors reach the caller.
    this.qningId = qningBD.setupPostProcess(qnnaireId, qnnaireName, language);
    questionnaire = qningBD.getQuestionnaire(qningId);
    adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
  }
    

  //======================================================================================================================
  /**
   * 
   * @param qnnaireId
   * @param qnnaireName
   * @param companionId
   * @param typeCompanionSurvey
   * @throws MQuestBusinessException
   */
//======================================================================================================================
  public void startCompanionSurvey(String qnnaireId, String qnnaireName, String companionId, int typeCompanionSurvey)
      throws MQuestBusinessException {
    this.qnnaireName = qnnaireName;

    String qnnaireLanguage = baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage();

    // Companion surveys always start as normal, non-training runs in the configured questionnaire
    // language.
    this.qningId = qningBD.startQning(qnnaireId, qnnaireName, qnnaireLanguage, baseFactory.getMQuestPropertiesDAO()
        .getInterviewer());
    // The business layer learns of the companion start right after the questioning is created and
    // before its questionnaire is read. didStartCompanionSurvey follows only once the first form
    // or question is shown.
    qningBD.willStartCompanionSurvey(this.qningId);

    questionnaire = qningBD.getQuestionnaire(qningId);

    adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

    initUI();

    surveyFormCommand();

    qningBD.didStartCompanionSurvey(typeCompanionSurvey, companionId, qningId);
  }

//======================================================================================================================
  /**
   * Startet ein bereits pausiertes Questioning.
   * 
   * @param qnnaireName
   *          Fragebogenname
   * @param pausePage
   *          Seite, an der das Questioning pausiert wurde
   */
//======================================================================================================================
  public void startPausedQning(String qnnaireName, int pausePage) {
    this.qnnaireName = qnnaireName;

    try {
      String qnnaireLanguage = baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage();
      this.qningId = qningBD.startPausedQning(qnnaireName, qnnaireLanguage, pausePage);
      questionnaire = qningBD.getQuestionnaire(qningId);

      adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

      initUI();

      // A resumed questioning goes straight to questions with command 17 and skips the form step.
      // Business errors go to handleFatalError instead of to the caller.
      questionCommand(17);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    }
  }

//======================================================================================================================
  /**
   * Startet ein bereits pausiertes Training-Questioning.
   * 
   * @param qnnaireName
   *          Fragebogenname
   * @param pausePage
   *          Seite, an der das Questioning pausiert wurde
   */
//======================================================================================================================
  public void startPausedQningTraining(String qnnaireName, int pausePage) {
    this.qnnaireName = qnnaireName;

    try {
      String qnnaireLanguage = baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage();
      this.qningId = qningBD.startPausedQningTraining(qnnaireName, qnnaireLanguage, pausePage);
      questionnaire = qningBD.getQuestionnaire(qningId);

      adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

      initUI();

      // Same resume path as startPausedQning, with the training start in the business layer.
      questionCommand(17);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    }
  }

  /**
   * startet ein bereits gestartetes/bearbeitetes Questioning neu.
   * @param qnnaireName Fragebogenname
   * @param questioningId Fragebogen interne ID
   */
  public void restartQning( String qnnaireName, int questioningId ) {
    this.qnnaireName = qnnaireName;

    try {
      String qnnaireLanguage = baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage();

      this.qningId = qningBD.restartQning(qnnaireName, qnnaireLanguage, questioningId);
      questionnaire = qningBD.getQuestionnaire(qningId);

      adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

      initUI();

      // Restarts continue with command 170 and also skip the form step.
      questionCommand(170);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    }
  }

//======================================================================================================================
  /**
   * @param qnnaireName
   * @param questioningId
   * @param companionId
   * @param typeCompanionSurvey
   */
//======================================================================================================================
  public void restartCompanionSurvey(String qnnaireName, int questioningId, String companionId, int typeCompanionSurvey) {
    this.qnnaireName = qnnaireName;

    try {
      String qnnaireLanguage = baseFactory.getMQuestPropertiesDAO().getQnnaireLanguage();

      this.qningId = qningBD.restartQning(qnnaireName, qnnaireLanguage, questioningId);
      questionnaire = qningBD.getQuestionnaire(qningId);
      // Here willStartCompanionSurvey follows the questionnaire lookup. didStartCompanionSurvey
      // again comes after the first question is shown.
      qningBD.willStartCompanionSurvey(this.qningId);

      adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

      initUI();

      questionCommand(170);

      qningBD.didStartCompanionSurvey(typeCompanionSurvey, companionId, qningId);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    }
  }

//======================================================================================================================
  /**
   * Richtet den Survey-Kontext f&uuml;r den Fragebogen ein, ohne eine Oberfl&auml;che zu starten.
   * 
   * @param qnnaireName
   * @param templateType
   */
//======================================================================================================================
  public void setupSurveyContext(String qnnaireName, int templateType) {
    this.qnnaireName = qnnaireName;
    try {
	    // Like setupPostProcess it starts no UI, but errors go to handleFatalError instead of
	    // being thrown.
	    this.qningId = qningBD.setupSurveyContext(qnnaireName, templateType);
	    questionnaire = qningBD.getQuestionnaire(qningId);
	
	    adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
	} catch (MQuestBusinessException e) {
	    handleFatalError(e, true);
	}
  }

//======================================================================================================================
  /**
   * Builds the composite survey and shows it, or reports that it can not be shown.
   */
//======================================================================================================================
  public void buildCompositeSurvey() {
    ISurveyElement element = qningBD.buildCompositeSurvey();
    if (element != null) {
      initUI();
      // surveyElement is set before showCompositeSurvey so the subclass shows the new composite.
      // On a null result neither initUI runs nor surveyElement changes.
      surveyElement = element;
      showCompositeSurvey();
    } else {
      canNotShowCompositeSurvey();
    }
  }

//======================================================================================================================
  /**
   * Ermittelt das n&auml;chste Formular und zeigt es an. Gibt es keines, wird mit der n&auml;chsten Frage
   * fortgefahren.
   */
//======================================================================================================================  
  protected void surveyFormCommand() {
    try {
      // The previous form is passed so the business layer can return the one after it. Null comes
      // back once there are no more forms.
      this.iSurveyForm = qningBD.getNextSurveyForm(qningId, iSurveyForm);

      if ( iSurveyForm != null ) {
        showForm();
      } else {
        // Without a further form, questioning goes on with command 16.
        questionCommand(16);
      }
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    }
  }


  /**
   * Leitet das Kommando <code>command</code> an die Business-Komponente weiter und ermittelt anschlie&szlig;end
   * eine neue Frage. Gibt es keine weitere Frage, wird das Questioning beendet.
   * @param command Commando f&uuml;r Fragen-Auswahl
   */
  public void questionCommand( int command ) {

    try {
      boolean isTrainingQuestioning = false;
      ISurveyElementResponse response = null;

      // With no current element, as on the first command after a start, no response is sent and
      // the run counts as not training.
      if ( this.surveyElement != null ) {
        response = this.surveyElement.getResponse();
        isTrainingQuestioning = isTrainingMode();
      }

      // The response of the element being left and the training flag were read above, before this
      // call replaces surveyElement. Once the next element is null, neither could be read any
      // more, yet finishQning still needs the flag.
      surveyElement = qningBD.getNextSurveyElement(command, response, this.qningId);

      if ( surveyElement != null ) {
        showQuestion();
      } else {
        finishQning(qningId, command, isTrainingQuestioning);
      }
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    } catch (Throwable e) {
      // Any runtime error, not only a business exception, reaches handleFatalError. The command is
      // logged so the failing step can be traced.
      logger.error("An unknown error occurred while processing a command (" + command + ")!", e);
      handleFatalError(e, true);
    }
  }

//======================================================================================================================
  /**
   * The result of the last {@link ICompositeQuestion} has changed due to an user action. Replaces
   * the {@link #surveyElement} with the modified survey element. Sets the index of
   * the action trigger.
   * 
   * @param invokingElement
   */
//======================================================================================================================
  public void compositeQuestionAction(IQuestion invokingElement) {
    try {
      ICompositeQuestion modSurveyElement = qningBD.getCompositeActionEventResult(surveyElement,
          invokingElement, qningId);

      // it can be null, so we only update if there was a result
      if (modSurveyElement != null) {
        // The business layer's result must be an IQuestion; otherwise the cast fails and the
        // Throwable branch reports it.
        this.surveyElement = (IQuestion) modSurveyElement;
        CompositeUpdateContext modContext = new CompositeUpdateContext();
        // -1 when the invoking element is not among the composite's elements.
        modContext.triggerIndex = getElementIndexInCompositeUI(modSurveyElement, invokingElement);
        showCompositeUpdate(modContext);
      }

    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    } catch (Throwable e) {
      logger.error("Fatal error occurred during composite question update", e);
      handleFatalError(e, true);
    }

  }

//======================================================================================================================
  /**
   * Deletes the indexed iteration version for the current {@link ISurveyElement}. The business layer
   * replaces the current {@link ISurveyElement}.
   * 
   * @param variableIndex
   *          , data index to be deleted
   * @param choiceIndex
   *          , related choice index in view
   */
//======================================================================================================================
  public void deleteDynamicIteration(int variableIndex, int choiceIndex) {
    try {
      // Counted before the business layer replaces the element; an element without choices counts
      // as 0.
      final int oldChoicesCount = surveyElement.getChoices() != null ? surveyElement.getChoices().length : 0;

      surveyElement = this.qningBD.deleteDynamicIteration(surveyElement, variableIndex, qningId);

      // For example, 5 choices before and 4 after report choiceIndex, while 5 before and 5 after
      // report -1. The new element's choices must not be null; a null array fails in the
      // comparison and is handled by the Throwable branch.
      DynamicOverviewUpdateContext context = new DynamicOverviewUpdateContext();

      // an unchanged number of choices is reported as -1
      if (oldChoicesCount == surveyElement.getChoices().length) {
        context.indexOfDeletedIteration = -1;
      } else
        context.indexOfDeletedIteration = choiceIndex;

      didDeleteDynamicIteration(context);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    } catch (Throwable e) {
      // surveyElement may already be the replacement here, or null; "???" keeps the log message
      // buildable.
      ISurveyElement chapter = surveyElement;
      String varname = chapter != null ? chapter.getVarname() : "???";
      String message = String.format("Unknown error while deleting iteration [%s] for chapter [%s]", variableIndex,
          varname);
      logger.error(message, e);
      handleFatalError(e, true);
    }
  }

//======================================================================================================================
  /**
   * @param compositeSurvey
   * @param invokingElement
   * @return index of the invoking element in the composite list or -1
   */
//======================================================================================================================
  private static int getElementIndexInCompositeUI(ICompositeQuestion compositeSurvey, ISurveyElement invokingElement) {

    int choiceIndex = -1;

    Vector uiSurveyElements = compositeSurvey.getCompositeQnList(false);
    for (int i = 0; i < uiSurveyElements.size(); i++) {
      // Elements are matched by survey element id, and the first match wins.
      if (((ISurveyElement) uiSurveyElements.elementAt(i)).getSurveyElementId() == invokingElement.getSurveyElementId()) {
        choiceIndex = i;
        break;
      }
    }
    return choiceIndex;
  }

//======================================================================================================================
  /**
   * Validates the response of the given survey element and stores it.
   * 
   * @param surveyElement
   *          the element to validate and save
   * @return message of the validation or <code>null</code> on error.
   */
//======================================================================================================================
  public IMessage validateAndSaveInlineQuestionResponse(ISurveyElement surveyElement) {
    IMessage message = null;

    try {
      message = qningBD.validateAndSaveResponse(surveyElement, qningId);
    } catch (MQuestBusinessException e) {

      // Returns null after a business error, once handleFatalError has run.
      handleFatalError(e, true);

    }
    return message;
  }


//======================================================================================================================
  /**
   * @param inputText
   * @return filtered choices, empty on error
   */
//======================================================================================================================
  public IChoice[] filterChoicesWithInput(String inputText) {
      try {
          return this.qningBD.filterChoicesWithInput(this.qningId, surveyElement , inputText);
      } catch (MQuestBusinessException e) {
          handleFatalError(e, true);
      }
      // On error an empty array, never null, is returned.
      return new IChoice[]{};
  }


  /**
  * Get the cached filter text of the given element.
  * @return filter text
  */
//======================================================================================================================
  public String getFilterInputCache(ISurveyElement element) {
      try {
          return this.qningBD.getFilterInputCache(this.qningId, element);
      } catch (MQuestBusinessException e) {
          handleFatalError(e, true);
      }
      // On error an empty string is returned.
      return "";
  }

  
//======================================================================================================================
  /**
   * Replaces the expressions in the given text.
   * 
   * @param expressionText
   *          , the formula text to replace
   * @return interpreted text
   */
//======================================================================================================================
  public String getReplacedExpressionText(String expressionText) {
    return qningBD.getReplacedExpressionText(expressionText, this.qningId);

  }
  
  /**
   * @param varname
   * @return the question variable
   */
  public QuestionVariable getQuestionVariable(String varname) {
      return qningBD.getQuestionVariable(varname);
  }

//======================================================================================================================
  /**
   * Get the current task id.
   * 
   * @return task id or <code>null</code>
   */
//======================================================================================================================
  public String getTaskId() {
      String taskId ;
    try {
      taskId = qningBD.getTaskId(qningId);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
      // Null is returned after the fatal error handler has run.
      taskId = null;
    }
    return taskId;
  }

//======================================================================================================================
  /**
   * Fill the context with current data service provided by the core layer.
   * 
   * @param taskId
   * @param userContext
   * @param templateContext
   */
//======================================================================================================================
  public void fillTemplateContext(long taskId, Map<String, String> userContext, TemplateCoreContext templateContext) {
    try {
      qningBD.fillTemplateContext(taskId, userContext, templateContext);
    } catch (MQuestBusinessException e) {
      handleFatalError(e, true);
    }
  }
  
  /**
   * Liest das <code>IBResponse</code>-Objekt anhand der QNNNUM-Id aus.
   * @param qnnnum QNNNUM
   * @return IBResponse oder <code>null</code> bei einem Fehler
   */
  public IBResponse getResponse( int qnnnum ) {
    try {
      // A failed load is only logged, not treated as fatal; callers get null.
      return this.qningBD.loadResponse(this.qningId, qnnnum);
    } catch (MQuestBusinessException e) {
    	logger.error("Error loading response for survey-element: " + qnnnum, e);
    	return null;
    }
  }
  

//======================================================================================================================
  /**
   * Evaluates a navigation model based on the current questioning model.
   * @return navigation model or <code>null</code> on error
   */
//======================================================================================================================  
  public NavigationModel getNavigationModel() {
    // Any exception yields null without logging.
    try {
      return qningBD.getNavigationModel();
    } catch (Exception e) {
      return null;
    }
  }

//======================================================================================================================
  /**
   * @param navigationItem
   * @param uiResponse
   * @return the survey element to navigate to
   */
//======================================================================================================================  
  public ISurveyElement navigationTo(NavigationItem navigationItem, ISurveyElementResponse uiResponse) {
    return qningBD.navigationTo(navigationItem, uiResponse);
  }
  
//======================================================================================================================
  /**
   * Evaluates a navigation model based on the current auditing questioning model.
   */
//======================================================================================================================  
  public NavigationModel getFreestyleAuditingNavigationModel() {
    try {
      // As in getNavigationModel, any exception yields null without logging.
      return qningBD.getFreestyleAuditingNavigationModel();
    } catch (Exception e) {
      return null;
    }
  }  
  
  public void enterAdaption() {
    qningBD.enterAdaption();
  }  
  
  public boolean runsInspection() {
    // Returns false once the business component was dropped by ending or interrupting the
    // questioning.
    return qningBD != null && qningBD.runsInspection();
  }
  
  public String inspectionHeaderText() {
    return qningBD.inspectionHeaderText();
  }
  
  public ISurveyElement endInspection() {
    return qningBD.endInspection();
  }
  
//======================================================================================================================
  /**
   * @param key
   * @param value
   * @return the inspected element
   */
//======================================================================================================================  
  public ISurveyElement inspectElementWithProperty(String key, String value){
    return qningBD.inspectElementWithProperty(key, value);
  }
  
  public ISurveyElement inspectDynamicPreset(String elementVarname, String sourceVar, String ratingQningId) {
    return qningBD.inspectDynamicPreset(elementVarname, sourceVar, ratingQningId);
  }
  
//======================================================================================================================
  /**
   * @param sourceVar
   * @param index
   * @return the inspected iteration
   */
//======================================================================================================================  
  public ISurveyElement inspectDynamicIteration(String sourceVar, int index) {    
    return qningBD.inspectDynamicIteration(sourceVar, index);
  }

//======================================================================================================================
  /**
   * Finally stops the questioning process or switches to a companion or master survey.
   * 
   * @param tran
   * @param command
   * @throws MQuestBusinessException
   */
//======================================================================================================================  
  protected void finishQning(long tran, int command)
      throws MQuestBusinessException {
      // Without a flag, the run is finished as non-training.
      finishQning(tran, command, false);
  }
    /**
     * Finally stops the questioning process or switches to a companion or master survey.
     * @param tran
     * @param command
     * @param trainingMode
     * @throws MQuestBusinessException
     */
  protected void finishQning(long tran, int command, boolean trainingMode)
          throws MQuestBusinessException {
	int surveyState = qningBD.getSurveyState(tran);

	// Survey states 7 and 8 take precedence over the command. The other survey is ended as well,
	// whatever command led here.
	if (surveyState == 7) {
	  switchToMasterSurvey(tran, true);
	} else if (surveyState == 8) {
	  switchToCompanionSurvey(tran, true);
	} else {
      // Commands 26 and 27 switch surveys without ending the other one. Every other command
      // finishes this survey and reports its end.
      switch (command) {
	      case 26:
	    	  switchToCompanionSurvey(tran, false);
	    	  break;
	      case 27:
	    	  switchToMasterSurvey(tran, false);
	    	  break;
	      default:
	          // finishSurvey must run before endSurvey, because endSurvey drops the business
	          // component.
	          qningBD.finishSurvey(tran);
	          endSurvey(command, trainingMode);	    	  
	  }
	}
  }

//======================================================================================================================
  /**
   * @param tran
   * @param alsoEndMaster
   * @throws MQuestBusinessException
   */
//======================================================================================================================  
  private void switchToCompanionSurvey(long tran, boolean alsoEndMaster)
      throws MQuestBusinessException {
    // The context is fetched before finishSurvey, while the business layer still holds this
    // questioning.
    CompanionSurveyContext context = qningBD.getCompanionSurvey(tran);

    // Only when both surveys end is the master's end announced to the subclass and to the business
    // layer.
    if(alsoEndMaster){
    	surveyWillEnd(context.getMasterQuestionnaire());
    	qningBD.didEndMasterSurvey(tran);
    }
    
    qningBD.finishSurvey(tran);

    // Do not use "endSurvey()"
    qningEndListener.switchToCompanionSurvey(context);
    
    // State is cleared only after the listener call, so the listener still sees this instance's
    // questionnaire and element. cleanUp is not called and the listener is kept, so it can follow
    // the switch.
    clearState();

  }


//======================================================================================================================
  /**
   * @param tran
   * @param alsoEndCompanion
   * @throws MQuestBusinessException
   */
//======================================================================================================================
  private void switchToMasterSurvey(long tran, boolean alsoEndCompanion)
      throws MQuestBusinessException {
    // Mirrors switchToCompanionSurvey with master and companion swapped; the context is read
    // before finishSurvey.
    CompanionSurveyContext context = qningBD.getMasterSurvey(tran);
    
    if(alsoEndCompanion){
    	surveyWillEnd(context.getCompanionQuestionnaire());
    	qningBD.didEndCompanionSurvey(tran);
    }
    
    qningBD.finishSurvey(tran);

    // Do not use "endSurvey()"
    qningEndListener.switchToMasterSurvey(context);
    
    // Cleared after the listener call, for the same reason as in switchToCompanionSurvey.
    clearState();

  }

//======================================================================================================================
  /**
   * Beendet das Questioning. Es werden u.a. die gesetzten Listener auf NULL gesetzt.
   * @param command
   * @param trainingMode
   */
//======================================================================================================================
  private void endSurvey(int command, boolean trainingMode) {

    // Subclass cleanup runs before the listener hears of the end.
    cleanUp();

    int terminationState = 4;

    // Maps the command to the state handed to qningEndListener. For example, 16, 170, 1 or 19 give
    // 1, or 6 in training; 14 gives 3, or 7 in training; 4 gives 2 in both modes; any other
    // command keeps 4.
    switch (command) {
    case 16:
    case 170:
    case 1:
    case 19:
        terminationState = trainingMode ? 6 : 1;
        break;
    case 14:
	    terminationState = trainingMode ? 7 : 3;
	    break;
	  case 4:
	    terminationState = 2;
	    break;
	  default:
	    break;
    }
    
    // Restores the configured application language, undoing adaptSysLangToQningLangIfEnabled,
    // before the listener takes over.
    I18NTexts.setSystemLanguage( baseFactory.getMQuestPropertiesDAO().
    		getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, false, false));
    // The listener gets a null id if no questionnaire is held any more.
    final String questionnaireId = (questionnaire != null) ? questionnaire.getQuestionnaireId() : null;
    // A listener must have been set before the questioning ends, since it is used here without a
    // check.
    qningEndListener.qningEnded(terminationState, questionnaireId);
    
    // The business component is dropped as well. Afterwards runsInspection is the only
    // business-backed method here that checks for it.
    clearState();
    // Cleared last, so a new listener must be set before another questioning on this instance
    // ends.
    qningEndListener = null;
  }

//======================================================================================================================
  /**
   * Clears all references that might hold any data.
   */
//======================================================================================================================  
  private void clearState() {
    surveyElement = null;
    this.qningBD = null;
    questionnaire = null;    
  }

  /**
   * Unterbricht das Questioning und gibt alle Referenzen frei.
   */
//======================================================================================================================
  public void interruptQuestioning() {
    this.cleanUp();
    
    // These guards make a repeated interrupt, or one after the questioning ended, skip the
    // business call. cleanUp still runs every time.
    if (this.qningId > -1 && this.qningBD != null) {
    	this.qningBD.interruptQuestioningState(this.qningId);
    }

    this.questionnaire = null;
    this.surveyElement = null;
    this.qningBD = null;
    this.qningEndListener = null;
  }


  /**
   * Ermittelt das registrierte {@link QningEndListener listener}.
   * @return QningEndListener
   */
  public QningEndListener getQningEndListener() {
    return qningEndListener;
  }

  /**
   * @param qningEndListener QningEndListener
   */
  public void setQningEndListener(QningEndListener qningEndListener) {
    this.qningEndListener = qningEndListener;
  }
  /**
   * Get the cancel password of this interview
   * @return the cancel password of this interview.
   */
  public String getInterviewCancelPassword(){
      try {
          // Reads the questionnaire from the business layer again instead of using the field. Null
          // is returned if it is missing, has no such property, or loading fails.
          IQuestionnaire questionnaire = this.qningBD.getQuestionnaire(this.qningId);
          if (questionnaire != null) {
              ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(questionnaire.getElementproperties());
              return elementPropertiesReader.getElementProperty("questioning_cancel_password", null);
          }
      } catch (MQuestBusinessException e) {
    	  logger.error("Error retrieving questionnaire (while trying to get the survey-cancel-password)!", e);
    	  handleFatalError(e, true);
      }
      return null;
  }
/**
 * Adapt the system language to the questionnaire language.
 * @param qnnaireLanguage questionnaire language to be followed
 */
  private void adaptSysLangToQningLangIfEnabled(String qnnaireLanguage) {
      SurveyLanguage.adaptAppLanguage(baseFactory.getMQuestPropertiesDAO(), qnnaireLanguage);

  }

	/**
	 * Simple check if the current questioning is a training
	 * 
	 * @return true for a training
	 */
  protected boolean isTrainingMode() {
    IBResult result;
    boolean isTrainingQuestioning = false;
    try {
      result = qningBD.getResultInformation(this.qningId).getResult();
      // A result status of 6 is taken as training. A missing result or any business exception
      // counts as not training.
      if (result != null && result.getStatus() == 6) {
        isTrainingQuestioning = true;
      }
    } catch (MQuestBusinessException e) {
      // treated as no training
    }
    
    return isTrainingQuestioning;
  }
  
  /**
   * Inner part of cleanup.
   */
  public abstract void cleanUp();

  // abstract methods

  /**
   * Called before a master or companion survey ends.
   * @param qnnaireId
   */
  protected abstract void surveyWillEnd(String qnnaireId);

  /**
   * Initialisiert das User-Interface.
   */
  protected abstract void initUI();

  /**
   * Zeigt das Formular an.
   */
  protected abstract void showForm();

  /**
   * Zeigt die aktuelle Frage an.
   */
  protected abstract void showQuestion();

  /**
   * Shows a page with a composite survey.
   */
  protected abstract void showCompositeSurvey();

//======================================================================================================================
  /**
   * Shows the survey elements after an accumulating change. The index of the trigger element is
   * stored in the update context. Implemented in UI layer.
   */
//======================================================================================================================
  protected abstract void showCompositeUpdate(CompositeUpdateContext modContext);

  /**
   * Called when the composite survey could not be built.
   */
  protected abstract void canNotShowCompositeSurvey();

//======================================================================================================================
  /**
   * Update overview after deleting an iteration.
   * 
   * @param context
   *          Offering the index of deleted iteration
   */
//======================================================================================================================
  protected abstract void didDeleteDynamicIteration(DynamicOverviewUpdateContext context);
  /**
   * Handles a fatal error.
   * 
   * @param exception
   * @param isBDL
   */
  protected abstract void handleFatalError(Throwable exception, boolean isBDL);

}
