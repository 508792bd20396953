package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.DynamicContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.HierarchyContext;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

/**
 * Resolves chapter contexts by walking the ids on the path from an element up to the root of the
 * questioning tree.
 */
public class HierarchyBL {

  private final DependencyInjection di;

  public HierarchyBL(DependencyInjection di) {
    this.di = di;
  }

  public HierarchyContext getElementContext(int elementId) {
    Survey surveyData = di.model().survey();
    if (surveyData == null) {
      return HierarchyContext.None.build();
    }

    // Get path to root from the result object
    DynamicChapterBL dynCh = di.bl().dynamicChapterBL();
    IBQuestionnaire q = surveyData.getQuestionnaire();
    IBResult result = surveyData.getResult();
    // The path runs from the element toward the root, so the nearest enclosing context is returned
    // first.
    int[] idPathToRoot = getElementIdPath(result, elementId);

    for (int currentElemId : idPathToRoot) {
      // The element itself is skipped, so a chapter is never reported as its own context.
      if (currentElemId != elementId) {
        // Check if we have a chapter
        Chapter ch = q.getChapter(currentElemId);
        if (ch == null) {
          // Check if it's a dynamic chapter

          DynamicChapterIteration chIt = dynCh.getDynamicChapterIteration(currentElemId, result);
          if (chIt != null) {
            ch = q.getChapter(chIt.getParentChapterId());
            if (ch != null) {
              DynamicContext dynamicContext = new DynamicContext(ch, chIt);
              if (dynamicContext.isValid()) {
                return dynamicContext;
              }
            }
          }

        } else {
          // it is a normal element
          NavigationContext navCtx = obtainNavigationContext(ch);
          if (navCtx.isValid()) {
            return navCtx;
          }
        }
      }
    }

    // Root is returned when a survey exists but no valid context was found. None is returned only
    // when there is no survey.
    return HierarchyContext.Root.build();
  }
  

  private int[] getElementIdPath(IBResult result, int elementId) {
    // Inside the current dynamic sub-context, the path comes from the dynamic chapter logic.
    // Otherwise it comes from the plain questioning tree.
    if (elementExistsInCurrentSubContext(result, elementId)) {
      int[] fullSubContextPath = di.bl().dynamicChapterBL().getFullIdPathForElementInDynamicContext(
          elementId, TreeType.QUESTIONING, result.getQuestioningTree(), result.getSurveyContext(), null);
      return DataStructUtil.reversedOrder(fullSubContextPath); // getFullIdPathForElementInDynamicContext provides us with parents first, but we need them reversed
    }
    int[] idPathToRoot = di.bl().treeBL().getIdPathToRoot(elementId, result.getQuestioningTree(), null);
    return idPathToRoot;
  }


  private boolean elementExistsInCurrentSubContext(IBResult result, int elementId) {
    SurveyElementContext surveyContext = SurveyElementContext.obtain(result);
    if (!surveyContext.isDynamic()) {
      return false;
    }
    SortedHashtable subContextTree = di.bl().treeBL().getSubTree(surveyContext.getSubContextId(), TreeType.QUESTIONING, result.getQuestioningTree(), null);
    return di.bl().treeBL().elementExists(elementId, subContextTree);
  }


  /** 
   * Checks whether the given overview chapter lies in the root context, i.e. no other
   * overview or dynamic chapter lies between it and the root.
   */
  public boolean isOverviewInRoot(int overviewId){
    Survey survey = di.model().survey();
    if (survey == null){
      return false;
    }
    IBChapter overviewChapter = survey.getQuestionnaire().getChapter(overviewId);
    if (overviewChapter == null) return false;
    if (overviewChapter.isChapteroverview() == false) return false;
    // A parent id of 0 means the overview sits directly below the root.
    if (overviewChapter.getParentId() == 0) return true;
    
    int[] pathToRoot = di.bl().treeBL().getIdPathToRoot(overviewId, survey.getResult().getQuestioningTree(), null);
    for (int currentElemId : pathToRoot) {
      if (currentElemId != overviewId) {
        if (currentElemId == 0){
          return true;
        }
        IBChapter chapter = survey.getQuestionnaire().getChapter(currentElemId);
        // found another overview or dynamic chapter above, stop
        if (chapter!= null && (chapter.isChapteroverview() || chapter.isDynamicChapter())){
          return false;
        }
      }
    }
    
    // Reached only if the path ends without hitting id 0 or a blocking chapter.
    return false;
  }

  
  
  
  /**
   * Returns the first chapter on the path from the given element to the root for which
   * strict chapter validation is enabled.
   *
   * @param initialElementId the ID of the element to start resolution.
   * @return the chapter whose strict validation applies or <code>null</code> if there is none.
   */
  public IBChapter getStrictChapterValidationContext(int initialElementId) {

    Survey survey = di.model().survey();
    if (survey == null){
      return null;
    }
    
    IBQuestionnaire q = survey.getQuestionnaire();
    IBResult result = survey.getResult();

    int[] pathToRoot = di.bl().treeBL().getIdPathToRoot(initialElementId, result.getQuestioningTree(), null);

    for (int elementId : pathToRoot) {
      // The element's own id is checked first. For ids that are not chapters, ch is null and is
      // passed on as is.
      Chapter ch = q.getChapter(elementId);
      if (di.bl().chapterBL().isStrictChapterValidationEnabled(ch)) {
        return ch;
      }
    }

    return null;
  }


  
  
