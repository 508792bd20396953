package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Iterator;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Function to get the iteration-count of a dynamic chapter.
 * 
 * parameter: varName: the variable-name of the (dynamic) chapter to get the iteration-count for
 * 
 * returns: the iteration-count
 */
public class DynamicIterationCountFunction extends PostfixMathCommand {
  /** The number of params */
  public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
  // logger
  private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(DynamicIterationCountFunction.class);
  // DI
  protected final DependencyInjection di;
  protected final IBQuestionnaire questionnaire;
  protected final IBResult result;

  /**
   * Constructor
   */
  public DynamicIterationCountFunction(DependencyInjection di, IBQuestionnaire questionnaire, IBResult result) {
    this.di = di;
    this.questionnaire = questionnaire;
    this.result = result;
  }

  /**
   * run function
   */
  public void run(Stack stack) {
    try {
      checkStack(stack);

      // get data
      String paramText = (String) stack.pop();
      if (null == paramText) {
        stack.push(new Double(0));
        return;
      }

      // init vars
      int count = 0;
      SortedHashtable chapters = this.questionnaire.getChapters();
      if (null == chapters) {
        stack.push(new Double(0));
        return;
      }
      // Loop through all chapters
      Iterator chapter_enum = chapters.values().iterator();
      while (chapter_enum.hasNext()) {
        // get chapter
        IBChapter chapter = (IBChapter) chapter_enum.next();
        // The match is exact and case-sensitive against the chapter variable name.
        if (paramText.equals(chapter.getVarname())) {
          // get count
          count = loadIterationCount(chapter.getChapterId());
          break;
        }
      }

      // push iteration count
      stack.push(new Double(count));
    } catch (ParseException e) {
      // error
      log.error("Error while checking stack!", e);
    }
  }

  /**
   * Subclasses may override this to change where the count comes from. The current result is
   * passed so the count refers to this interview.
   */
  protected int loadIterationCount(int pChapterId) {
    return this.di.bl().dynamicChapterBL().getDynamicIterationCount(pChapterId, this.result);
  }

  /**
   * Get Number of Parameters
   */
  public int getNumberOfParameters() {
    return NUMBER_OF_FUNCTION_PARAMS;
  }
}
