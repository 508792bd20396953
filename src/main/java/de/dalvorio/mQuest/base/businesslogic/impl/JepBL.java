/*
 * Evaluates JEP expressions against the current questionnaire and result, returning a
 * caller-supplied default on an empty expression, on a parse or evaluation error, on a null result
 * or on any throwable. Each call builds a fresh parser: symbol table, then questionnaire
 * variables, then context-bound functions, then the caller's variables. It also offers
 * error-handler callbacks, one that only logs and one that reports the first error to the user
 * through the survey's critical message and a global variable.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.VarDefinitions;

import java.util.Map;

import org.nfunk.jep.JEP;

public class JepBL {

    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JepBL.class);

    private final DependencyInjection di;

    public JepBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     *
     * Calculates the expression and returns the calculated value or given {@code defaultValue} if no value computed or an expression error occurred.
     *
     */
    public Object solveExpression(String expression, Map<String, Object> userDefinedVariables, Survey survey, Object defaultValue) {
        // Context and sub-context ids are taken from the element context obtained for the survey's
        // result, then passed to the full overload.
        SurveyElementContext context = SurveyElementContext.obtain(survey.getResult());
        return solveExpression(expression, context.getContextId(), context.getSubContextId(), userDefinedVariables, survey, defaultValue);
    }

    public Object solveExpression(String expression, int contextId, int subContextId, Map<String, Object> userDefinedVariables, Survey survey, Object defaultValue) {
        try {
            if(StringUtil.isNullOrEmptyString(expression)){
                log.error("Found empty expression!");
                return defaultValue;
            }

            JEP parser = new JEP();
            // The symbol table is initialised before any variables or functions are registered on
            // the new parser.
            parser.initSymTab();

            VarDefinitions.initializeJEP(parser, survey.getQuestionnaire(), survey.getResult(), di);
            // Functions are bound to the given context and sub-context after the questionnaire
            // initialisation, so each evaluation sees only the context passed in.
            VarDefinitions.updateFunctionsWithContext(parser, contextId, subContextId);

            // Caller variables are added last, after the questionnaire variables; a null map adds
            // none.
            if (userDefinedVariables != null) {
                for (String s : userDefinedVariables.keySet()) {
                    parser.addVariable(s, userDefinedVariables.get(s));
                }
            }

            parser.parseExpression(expression);
            if (parser.hasError()) {
                log.error(String.format("Cannot parse expression [%s] with errors [%s]", expression, parser.getErrorInfo()));
                return defaultValue;
            }

            Object value = parser.getValueAsObject();
            // hasError is checked again because evaluation can fail even after parsing succeeded.
            if (parser.hasError()) {
                log.error(String.format("Cannot resolve expression [%s] with errors [%s]", expression, parser.getErrorInfo()));
                return defaultValue;
            }

            // A null evaluation result is replaced by the default.
            value = value != null ? value : defaultValue;
            return value;
        } catch (Throwable ex) {
            String msg = String.format("Unknown error solving expression [%s]: ", expression);
            log.error(msg, ex);
            return defaultValue;
        }
    }

    /**
     * Null becomes the empty string, and exactly one trailing newline is cut. Example: "a\n\n"
     * becomes "a\n".
     */
    public static String prettyMessage(String str) {
        if (str == null)
            return "";
        if (str.endsWith("\n"))
            str = str.substring(0, str.lastIndexOf("\n"));
        return str;
    }

    public interface ErrorHandler {
        void onError(String expression, String error);
    }

    /**
     * This handler drops the error to the log.
     */
    public static class LogErrorHandler {

        public static ErrorHandler get() {
            return new ErrorHandler() {
                @Override public void onError(String expression, String error) {
                    // Logs the error text followed by the bracketed expression.
                    log.error(String.format("%s [%s]", error, expression));
                }
            };
        }
    }

    public static class UserFeedbackErrorHandler {

        /**
         * User-feedback expression handler.
         * When an error occures, it will be logged and stored inside the global-variable "gvExpressionErrorAt"
         * and a warning message with details is shown to the user.
         * All subsequent errors will be ignored but still logged.
         * <p/>
         * Enabled by the questionnaire element-property "audit_expression_consistency_error_handler".
         */
        static public ErrorHandler get(final ISurveyElement surveyElement, final Survey survey, final DependencyInjection di) {
            // Returns null instead of a handler when the questionnaire property is false or
            // missing.
            if (!ElementPropertiesReader.getBoolValue(survey.getQuestionnaire().getElementproperties(), "audit_expression_consistency_error_handler", false)) {
                return null;
            }

            return new ErrorHandler() {
                @Override public void onError(String expression, String error) {
                    String varname = surveyElement.getVarname();
                    // A non-null critical message marks an error as already reported. Only the
                    // first error sets the global variable and the warning; later ones are only
                    // logged. The expression appears only in the log, not in the message shown to
                    // the user.
                    if (survey.criticalMessage != null) {
                        log.error(String.format("Subsequent mission-critical expression error [%s] at [%s].", error, varname));

                    } else {
                        log.error(String.format("Mission-critical expression error [%s] at [%s]: %s", error, varname, expression));
                        di.dao().propertyDao().setGlobalVarValue("gvExpressionErrorAt", varname);
                        String message = String.format("%s\n\n" +
                                        "%s:\n[%s] with error [%s] caused by expression (see logs)",
                                I18NTexts.getI18NText("AUDIT_EXPRESSION_ERROR_MESSAGE"),
                                I18NTexts.getI18NText("GENERIC_DETAILS"), varname, error);
                        survey.criticalMessage = MessageBuilder.buildWarningMessage(I18NTexts.getI18NText("GENERIC_CAUTION"), message);
                    }
                }
            };
        }
    }
}