  /**
   * Returns the first valid navigation context on the path from the given element to the root.
   * The search stops at a dynamic chapter above the element.
   *
   * @param rootId the element id to start resolution.
   * @return a valid NavigationContext or an invalid one if none was found.
   */
  public NavigationContext findNavigationContext(int rootId){
    Survey survey = di.model().survey();
    if (survey == null){
      return NavigationContext.invalid();
    }

    int[] pathToRoot = di.bl().treeBL().getIdPathToRoot(rootId, survey.getResult().getQuestioningTree(), null);
    for (int elemId : pathToRoot) {
      
      IBChapter ch = survey.getQuestionnaire().getChapter(elemId);
      
      if (ch != null) {
        // A dynamic chapter at rootId itself does not stop the search, but it is never used as a
        // navigation context.
        if (ch.isDynamicChapter()){
          // Stop at a dynamic chapter above the element
          if (elemId != rootId){
            break;
          }
        } else {
          NavigationContext navCtx = obtainNavigationContext(ch);
          if (navCtx.isValid()) {
            return navCtx;
          }
        }
      }
    }
    return NavigationContext.invalid();
  }

  
  

  /**
   * Returns a navigation context for the given chapter and its parent chapter.
   *
   * @return Reference to a NavigationContext object, invalid if there is no chapter or survey.
   */
  private NavigationContext obtainNavigationContext(IBChapter mainChapter) {
    if (mainChapter == null) {
      return NavigationContext.invalid();
    }

    Survey surveyData = di.model().survey();
    if (surveyData == null) {
      return NavigationContext.invalid();
    }
    // The overview is the parent chapter. A parent id that is not a chapter gives null, and the
    // NavigationContext decides whether that is valid.
    int overviewChapterId = mainChapter.getParentId();
    Chapter overviewChapter = surveyData.getQuestionnaire().getChapter(overviewChapterId);

    return new NavigationContext(overviewChapter, mainChapter);
  }
  

  /**
   * Return the chapter iteration context for a dynamic chapter. The element id is that of an element
   * down the hierarchy.
   *
   * @param rootId      the element id to start resolution.
   * @return Reference to a DynamicContext object, invalid if none was found.
   */
  public DynamicContext findDynamicContext(int rootId) {
    Survey survey = di.model().survey();
    if (survey == null){
      return DynamicContext.invalid();
    }

    // Get path to root from the result object
    int[] pathToRoot = di.bl().treeBL().getIdPathToRoot(rootId, survey.getResult().getQuestioningTree(), null);

    // Unlike getElementContext, this includes the starting id and returns the first match without
    // checking its validity.
    for (int chId : pathToRoot) {
      // Check if it is a chapter
      Chapter ch = survey.getQuestionnaire().getChapter(chId);
      if (ch == null) {
        // no Chapter, check if it is an iteration
        DynamicChapterIteration chIt = di.bl().dynamicChapterBL().getDynamicChapterIteration(chId, survey.getResult());
        if (chIt != null) {
          ch = survey.getQuestionnaire().getChapter(chIt.getParentChapterId());
          if (ch != null) {
            return new DynamicContext(ch, chIt);
          }
        }
      }
    }

    return DynamicContext.invalid();
  }

  /**
   * Returns the first composite chapter on the path to the given element
   *  or null if none found
   * @param currentId the element id to start resolution.
   * @return the composite chapter or <code>null</code>.
   */
  public IBChapter findCompositeParent(int currentId) {
    Survey survey = di.model().survey();
    if (survey == null){
      return null;
    }

    // This uses the questionnaire tree rather than the result's questioning tree, so the path
    // follows the static structure.
    int[] pathToRoot = di.bl().treeBL().getIdPathToElement(currentId, survey.getQuestionnaire().getQuestionnaireTree());
    for (int chId : pathToRoot) {
      Chapter ch = survey.getQuestionnaire().getChapter(chId);
      if (ch != null && di.bl().compositeBL().isCompositeChapter(ch)) {
        return ch;
      }
    }
    return null;
  }

}
