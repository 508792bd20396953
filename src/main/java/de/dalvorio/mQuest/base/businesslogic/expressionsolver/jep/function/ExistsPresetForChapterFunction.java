/*
 * Tells an expression whether the current survey's task has chapter presets for a chapter id. It
 * pushes 1.0 when the preset map holds a non-empty list under that id, and 0.0 otherwise,
 * including when the survey, task or preset map is missing. The stack check and pop happen before
 * any survey access. A check failure is only logged, with nothing pushed.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class ExistsPresetForChapterFunction extends PostfixMathCommand {
  /**
   * The function parameters
   */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  /**
   * The logging Adaptor
   */
  private final static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ExistsPresetForChapterFunction.class.getName());
  /**
   * The dependency injection
   */
  private final DependencyInjection di;

  /**
   * Constructor
   */
  public ExistsPresetForChapterFunction(DependencyInjection di) {
    this.di = di;
    this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
  }

  /**
   * get Number of parameters
   */
  @Override
  public int getNumberOfParameters() {
    // return function parameters
    return this.numberOfParameters;
  }

  /**
   * run function
   */
  public void run(Stack inStack) {
    String id = null;
    try {
      // get the current stack
      this.checkStack(inStack);
      // interpret chapterId
      id = String.valueOf(inStack.pop());
      // get the current survey
      Survey survey = this.di.model().survey();
      // Check the task for the presets
      if (survey == null || survey.getTask() == null || survey.getTask().getChapterPresets() == null) {
        inStack.push(0d);
        return;
      }
      // The key is the String.valueOf text of the argument, so a Double 3.0 is looked up as "3.0",
      // not "3".
      List<IBChapterPreset> chapterPresets = (List) survey.getTask().getChapterPresets().get(id);
      if (chapterPresets == null || chapterPresets.isEmpty()) {
        // no preset for the chapter
        inStack.push(0d);
      } else {
        inStack.push(1d);
      }
    } catch (ParseException e) {
      // id is still null here when the check fails before the pop.
      logger.error("Could not check if preset exists for chapter '" + id + "' - jep - function:", e);
    }
  }
}
