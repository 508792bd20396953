/*
 * Gives JEP expressions a zero-argument function that pushes 1.0 when the active survey's current
 * dynamic chapter iteration has iteration type 102, and 0.0 otherwise. The survey comes from the
 * injected container, and the iteration is looked up from the survey state's result through the
 * dynamic-chapter business logic.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Function which checks, if the current dynamic chapter (iteration) is a preset
 * chapter.
 * 
 * Returns <code>1</code> if in preset, otherwise <code>0</code>.
 */
public class IsInPresetChapter extends PostfixMathCommand {

  /**
   * Number of function parameters
   */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 0;

  private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor(IsInPresetChapter.class.getName());
  
  private final DependencyInjection di;

  public IsInPresetChapter(DependencyInjection di) {
    this.di = di;
    // Sets the inherited JEP parameter count to zero, which getNumberOfParameters reports, so the
    // parser expects calls without arguments.
    this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
  }
  
  public int getNumberOfParameters() {
    return numberOfParameters;
  }

  @SuppressWarnings("unchecked")
  public void run(Stack stack) {
    try {
      checkStack(stack);
      
      Survey survey = di.model().survey();
      
      // No task - no preset chapter :-)
      if (survey == null || survey.getTask() == null) {
        stack.push(0.0d);
        return;
      }
      
      // The iteration is resolved from survey.state().result(); a null iteration falls through to
      // 0.0 below.
      DynamicChapterIteration currentDynamicChapterIteration = 
          di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(
              survey.state().result());

      // iteration type 102 marks a preset chapter iteration
      boolean inPresetChapter = false;
      if (currentDynamicChapterIteration != null && 
          currentDynamicChapterIteration.getIterationType() == 102) {
        inPresetChapter = true; 
      }
      
      // Pushing doubles rather than booleans lets the result take part in numeric JEP comparisons
      // such as == 1.
      stack.push(inPresetChapter ? 1.0d : 0.0d);

    } catch(ParseException e) {
      // A ParseException from checkStack is only logged, and in that case nothing is pushed.
      logger.error("Could not check if in preset chapter - jep - function:", e);
    }
  }
}
