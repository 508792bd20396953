/*
 * Reports whether the chapter with the given numeric id is complete, pushing 1 or 0 so the result
 * works in numeric expressions.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class ChapterIsCompleteFunction extends PostfixMathCommand {

  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(ChapterIsCompleteFunction.class);
  private final DependencyInjection di;

  public ChapterIsCompleteFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  public void run(Stack inStack) {

    Object chapterId = inStack.pop();

    // A non-numeric id pushes 0 rather than failing, just as a missing survey does below.
    if (!(chapterId instanceof Number)) {
      inStack.push(0);
      return;
    }

    // A fractional id is truncated by intValue, so 3.7 becomes 3.
    int id = ((Number) chapterId).intValue();

    Survey survey = di.model().survey();

    if (survey == null) {
      inStack.push(0);
      return;
    }

    boolean isChapterComplete = di.bl().chapterStateBL().isChapterComplete(id, false, true);

    inStack.push(isChapterComplete ? 1 : 0);
  }

  @Override
  public int getNumberOfParameters() {
    return 1;
  }
}
