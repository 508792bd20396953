/*
 * JEP function with four arguments that counts autocompletion list entries. It pops a list index,
 * a search string, a filter value and a list classifier. It then asks the autocompletion DAO for
 * entries of that classifier and filter value, using a checker that accepts entries whose column
 * at the list index equals the search string, and pushes the count. Counts are cached per
 * instance, keyed by all four arguments, so repeated evaluations query the DAO only once. Any
 * failure pushes -9999 instead of propagating.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;

import java.util.Hashtable;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class MaclJepFunction extends PostfixMathCommand {

  /**
   * JEP's PostfixMathCommand checks the argument count against this value in checkStack.
   */
  public final static int NUMBER_OF_FUNCTION_PARAMS = 4;
  private final static String CACHE_KEY_DELIM = "->";
  private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MaclJepFunction.class.getName());
  /**
   * Nothing removes entries, so cached counts last as long as this function object.
   */
  private Hashtable cache = new Hashtable();
  private String taskId;
  private String qnnaireId;

  /**
   * Accepts an entry when its column at valueIdx, counted from 1, equals filterValue; for example,
   * valueIdx 2 compares getColumns()[1].
   */
  class MaclFunctionElementChecker implements IElementChecker {
    short valueIdx;
    String filterValue;

    public MaclFunctionElementChecker(short valueIdx, String filterValue) {
      this.valueIdx = valueIdx;
      this.filterValue = filterValue;
    }

    public boolean check(IAclBaseObject btobj) {
      boolean toBeReturned = false;
      // The cast requires every entry to be an IAclMultiValueObject, and a valueIdx of 0 or past
      // the last column throws ArrayIndexOutOfBoundsException.
      if(this.filterValue.equals(((IAclMultiValueObject)btobj).getColumns()[this.valueIdx-1])) {
        toBeReturned = true;
      }
      return toBeReturned;
    }
  }

  public MaclJepFunction(String taskId, String qnnaireId) {
    this.taskId = taskId;
    this.qnnaireId = qnnaireId;
    numberOfParameters = MaclJepFunction.NUMBER_OF_FUNCTION_PARAMS;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.nfunk.jep.function.PostfixMathCommand#run(java.util.Stack)
   */
  @SuppressWarnings("unchecked")
  public void run(Stack stack) {
    try {
      checkStack(stack);
      int resultCount = 0;
      // JEP pushes arguments left to right, so the last one is popped first. In the expression the
      // order is classifier, filter value, search string, list index.
      short listIdx = ((Double)stack.pop()).shortValue();
      String stringToSearchIn = String.valueOf(stack.pop());
      // Trimming means " A " and "A" share both the DAO query and the cache entry.
      String filterValue = String.valueOf(stack.pop()).trim();
      String alClassifier = String.valueOf(stack.pop());
      String key = this.getCacheKey(stringToSearchIn, listIdx, filterValue, alClassifier);

      Integer cachedCount = (Integer) this.cache.get(key);
      // Only non-null DAO answers are cached; a null answer pushes 0 and is queried again on the
      // next call.
      if (cachedCount == null) {
        IAclBaseObject[] resultObjects = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO().getAutoCompletionListEntries(
            this.taskId, this.qnnaireId, alClassifier, false, filterValue, 32767, new MaclFunctionElementChecker(listIdx, stringToSearchIn),
            null, false, false , false, false, null, null);

        if (resultObjects != null) {
          resultCount = resultObjects.length;
          this.cache.put(key, new Integer(resultCount));
        }
      }
      else {
        resultCount = cachedCount.intValue();
      }
      // The count is pushed as a Double because JEP's arithmetic works on Double values.
      stack.push(new Double(resultCount));
    }
    catch (Exception e) {
      // Any failure, such as a list index that is not a Double or a DAO exception, is logged here.
      MaclJepFunction.logger.error("Could not solve macl - jep - function:", e);
      //return -9999 in case of error to show in expression result that there was smth wrong
      stack.push(new Double(-9999));
    }
  }

  /**
   * Joins the four values with "->"; search "X", index 2, classifier "c" and filter "f" give
   * "X->2->c->f".
   */
  private String getCacheKey(String stringToSearchIn, short listIdx, String filterValue, String alClassifier) {
    StringBuffer buffer = new StringBuffer(stringToSearchIn);
    buffer.append(CACHE_KEY_DELIM);
    buffer.append(listIdx);
    buffer.append(CACHE_KEY_DELIM);
    buffer.append(alClassifier);
    buffer.append(CACHE_KEY_DELIM);
    buffer.append(filterValue);
    return buffer.toString();
  }

}
