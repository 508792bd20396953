package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

/**
 * <pre>
 * Replaces single quotes with double quotes in an expression.
 * Text between the first and the last '§' is kept as it is, while the '§' characters
 * themselves are replaced with double quotes.
 * </pre>
 *
 */
public class SingleQuoteCompat {
  public static String prepare (final String expr) {
    if (expr==null) return null;
    final int idxSingleSquiggleStart=expr.indexOf('§');
    if (idxSingleSquiggleStart<0) {
      return expr.replace('\'', '"');
    }
    else {
      final int idxSingleSquiggleEnd=expr.lastIndexOf('§');
      // Each '§' is swapped for one '"', so the length is kept and indices from expr still fit
      // tmpexpr.
      final String tmpexpr=expr.replace('§','"');
      final String head=tmpexpr.substring(0, idxSingleSquiggleStart);
      // Example: a='x' §it's§ becomes a="x" "it's". With a single '§', quoted is just one '"'.
      final String quoted=tmpexpr.substring(idxSingleSquiggleStart, idxSingleSquiggleEnd+1);
      final String tail=tmpexpr.substring(idxSingleSquiggleEnd+1);
      return head.replace('\'', '"') + quoted + tail.replace('\'', '"');
    }
  }
}
