package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

/**
 * Function to get the number of preset iterations of a dynamic chapter.
 * 
 * parameter: varName: the variable-name of the (dynamic) chapter
 * 
 * returns: the preset iteration count
 */
public class PresetIterationCountFunction extends DynamicIterationCountFunction {

  public PresetIterationCountFunction(DependencyInjection di, IBQuestionnaire questionnaire, IBResult result) {
    super(di, questionnaire, result);
  }

  @Override
  protected int loadIterationCount(int pChapterId) {
    return this.di.bl().dynamicChapterBL().getPresetIterationCount(pChapterId, this.result);
  }
}
