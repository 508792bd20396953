package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.IReplacementSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.VarDefinitions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class ExpressionBL {

	/**
	 * Returned as text by solveFormula, getEmbeddedSolution and solveQepFormula when a value
	 * cannot be produced; solveExpression compares results against it, so changing it changes
	 * which results count as unresolved.
	 */
	public static final String FORMULA_ERROR_SIGN = "???";
	private static final IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(ExpressionBL.class.getName());

	/**
	 * Upper bound on the passes getEmbeddedSolution makes over a solution. It is static and not
	 * final, so a change affects every instance.
	 */
	public static int MAX_EXPRESSION_CASCADING = 10;
	// Matches $NAME and $NAME{param}: group 1 is the name, group 2 the optional parameter
	private final static Pattern EXPRESSION_PATTERN = Pattern.compile("\\$([A-Z]+)(?:(?![\\{])|(?:\\{([^\\{\\}]*)\\}))");

	/**
	 * Question ids found by getQuestionIdsOutOfFormula, keyed and valued by the same Integer. This
	 * class only adds entries, so the table accumulates across calls.
	 */
	private Hashtable missingRefs = new Hashtable();

	final private DependencyInjection di;

	public ExpressionBL(DependencyInjection di) {
		this.di = di;
	}



	/**
	 * Appends the digits starting at offset and returns the index of the first non-digit, or the
	 * length. A result equal to offset means no digit was found.
	 */
	private int collectContiguousDigits(String text, StringBuffer data,
			int offset) {
		for (; text.length() > offset && Character.isDigit(text.charAt(offset)); offset++)
			data.append(text.charAt(offset));
		return offset;
	}

	/**
	 * Accepts Q<digits>[.<digits>[.<digits>]][C<digits>]; for example "Q12.3.1C5" gives question
	 * 12, answer 3, variant 1, default 5. Parsing stops at the first character that fits no part,
	 * so "Q12x" yields question 12. Every failure, including numbers too large for int or long,
	 * surfaces as IllegalArgumentException.
	 */
	public QuestionVariable parseQuestVar(String variable)
			throws IllegalArgumentException {
		if (StringUtil.isNullOrEmptyString(variable)) {
			cat.error("Variable is empty or null!");
			throw new IllegalArgumentException();
		}
		QuestionVariable questionvar = new QuestionVariable();

		// the first char should be Q.
		if (!variable.startsWith("Q")) {
			cat
					.error("Found an incorrect variable for formulas: "
							+ variable);
			throw new IllegalArgumentException();
		}

		StringBuffer qstringbuf = null;
		StringBuffer asstringbuf = null;
		StringBuffer avstringbuf = null;
		StringBuffer dfstringbuf = null;

		// start after the Q
		int index = 1;

		// the next chars should be the digits of the question id
		qstringbuf = new StringBuffer();
		index = collectContiguousDigits(variable, qstringbuf, index);
		// Index still 1 means no digit followed the Q.
		if (index == 1) {
			cat.error("Found an incorrect variable for formulas (Q????)!");
			throw new IllegalArgumentException();
		}

		// optional answer id after a point (we may have only a questionId)
		if (variable.length() > index && variable.charAt(index) == '.') {
			// skip the point
			++index;

			asstringbuf = new StringBuffer();
			// The second point is checked only after the answer id, so "Q12..1" fails here.
			int newindex = collectContiguousDigits(variable, asstringbuf, index);
			if (newindex == index) {
				cat.error("Found an incorrect variable for formulas QX.????");
				throw new IllegalArgumentException();
			}

			// and we have a new index
			index = newindex;
		}

		// optional answer variant after a further point
		if (variable.length() > index && variable.charAt(index) == '.') {
			// skip the point
			++index;

			avstringbuf = new StringBuffer();
			int newindex = collectContiguousDigits(variable, avstringbuf, index);
			if (newindex == index) {
				cat
						.error("Found an incorrect variable for formulas QX.Y.????");
				throw new IllegalArgumentException();
			}

			// and we have a new index
			index = newindex;
		}

		// optional default value after a C
		if (variable.length() > index && variable.charAt(index) == 'C') {
			// skip the C
			++index;

			dfstringbuf = new StringBuffer();
			int newindex = collectContiguousDigits(variable, dfstringbuf, index);
			if (newindex == index) {
				cat.error("Found an incorrect variable for formulas QX.xC????");
				throw new IllegalArgumentException();
			}
			index = newindex;
		}

		// parse it
		// if something goes wrong, an error is thrown and the caller knows that
		// it is not parsable
		try {
			// the question id is never empty here (checked above)
			int questionId = Integer.parseInt(qstringbuf.toString());
			// The answer id is parsed as long; the question id, variant and default are parsed as
			// int.
			questionvar.setQuestionId(questionId);

			// asstringbuf may be null & empty
			if (asstringbuf != null && asstringbuf.length() > 0)
				questionvar.setAnswerId(Long.parseLong(asstringbuf.toString()));

			// avstringbuf may be null & empty
			if (avstringbuf != null && avstringbuf.length() > 0)
				questionvar.setAnswerVariant(Integer.parseInt(avstringbuf
						.toString()));

			// dfstringbuf may be null & empty
			if (dfstringbuf != null && dfstringbuf.length() > 0)
				questionvar.setDefaultValue(Integer.parseInt(dfstringbuf
						.toString()));
		} catch (NumberFormatException e) {
			cat.error(e);
			throw new IllegalArgumentException();
		}

		return questionvar;
	}

	/**
	 * Replaces each choice text in place; a null array is ignored.
	 */
	public void replaceChoiceAnswerTexts(IBQuestionnaire questionnaire,
			IBResult result, IChoice[] choices) {
		if (choices != null)
			for (int i = 0; i < choices.length; ++i)
				choices[i].setText(getReplacedExpressionsText(
						choices[i].getText(), questionnaire, result));
	}



	/**
	 * Returns the text unchanged when there is no current survey or the text is empty. Templates
	 * are applied first, so the $ or QEP evaluation sees the templated text.
	 */
	public String resolveExpressions(String text, String elementProperties) {
		Survey survey = di.model().survey();
		if (survey == null)
			return text;

		if (StringUtil.isNullOrEmptyString(text)) {
			return text;
		}

		String templated = resolveTemplateExpressions(text, elementProperties,
				survey.getSurveyId());

		return ElementPropertiesReader.useQep(elementProperties) ?
				resolveExpressionsQep(templated, survey) :
				getReplacedExpressionsText(templated, survey);
	}

	/**
	 * Resolves expressions using the Questioning Expression Parser (QEP).
	 * @param expression templated expression
	 * @param survey
	 * @return the evaluated value as text, or the expression if it evaluated to null
	 */
	public String resolveExpressionsQep(String expression, Survey survey) {

		Object evaluated = di.bl().qepBL().evaluate(
				SurveyElementContext.obtain(survey.state().result()),
				expression);

		// A null evaluation falls back to the input text instead of null.
		return evaluated == null ? expression : evaluated.toString();
	}

	/**
	 * Resolve template and expression values
	 * 
	 * @param text
	 * @param element
	 * @return
	 */
	public String resolveExpressions(String text, ISurveyElement element) {
		if (element == null) {
			return text;
		}
		String properties = element.getElementProperties();
		return resolveExpressions(text, properties);
	}

	/**
	 * Templating runs only when the properties contain template_enabled set to true; otherwise the
	 * text passes through.
	 */
	private String resolveTemplateExpressions(String text, String properties,
			long surveyId) {
		if (StringUtil.isNullOrEmptyString(properties)) {
			return text;
		}
		boolean bTemplate = ElementPropertiesReader.getBoolValue(properties,
				"template_enabled", false);
		if (!bTemplate) {
			return text;
		}

		Map<String, String> propertiesMap = ElementPropertiesReader
				.getPropertiesMap(properties);
		IQuestioningEnvAdaptor questioningAdaptor = AbstractQuestioningBaseFactory
				.getInstance().getQuestioningEnvAdaptor();
		String templated = questioningAdaptor.processTemplate(di, text,
				propertiesMap, surveyId);
		return templated;
	}

	public String getReplacedExpressionsText(String expression,
			IBQuestionnaire questionnaire, IBResult result) {
		final SurveyElementContext evaluationContext = SurveyElementContext
				.obtain(result);
		return replaceExpressionText(new DispatcherSolver(questionnaire, result,
				evaluationContext.getContextId(),
				evaluationContext.getSubContextId(), di), expression);
	}

	public String getReplacedExpressionsText(String expression, Survey survey) {
		IBResult result = survey.state().result();
		final SurveyElementContext evaluationContext = SurveyElementContext
				.obtain(result);
		return replaceExpressionText(new DispatcherSolver(
				survey.getQuestionnaire(), result, evaluationContext
						.getContextId(), evaluationContext.getSubContextId(), di), expression);
	}

	public String getReplacedExpressionsText(String expression, Survey survey, JepBL.ErrorHandler errorHandler) {
		IBResult result = survey.state().result();
		final SurveyElementContext evaluationContext = SurveyElementContext
				.obtain(result);
		return replaceExpressionText(new DispatcherSolver(
				survey.getQuestionnaire(), result, evaluationContext
				.getContextId(), evaluationContext.getSubContextId(), di, errorHandler), expression);
	}

	/**
	 * Replaces the $NAME and $NAME{param} expressions within the given text.
	 *
	 * @param expression
	 *            text containing the expressions
	 * @return resolved expression
	 */
	public String getReplacedExpressionsText(String expression, int contextId,
			int subContextId, IBResult result, IBQuestionnaire questionnaire) {
		return replaceExpressionText(new DispatcherSolver(questionnaire, result,
				contextId, subContextId, di), expression);
	}

	private String replaceExpressionText(DispatcherSolver solve, String expression) {
		StringBuffer resovlvedBuffer = new StringBuffer();
		this.doReplacement(expression, resovlvedBuffer, solve, true);
		return resovlvedBuffer.toString();
	}

	/**
	 * Appends the input to the buffer with each $NAME or $NAME{param} replaced by its solution. An
	 * expression without a solution, or with no solver, stays as written. A null or empty input or
	 * a null buffer leaves the buffer untouched.
	 */
	public void doReplacement(String inputExpression,
			StringBuffer resovlvedBuffer, IReplacementSolver solve,
			boolean allowTextEmbedding) {
		if (!StringUtil.isNullOrEmptyString(inputExpression)
				&& resovlvedBuffer != null) {
			Matcher matcher = EXPRESSION_PATTERN.matcher(inputExpression);
			while (matcher.find()) {
				String value = matcher.group(0);
				String variable = matcher.group(1);
				String param = matcher.group(2);
				String solution = null;
				if (solve != null) {
					solution = solve.solve(variable, param);
				}
				// Embedded solutions are resolved again. The nested calls pass false, so
				// getEmbeddedSolution does not start another cascade.
				if (allowTextEmbedding && solution != null) {
					value = this.getEmbeddedSolution(solve, solution);
				} else if (solution != null) {
					value = solution;
				}
				// The solution is quoted because appendReplacement would otherwise read a $ or
				// backslash in it as a group reference.
				matcher.appendReplacement(resovlvedBuffer, Matcher.quoteReplacement(value));
			}
			matcher.appendTail(resovlvedBuffer);
		}
	}

	/**
	 * Resolves expressions nested in a solution until nothing changes any more.
	 *
	 * @param solver
	 * @param solution
	 * @return the resolved text, or the error sign if the maximum depth was exceeded
	 */
	private String getEmbeddedSolution(IReplacementSolver solver, String solution) {
		String currentText = solution;
		int jj = 0;
		// Each pass resolves one more level. A pass that changes nothing means the text is fully
		// resolved.
		for (jj = 0; jj < ExpressionBL.MAX_EXPRESSION_CASCADING; jj++) {
			StringBuffer nextBuffer = new StringBuffer();
			this.doReplacement(currentText, nextBuffer, solver, false);
			if (nextBuffer.toString().equals(currentText)) {
				break;
			} else {
				currentText = nextBuffer.toString();
			}
		}
		// Only reached when every pass changed the text. For example, $A solving to "$B" and $B
		// solving to "$A" alternate forever and end here.
		if (jj >= ExpressionBL.MAX_EXPRESSION_CASCADING) {
			cat.error(String.format("Cannot resolve expression [%s], exceeded maximum recursion depth.",
					solution));
			currentText = ExpressionBL.FORMULA_ERROR_SIGN;
		}
		return currentText;
	}


	/**
	 * Evaluates a JEP formula and returns its value as text, or the error sign. A null
	 * errorHandler is replaced by the logging handler.
	 */
	public String solveFormula(String expression, IVariableResolver variableResolver,
							   IBQuestionnaire questionnaire, IBResult result, int contextId, int subContextId,
							   boolean addVarColor, JepBL.ErrorHandler errorHandler) {

		if (errorHandler == null) {
			errorHandler = JepBL.LogErrorHandler.get();
		}

		final String errorSign = ExpressionBL.FORMULA_ERROR_SIGN;

		try {
			//there should be a formula so we can resolve an empty formula to
			// "???"
			if (StringUtil.isNullOrEmptyString(expression)) {
				errorHandler.onError(expression, "Cannot resolve empty expression");
				return errorSign;
			}

			//Name of the variable within the formula
			String variableName = null;

			final JEP j = new JEP();

			//add default variables
			j.initSymTab();
			//add own variables
			VarDefinitions.initializeJEP(j, questionnaire, result, di);
			// Functions get the context only after initializeJEP has registered them.
			VarDefinitions.updateFunctionsWithContext(j, contextId, subContextId);

			//let's parse the formula
			j.parseExpression(expression);

			//is there an error
			if (j.hasError()) {
				errorHandler.onError(expression, String.format("Error (%s) parsing expression", JepBL.prettyMessage(j.getErrorInfo())));
				return errorSign;
			}

			// init the variables
			//Therefore we get a enumeration of "know" variables within the formula
			@SuppressWarnings("unchecked")
			Enumeration<Variable> elements = j.getSymbolTable().elements();
			// Every symbol-table entry is handed to the resolver. A single resolver exception
			// makes the whole formula return the error sign.
			while (elements.hasMoreElements()) {
				final Variable v = elements.nextElement();
				variableName = v.getName();
				Object questvar = null;
				try {
					//get the value of the variable from the resolver
					questvar = variableResolver.solveVar(variableName);
				}
				catch (Exception cause) {
					errorHandler.onError(expression, "Cannot resolve variable: " + variableName);
					return errorSign;
				}

				//add the resolved value to the JEP-variables
				if (questvar instanceof String) {
					j.addVariable(variableName, questvar);
				}
				else {
					j.addVariable(variableName, questvar);
				}
			} //end of while

			IQuestioningEnvAdaptor envAdaptor = AbstractQuestioningBaseFactory
					.getInstance().getQuestioningEnvAdaptor();

			//get the value of the formula
			Object formulaResult = j.getValueAsObject();

			// With addVarColor, a Double is formatted to two decimals. If formatting throws, the
			// plain value is returned.
			if (formulaResult != null && (formulaResult instanceof Double) && addVarColor) {
				try {
					String wert = envAdaptor.formatNumber((Double) formulaResult, true, 2);
					return wert;
				} catch (Exception ef) {
					return String.valueOf(formulaResult);
				}
			} else if (formulaResult != null && formulaResult instanceof Integer) {
				return String.valueOf(formulaResult);
			} else if (formulaResult != null && addVarColor) {
				return String.valueOf(formulaResult);
			} else if (formulaResult != null && !"".equals(formulaResult)) {
				if (!this.isNaN(formulaResult) && !((Double) formulaResult).isInfinite()) {
					return envAdaptor.formatNumber((Double) formulaResult, true, 2);
				}
				errorHandler.onError(expression, "Invalid result: nan | infinity");
			} else if (j.hasError()) {
				errorHandler.onError(expression, String.format("Error (%s) resolving expression", JepBL.prettyMessage(j.getErrorInfo())));
			}

		} catch (Exception e) {
			errorHandler.onError(expression, "Unknown error: " + e.getMessage());
			return errorSign;
		}

		return errorSign;
	}

	/**
	 * Returns the formula solved by QEP.
	 *
	 * @param questionnaire      given questionanire
	 * @param result             given result
	 * @param scc                given SurveyElementContext used for the evaluation
	 * @param formulaIdentifiers not used
	 * @return the evaluated value or "???"
	 */
	public Object solveQepFormula(String expression,
								  IBQuestionnaire questionnaire, IBResult result, SurveyElementContext scc,
								  boolean formulaIdentifiers, QepBL.ErrorHandler errorHandler) {

		// formulaIdentifiers is not read. A null value from QEP is returned as it is, not as the
		// error sign.
		if (errorHandler == null) {
			errorHandler = QepBL.LogErrorHandler.get();
		}

		final String errorSign = ExpressionBL.FORMULA_ERROR_SIGN;

		try {
			//there should be a formula so we can resolve an empty formula to
			// "???"
			if (StringUtil.isNullOrEmptyString(expression)) {
				errorHandler.onError(expression, "Cannot resolve empty expression");
				return errorSign;
			}

			//delegate evaluation to QEP
			return di.bl().qepBL().evaluate(scc, expression);
		} catch (Exception ex) {
			errorHandler.onError(expression, "Unexpected error: " + ex.getMessage());
			return errorSign;
		}
	}


	/**
	 * Returns true if Object o is NaN
	 * 
	 * @param o
	 * @return true if Object o is NaN or not a Double and false if not
	 **/
	private boolean isNaN(Object o) {
		try {
			return ((Double) o).isNaN();
		} catch (Exception e) {
			return true; // is NaN
		}
	}

	/**
	 * Getting all the question-ids, which are relevant to compute the current formula
	 */
	public Vector getQuestionIdsOutOfFormula(String expression) {

		//Name of the variable within the formula
		String name = null;
		QuestionVariable parsedVar = null;
		//arrayvector for questionvars
		Vector vecQuestionVars = null;

		try {
			if (StringUtil.isNullOrEmptyString(expression)) {
				cat.error("Given formula was null or empty!");
				return null;
			}

			JEP j = new JEP();

			VarDefinitions.initializeSimpleJEP(j);


			//let's parse the formula
			j.parseExpression(expression);

			//is there an error
			if (j.hasError()) {
				cat.error("Given formula: " + expression + " has errors.");
				return null;
			}

			//Therefore we get a enumeration of "know" variables within the formula
			SymbolTable st = j.getSymbolTable();
			@SuppressWarnings("unchecked")
			Enumeration elements = st.elements();
			// Returns null for an empty formula, a parse error or an exception, and an empty
			// vector when the formula has no question variables.
			vecQuestionVars = new Vector();
			while (elements.hasMoreElements()) {
				final Variable v = (Variable) elements.nextElement();
				name = v.getName();

				//if it was not parsable (correctly) for QuestionVariable, we wont have
				// a QuestionVariable then!
				try {
					parsedVar = this.parseQuestVar(name);
					if (parsedVar == null) {
						continue;
					}
				} catch (IllegalArgumentException iae) {
					continue;
				}
				// One entry per variable, so Q12.1 and Q12.2 both add 12 and the vector can hold
				// duplicates; missingRefs keeps it once.
				vecQuestionVars.addElement(new Integer(parsedVar.getQuestionId()));
				this.getMissingRefs().put(new Integer(parsedVar.getQuestionId()),
						new Integer(parsedVar.getQuestionId()));
			}

			return vecQuestionVars;

			//catching all parser as well as dao and dto errors
		} catch (Exception e) {
			cat.error("Unknown error while getting the question-variables out of the forumla: ", e);
			return null;
		}
	}

	/**
	 * Returns the variable text itself when it is no question variable, when it has no value, or
	 * when an error occurs.
	 */
	public String resolveQuestionVariable(String variable,
										  IBQuestionnaire q, IBResult r) {
		if (variable == null) {
			return null;
		}
		try {
			QuestionVariable questVar = this.parseQuestVar(variable);
			String resolved = di.bl().responseValueBL().getValue4QuestVar(q, r, questVar, false);
			return resolved != null ? resolved : variable;
		} catch (IllegalArgumentException e1) {
			//variable is not a question variable
			return variable;
		} catch (Exception e) {
			cat.error("Unknown error while resolving the question-reference out of: " + variable, e);
			return variable;
		}
	}

	/**
	 * Return true if the formula becomes nonzero or not invalid.
	 *
	 * @param formula
	 * @return true if the formula becomes nonzero or not invalid.
	 */
	public boolean isConditionFulfilled(String formula,
										IBQuestionnaire questionnaire, IBResult result, boolean formulaIdentifiers) {
		// Unresolved formulas count as not fulfilled, because onUnresolved is false.
		return solveExpression(formula, questionnaire, result, formulaIdentifiers, false);
	}

	/**
	 * Resolves a formula and gives a boolen result or a default value if unresolved.
	 *
	 * @param formula            The formula to resolve.
	 * @param questionnaire
	 * @param result
	 * @param formulaIdentifiers if true, the formula is evaluated by QEP, otherwise by JEP
	 * @param onUnresolved       The value to return if the formula was not successfully resolved.
	 * @return The boolen result or the default value if the formula was not successfully resolved.
	 */
	public boolean solveExpression(String formula,
								   IBQuestionnaire questionnaire, IBResult result, boolean formulaIdentifiers, boolean onUnresolved) {
		try {
			SurveyElementContext ctx = SurveyElementContext.obtain(result);

			if (formulaIdentifiers) {
				Object value = solveQepFormula(
						formula, questionnaire, result, ctx, false, null);
				// In the QEP branch, any non-Boolean value, including the error sign or null,
				// gives false regardless of onUnresolved.
				if (!(value instanceof Boolean))
					return false;
				return ((Boolean) value).booleanValue();
			}

			//use JEP conditions
			String tmp = solveFormula(formula,
					new DispatcherVariableResolver(questionnaire, result, ctx.getSubContextId(), di), questionnaire,
					result, ctx.getContextId(), ctx.getSubContextId(),
					formulaIdentifiers, null);
			// addVarColor is false here, so only an Integer 0 produces "0". Any other text except
			// the error sign counts as true.
			if ("0".equals(tmp))
				return false;
			return !ExpressionBL.FORMULA_ERROR_SIGN.equals(tmp) || onUnresolved;
		} catch (Exception e) {
			// Exceptions give false, not onUnresolved.
			return false;
		}
	}

	/**
	 * Returns the live table, not a copy.
	 */
	public Hashtable getMissingRefs() {
		return this.missingRefs;
	}

	/**
	 * QEP-backed condition evaluation mapped to boolean.
	 * @param condition boolean-returning QEP expression
	 * @param defaultValue returned if there is no survey or condition, no result or an error
	 * @return the evaluated condition as boolean, else defaultValue
	 */
	public Boolean solveQepCondition(String condition, Boolean defaultValue) {
		if (StringUtil.isNullOrEmptyString(condition)) {
			return defaultValue;
		}

		Survey survey = di.model().survey();
		if (survey == null) {
			return defaultValue;
		}

		try {
			Object result = di.bl().qepBL().evaluate(survey, condition);
			return toBoolean(result, defaultValue);
		} catch (Exception e) {
			QepBL.LogErrorHandler.get().onError(condition,
					"Unexpected QEP condition error: " + e.getMessage());
			return defaultValue;
		}
	}

	/**
	 * Cast QEP result to a boolean value.
	 * @param result QEP result
	 * @param defaultValue used when no result
	 * @return true or false
	 */
	private Boolean toBoolean(Object result, Boolean defaultValue) {
		if (result == null) {
			return defaultValue;
		}
		if (result instanceof Boolean) {
			return (Boolean) result;
		}
		// Only positive numbers are true; 0 and -1 give false.
		if (result instanceof Number) {
			return ((Number) result).doubleValue() > 0;
		}
		// Compared case-insensitively against four words. Any other text, such as "0.5" or
		// "false", gives false.
		String text = result.toString().toLowerCase();
		return text.equals("true") || text.equals("yes")
				|| text.equals("on") || text.equals("1");
	}


}
