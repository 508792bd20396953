package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Function used to get a task parameter by its varname.
 */
public class TaskParameterFunction extends PostfixMathCommand {

  /**
   * Number of function parameters
   */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

  private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(
      TaskParameterFunction.class.getName());
  
  private final DependencyInjection di;

  public TaskParameterFunction(DependencyInjection di) {
    this.di = di;
    this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
  }

  @Override
  public int getNumberOfParameters() {
    return numberOfParameters;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void run(Stack stack) {
    try {
      checkStack(stack);
      // get param
      String param = String.valueOf(stack.pop());

      String value = get(param);
      // Results are trimmed. A missing parameter becomes "", so the function always pushes a
      // string.
      stack.push(value != null ? value.trim() : "");
    } catch(ParseException e) {
      logger.error("Could not get task parameter - jep - function:", e);
    }
  }

  /**
   * Gets a task parameter value by varname.
   * 
   * @param varname
   *          varname of the task parameter.
   * @return a task parameter value, else "".
   */
  public String get(String varname) {
    // A null or empty varname yields "" without touching the survey.
    if (StringUtil.isNullOrEmptyString(varname)) {
      return "";
    }
    Survey survey = di.model().survey();

    if (survey == null || survey.getTask() == null) {
      // No task parameters available
      return "";
    }

    // Otherwise collect the general task parameters
    Map<String, String> taskParams = new HashMap<String, String>();
    // General task parameters are copied into a new map. Iteration parameters are consulted first
    // and take precedence over them.
    taskParams.putAll(survey.getTask().getTaskParameter());

    // Get preset chapter parameters for current iteration
    Map<String, String> taskIterationParams = this.getIterationTaskParams();
    // containsKey is used instead of a null check, so a preset parameter present with a null value
    // still shadows the general one.
    if (taskIterationParams.containsKey(varname)) {
      return taskIterationParams.get(varname);
    }

    // Otherwise get general task parameter
    return taskParams.get(varname);
  }

  /**
   * Gets the optional preset chapter task parameter(s) for current
   * iteration.
   * 
   * @return a mapping({@link String}): varname -> value of current
   *         parameter(s), else empty map.
   */
  public Map<String, String> getIterationTaskParams() {
    Survey survey = di.model().survey();

    if (survey == null) {
      // skip - no survey given
      return Collections.emptyMap();
    }

    IBQuestionnaire questionnaire = survey.getQuestionnaire();

    if (questionnaire == null) {
      // skip - no valid questionnaire
      return Collections.emptyMap();
    }

    // Get current iteration
    DynamicChapterIteration currentIteration = this.di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(
        survey.state().result());

    if (currentIteration == null) {
      // skip - currently no iteration found
      return Collections.emptyMap();
    }

    // Only for preset-chapters (iteration type 102)
    Map<String, String> params = new HashMap<String, String>();
    if (currentIteration.getIterationType() == 102) {

      // Add preset chapter task-parameter(s) (- its a single
      // iteration, so only one)
      IBChapter presetParentChapter = questionnaire.getChapter(currentIteration.getParentChapterId());

      // Presets are grouped by the parent chapter's varname. Each list entry belongs to one
      // iteration.
      List<IBChapterPreset> chapterPresets = survey.getTask().getChapterPresets().get(presetParentChapter.getVarname());

      if (chapterPresets != null) {
        // Get parameter(s) (relying on correct iteration
        // index!)
        for (IBChapterPreset preset : chapterPresets) {
          // Only the first preset whose index equals the current iteration index contributes.
          // Later presets with the same index are ignored.
          if (preset.getIndex() == currentIteration.getIterationIndex()) {
            params.putAll(preset.getParameters());

            // stop at the matching preset
            break;
          }
        }
      }
    }

    return params;
  }
}
