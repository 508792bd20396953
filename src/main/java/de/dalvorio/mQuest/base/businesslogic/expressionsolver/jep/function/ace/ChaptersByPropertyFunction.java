/*
 * Finds chapters whose element property matches a key=value string and pushes them as the list of
 * id/name maps built by ChapterUtils. Malformed arguments or a missing survey push an empty list.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class ChaptersByPropertyFunction extends PostfixMathCommand {

  private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
      .get(ChaptersByPropertyFunction.class);
  private final DependencyInjection di;

  public ChaptersByPropertyFunction(DependencyInjection di) {
    this.di = di;
  }

  @Override
  public void run(Stack inStack) throws ParseException {
    // The single argument is the whole key=value string.
    Object o = inStack.pop();
    if (!(o instanceof String)) {
      log.error("Invalid element property argument, should be string, returning empty list");
      inStack.push(new ArrayList<>());
      return;
    }

    // String.split drops trailing empty parts, so "a=" gives one part and "a=b=c" gives three, and
    // both are rejected.
    String[] parts = ((String) o).split("=");
    if (parts.length != 2) {
      log.error(
          "Invalid element property argument, should be key=value string, returning empty list");
      inStack.push(new ArrayList<>());
      return;
    }

    String key = parts[0];
    String value = parts[1];

    if (di.model().survey() == null) {
      log.error("No survey loaded, returning empty list");
      inStack.push(new ArrayList<>());
      return;
    }

    inStack.push(ChapterUtils.chaptersFilteredBy(di.model().survey().getQuestionnaire(),
        new ChapterUtils.ChapterPredicate() {
          @Override
          public boolean test(IBChapter iBChapter) {
            // A chapter lacking the key reads as null and never matches, because value from split
            // is never null.
            String elementsValue = ElementPropertiesReader
                .getStringValue(iBChapter.getElementProperties(), key, null);
            return value.equals(elementsValue);
          }
        }));

  }

  @Override
  public int getNumberOfParameters() {
    return 1;
  }
}
