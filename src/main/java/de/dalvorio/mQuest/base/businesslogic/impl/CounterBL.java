/*
 * Applies counter expressions from the current survey element's properties to counters stored per
 * task. processCounterExpressions first strips dangling "=" signs. It then matches the text
 * against four regular expressions: operator and function syntax, each for a single counter and
 * for a whole namespace. Each match becomes a CounterOperation whose namespace, name and value may
 * be replaced by resolved question variables. Single-counter operations run first, each looked up
 * through the DAO and then saved, updated or deleted; group operations then run on the counters
 * already stored under their namespace.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.CounterOperation.Operator;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CounterBL {

    private static final IMQuestLoggingAdaptor LOG = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CounterBL.class
            .getName());
    private static final String COUNTER_OPERATION = "counter";
    private static final String GROUP_OPERATION = "counters";
    private static final String DELETE_COUNTER_VALUE = "none";

    /**
     * Namespaces and names allow only ASCII letters, digits, underscore and hyphen, so a dot
     * always ends a segment.
     */
    static final String COUNTER_NAMESPACE_PATTERN = "[a-zA-Z0-9_-]+";
    static final String COUNTER_NAME_PATTERN = "[a-zA-Z0-9_-]+";
    /**
     * Group 1 is the optional namespace and group 2 the name. The %s? makes the name quantifier
     * lazy, but the text that must follow still stretches it, so counter.shop.visits += 2 gives
     * shop and visits, and counter.visits++ leaves group 1 null.
     */
    private static final String COUNTER_IDENTIFIER_PATTERN = String.format("\\s*%s(?:\\.(%s))?\\.(%s?)", COUNTER_OPERATION,
            COUNTER_NAMESPACE_PATTERN, COUNTER_NAME_PATTERN);
    /**
     * The single form needs a dot right after counter, so a counters. prefix matches only this
     * group form.
     */
    private static final String COUNTER_GROUP_PATTERN = String.format("\\s*%s\\.(%s?)", GROUP_OPERATION,
            COUNTER_NAMESPACE_PATTERN);
    private static final String FUNCTIONS = "set|add|sub|dec|inc|del|div|mul";
    private static final String OPERATORS = "\\s*=\\s*|\\s*\\+=\\s*|\\s*-=\\s*|\\+\\+$|--$|\\s*\\*=\\s*|\\s*/=\\s*";
    /**
     * Operator syntax: group 3 is the operator and group 4 the rest of the line, so
     * counter.shop.visits += 2 gives " += " and "2". The ++ and -- forms must end the line.
     * MULTILINE lets $ end each line, so one text can hold one expression per line.
     */
    private static final Pattern OPERATOR_PATTERN = Pattern.compile(String.format("%s(%s)(.+)?\\s*$",
            COUNTER_IDENTIFIER_PATTERN, OPERATORS), Pattern.MULTILINE);
    /**
     * Function syntax keeps the function name at group 3 and the argument at group 4, so the same
     * group constants serve both single-counter patterns. In counter.shop.visits.add( 3 ) the
     * argument is "3 ", which is trimmed later.
     */
    private static final Pattern FUNCTION_PATTERN = Pattern.compile(String.format("%s\\.(%s)\\s*\\(\\s*(.+)?\\s*\\)\\s*$",
            COUNTER_IDENTIFIER_PATTERN, FUNCTIONS), Pattern.MULTILINE);
    private static final Pattern GROUP_FUNCTION_PATTERN = Pattern.compile(String.format("%s\\.(%s)\\s*\\(\\s*(.+)?\\s*\\)\\s*$",
            COUNTER_GROUP_PATTERN, FUNCTIONS), Pattern.MULTILINE);
    private static final Pattern GROUP_OPERATOR_PATTERN = Pattern.compile(String.format("%s(%s)(.+)?\\s*$",
            COUNTER_GROUP_PATTERN, OPERATORS), Pattern.MULTILINE);

    private static final int NAMESPACE_GROUP = 1, NAME_GROUP = 2, OPERATOR_GROUP = 3, VALUE_GROUP = 4;
    /**
     * The group forms have no name group, so their operator and value sit one index lower.
     */
    private static final int GROUP_OPERATOR_GROUP = 2, GROUP_VALUE_GROUP = 3;

    private final ISurveyLogicProvider logicProvider;

    private final ICounterDAO counterDAO;

    public CounterBL(ICounterDAO counterDAO, ISurveyLogicProvider logicProvider) {
        this.counterDAO = counterDAO;
        this.logicProvider = logicProvider;
    }

    /**
     * Within one call, all operator-syntax matches run before all function-syntax matches, and
     * single counters run before namespace groups, whatever the order of lines in the text.
     */
    public void processCounterExpressions(Survey survey) {
        // QEP expressions like
        // counter.namespace.name = xyz
        // counters.namespace = none

        // inspections do not modify counters
        if (survey.runsInspection())
            return;

        // This is read before the property check, so the survey needs a result even when the
        // element has no properties.
        String taskId = survey.getResult().getCorrespondingTaskId();

        ISurveyElement currentElement = survey.state().currentSurveyElement();
        String props = currentElement == null ? null : currentElement.getElementProperties();
        if (StringUtil.isNullOrEmptyString(props)) {
            return;
        }

        // remove dangling "=" at line ends, which would form invalid QEP
        // expressions:
        props = props.replaceAll("(?m)=\\s*$", "");

        List<CounterOperation> operations = new ArrayList<CounterOperation>();
        final Matcher opMatcher = OPERATOR_PATTERN.matcher(props);
        final Matcher fnMatcher = FUNCTION_PATTERN.matcher(props);
        operations.addAll(collectCounterOperations(opMatcher, survey));
        operations.addAll(collectCounterOperations(fnMatcher, survey));
        for (final CounterOperation operation : operations)
            executeCounterOperation(operation, taskId);

        operations.clear();
        final Matcher grOpMatcher = GROUP_OPERATOR_PATTERN.matcher(props);
        final Matcher grFnMatcher = GROUP_FUNCTION_PATTERN.matcher(props);
        operations.addAll(collectCounterGroupOperations(grOpMatcher, survey));
        operations.addAll(collectCounterGroupOperations(grFnMatcher, survey));
        for (final CounterOperation operation : operations)
            executeCounterGroupOperation(operation, taskId);
    }

    /**
     * Keeps the order of the matches in the text and logs and skips any match that yields null or
     * fails CounterOperation.isValid.
     */
    private List<CounterOperation> collectCounterOperations(Matcher matcher, final Survey survey) {
        final List<CounterOperation> ret = new ArrayList<CounterOperation>();
        while (matcher.find()) {
            final CounterOperation counterOp = mapToCounterOperation(matcher, survey);
            if (counterOp == null || !counterOp.isValid()) {
                LOG.info(String.format("invalid counter operation: %s", counterOp));
                continue;
            }
            LOG.debug(String.format("match: %s", counterOp));
            ret.add(counterOp);
        }
        return ret;
    }

    private List<CounterOperation> collectCounterGroupOperations(Matcher matcher, Survey survey) {
        final List<CounterOperation> ret = new ArrayList<CounterOperation>();
        while (matcher.find()) {
            final CounterOperation op = mapToCounterGroupOperation(matcher, survey);
            if (op == null || !op.isValidGroupOperation()) {
                LOG.info(String.format("invalid counter group operation: %s", op));
                continue;
            }
            LOG.debug(String.format("match: %s", op));
            ret.add(op);
        }
        return ret;
    }

    private CounterOperation mapToCounterOperation(Matcher matcher, Survey survey) {
        String namespace = matcher.group(NAMESPACE_GROUP);
        namespace = resolveQReference(namespace == null ? null : namespace.trim(), survey);
        // Group 2 always takes part in a match, so trim is called on a non-null string. Like the
        // namespace, the name may be a question variable that resolves to the real name.
        String name = resolveQReference(matcher.group(NAME_GROUP).trim(), survey);
        final Operator operator = mapOperator(matcher.group(OPERATOR_GROUP).trim());
        // The delete check below compares the trimmed text, so whitespace around "none" is ignored.
        String content = matcher.group(VALUE_GROUP);
        if (content != null)
            content = content.trim();
        Double value = getValue(content, survey);

        // handle explicit counter delete operation:
        final Operator finalOperator;
        // Only an assignment of none deletes: counter.shop.visits = none removes the counter,
        // while += none stays an ADD with whatever value none resolved to.
        if (DELETE_COUNTER_VALUE.equals(content) && operator == Operator.SET)
            finalOperator = Operator.DELETE;
        else
            finalOperator = operator;

        return new CounterOperation(namespace, name, finalOperator, value);
    }

    private CounterOperation mapToCounterGroupOperation(Matcher matcher, Survey survey) {
        String namespace = matcher.group(NAMESPACE_GROUP);
        namespace = resolveQReference(namespace == null ? null : namespace.trim(), survey);
        final Operator operator = mapOperator(matcher.group(GROUP_OPERATOR_GROUP).trim());
        // This is the same trimmed delete check as for single counters. The name stays null
        // because the operation targets a whole namespace.
        String content = matcher.group(GROUP_VALUE_GROUP);
        if (content != null)
            content = content.trim();
        Double value = getValue(content, survey);

        // handle explicit counter delete operation:
        final Operator finalOperator;
        if (DELETE_COUNTER_VALUE.equals(content) && operator == Operator.SET)
            finalOperator = Operator.DELETE;
        else
            finalOperator = operator;

        return new CounterOperation(namespace, null, finalOperator, value);
    }


    /**
     * Lets any part of an expression name a question variable. ExpressionBL resolves the text
     * against the questionnaire and result, and the text is kept as it is when there is no
     * ExpressionBL or the resolution is null.
     */
    private String resolveQReference(String namespace, Survey survey) {
        ExpressionBL ebl = logicProvider.expressionBL();
        String qVar = ebl != null ? ebl.resolveQuestionVariable(namespace, survey.getQuestionnaire(), survey.getResult())
                : null;
        return qVar != null ? qVar : namespace;
    }

    private Operator mapOperator(String operatorText) {
        if (Operator.SET.matches(operatorText))
            return Operator.SET;
        else if (Operator.ADD.matches(operatorText))
            return Operator.ADD;
        else if (Operator.SUBTRACT.matches(operatorText))
            return Operator.SUBTRACT;
        else if (Operator.INCREMENT.matches(operatorText))
            return Operator.INCREMENT;
        else if (Operator.DECREMENT.matches(operatorText))
            return Operator.DECREMENT;
        else if (Operator.MULTIPLY.matches(operatorText))
            return Operator.MULTIPLY;
        else if (Operator.DIVIDE.matches(operatorText))
            return Operator.DIVIDE;
        else if (Operator.DELETE.matches(operatorText))
            return Operator.DELETE;
        else
            return null;
    }

    /**
     * Numeric text is used directly. Other text is resolved as a question variable and the result
     * parsed, so q1 answered with 4 gives 4.0. Text that stays non-numeric gives null.
     */
    private Double getValue(String value, Survey survey) {
        if (value == null)
            return null;
        Double ret = parseDouble(value);
        if (ret == null)
            ret = parseDouble(resolveQReference(value, survey));
        return ret;
    }

    /**
     * Accepts an optional minus, digits and one comma or dot fraction, such as -3,5 or .5.
     * Exponents, plus signs and thousands separators are rejected.
     */
    private final static Pattern NUMERIC_VALUE_PATTERN = Pattern.compile("^-?\\d*(?:[,.]\\d+)?$");

    private Double parseDouble(String str) {
        if (StringUtil.isNullOrEmptyString(str))
            return null;
        if (NUMERIC_VALUE_PATTERN.matcher(str).matches()) {
            str = str.replace(",", ".");
            // The pattern also accepts a lone "-", which parseDouble rejects; this catch turns
            // that into null.
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                return null;
            }
        } else
            return null;
    }

    private void executeCounterOperation(CounterOperation operation, String taskId) {
        // Without a DAO, expressions are parsed but change nothing.
        if (counterDAO == null)
            return;
        Counter counter = counterDAO.findByTaskIdNamespaceAndName(taskId, operation.namespace, operation.name);
        executeCounterOperation(operation, counter, taskId);
    }

    /**
     * A counter that does not exist yet starts at 0, so counter.shop.visits += 5 on a fresh task
     * stores 5.
     */
    private void executeCounterOperation(CounterOperation operation, Counter counter, String taskId) {
        boolean isNew = counter == null;
        if (isNew)
            counter = new Counter(taskId, operation.namespace, operation.name, 0d);

        final Double newValue;
        switch (operation.operator) {
            case SET:
                // A SET whose value did not parse gives null and leaves the value unchanged, so a
                // new counter is then saved at 0.
                newValue = operation.value;
                break;
            case ADD:
                newValue = counter.getValue() + operation.value;
                break;
            case SUBTRACT:
                newValue = counter.getValue() - operation.value;
                break;
            case INCREMENT:
                newValue = counter.getValue() + 1;
                break;
            case DECREMENT:
                newValue = counter.getValue() - 1;
                break;
            case MULTIPLY:
                newValue = counter.getValue() * operation.value;
                break;
            case DIVIDE:
                // This is floating-point division, so dividing by 0 yields infinity or NaN instead
                // of throwing.
                newValue = counter.getValue() / operation.value;
                break;
            default:
                newValue = null;
                break;
        }
        if (newValue != null)
            counter.setValue(newValue);

        // DELETE removes the counter by its own namespace and name. Otherwise a new counter is
        // saved and an existing one updated.
        if (operation.operator == Operator.DELETE)
            counterDAO.deleteByTaskIdNamespaceAndName(taskId, counter.getNamespace(), counter.getName());
        else if (isNew)
            counterDAO.save(counter);
        else
            counterDAO.update(counter);
    }

    /**
     * DELETE removes the namespace's counters for this task in one DAO call. Any other operation
     * runs once per counter already stored there, so counters.shop += 2 adds 2 to each, and an
     * empty namespace creates nothing.
     */
    private void executeCounterGroupOperation(CounterOperation operation, String taskId) {
        if (counterDAO == null)
            return;
        if (operation.operator == Operator.DELETE)
            counterDAO.deleteByTaskIdAndNamespace(taskId, operation.namespace);
        else {
            final Counter[] ctrs = counterDAO.findByTaskIdAndNamespace(taskId, operation.namespace);
            for (final Counter ctr : ctrs)
                executeCounterOperation(operation, ctr, taskId);
        }
    }

}
