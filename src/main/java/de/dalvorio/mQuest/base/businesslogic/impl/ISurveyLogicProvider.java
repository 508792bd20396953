package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceBL;

/**
 * Provides access to the business logic modules participating in the questioning.
 */
public interface ISurveyLogicProvider {

  /**
   * AceBL comes from the audit package. The other modules here are in this package. Accessors are
   * kept in alphabetical order by method name.
   */
  AceBL aceBL(); // audit concept 
  
  /**
   * Provides access to the AclBL.
   */
  AclBL aclBL();
  
  
  /** Provides access to the AdoptDataSets BL.
   * 
   * @return Reference to a valid AdoptDataSetsBL object. */
  AdoptDataSetsBL adoptDataSetsBL();

  /**
   * Provides access to the chapter access logic.
   */
  ChapterBL chapterBL();
  
  /**
   * Provides access to the chapter state logic.
   */
  ChapterStateBL chapterStateBL();

  /** Provides access to the choice answer logic object.
   *
   * @return Reference to a valid ChoiceAnswerBL object. */
  ChoiceAnswerBL choiceAnswerBL();

  /** Provides access to the choice filter business logic object.
   *
   * @return Reference to a valid ChoiceFilterBL object. */
  ChoiceFilterBL choiceFilterBL();
  
  
  /** Provides access to the command BL.
   * 
   * @return Reference to a valid CommandBL object. */
  CommandBL commandBL();
  
  /** Provides access to the companion survey logic.
   *
   * @return Reference to a valid CompanionSurveyBL object. */
  CompanionSurveyBL companionSurveyBL();

  /** Provides access to the "compare loops" logic object.
   *
   * @return Reference to a valid CompareLoopsBL object. */
  CompareLoopsBL compareLoopsBL();
  
  /** Provides access to composite chapter logic. */
  CompositeBL compositeBL();

  /**
   * Provides access to the condition interpretation subsystem.
   */
  ConditionBL conditionBL();
  
 /** Provides access to the CounterBL.
   *
   *
   */
  CounterBL counterBL();
  
  /**
   * Provides access to the business logic for dynamic chapters.
   */
  DynamicChapterBL dynamicChapterBL();

  /** Provides access to the DynamicChoices BL.
   *
   * @return Reference to a valid DynamicChoicesBL object. */
  DynamicChoicesBL dynamicChoicesBL();
  
  
  /** Provides access to the Expression BL.
   * 
   * @return Reference to a valid ExpressionBL object. */
  ExpressionBL expressionBL();

  /** Provides access to the GlobalVarBL.
   *
   * @return Reference to a valid GlobalVarBL object. */
  GlobalVarBL globalVarBL();

  /** Provides access to the Inspection BL.
   *
   * @return Reference to a valid InspectionBL object. */
  InspectionBL inspectionBL();

  /** Provides access to the Permutation BL.
   *
   * @return Reference to a valid PermutationBL object. */
  PermutationBL permutationBL();

  /** Provides access to the element preparation BL.
   * 
   * @return Returns the element preparation logic object. */
  PrepareElementBL prepareElementBL();
  
  /**
   * Provides access to the Questioning Element Properties Provider.
   * 
   * @return Returns the Questioning Element Properties Provider. */
  QepBL qepBL();
  
  /** Access to the questioning state business logic object.
   *
   * @return Reference to a valid QuestioningStateBL object. */
  QuestioningStateBL qningStateBL();
  
  /** Provides access to the QuickTest BL.
   *
   * @return Reference to a valid QuickTestBL object. */
  QuickTestBL quickTestBL();

  /** Provides access to the Response BL.
   *
   * @return Reference to a valid ResponseBL object. */
  ResponseBL responseBL();

  /** Provides access to the ResponseValue BL.
   * 
   * @return Reference to a valid ResponseValueBL object. */
  ResponseValueBL responseValueBL();
  
  
  /** Provides access to the Sequence BL.
   * 
   * @return Reference to a valid SequenceBL object. */
  SequenceBL sequenceBL();
  
  
  /**
   * Provides access to the SurveyEndBL.
   */
  SurveyEndBL surveyEndBL();
  
  /** Provides access to the survey form business logic subsystem.
   *
   * @return Reference to a valid SurveyFormBL object. */
  SurveyFormBL surveyFormBL();
  
  
  /** Provides access to the QuestioningSequenceGeneratorBL.
   * 
   * @return Reference to a valid QuestioningSequenceGeneratorBL object. */
  QuestioningSequenceGeneratorBL surveySequenceGeneratorBL();
  
  
  /** Provides access to the SurveyStart BL.
   *
   * @return Reference to a valid SurveyStartBL object. */
  SurveyStartBL surveyStartBL();
  
  
  /** Provides access to the Task BL.
   * 
   * @return Reference to a valid IMQuestTaskBL object. */
  public IMQuestTaskBL taskBL();

  /** Provides access to the tree BL.
   *
   * @return Tree business logic access object.
   */
  TreeBL treeBL();

  /** Provides access to the validation BL.
   *
   * @return Reference to a valid ValidationBL object. */
  ValidationBL validationBL();
  
  
  
  
}
