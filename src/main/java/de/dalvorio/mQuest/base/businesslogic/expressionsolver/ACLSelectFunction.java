/*
 * Evaluates acl(...) calls in formulas. It looks the key up in the autocompletion list source that
 * the logic provider builds for the questionnaire and result, and can narrow the entry to one
 * column. It pushes exactly one text back, so a failed lookup never leaves the stack short.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "acl": acl(aclName, key) is the value of the entry with the key in the
 * autocompletion list, acl(aclName, key, column) the given column (1-based) of a multi-column
 * entry. An unknown key gives an empty text.
 */
public class ACLSelectFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ACLSelectFunction.class);

	private final String taskId;
	private final IBQuestionnaire questionnaire;
	private final IBResult result;
	private final ISurveyLogicProvider logic;

	public ACLSelectFunction(String taskId, IBQuestionnaire questionnaire, IBResult result, ISurveyLogicProvider logic) {
		this.taskId = taskId;
		this.questionnaire = questionnaire;
		this.result = result;
		this.logic = logic;
		// Minus one lets JEP accept a varying argument count; checkNumberOfParameters then limits
		// it to two or three.
		numberOfParameters = -1;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n == 2 || n == 3;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		// JEP pushes arguments left to right, so they come off in reverse order: the column first
		// (only when there are three arguments), then the key, then the list name.
		Object column = curNumberOfParameters == 3 ? stack.pop() : null;
		Object key = stack.pop();
		Object aclName = stack.pop();
		String value = "";
		if (questionnaire != null && result != null && key != null && aclName != null) {
			try {
				IAclEntry entry = logic.aclBL().getExpressionAclSource(questionnaire, result, aclName.toString(), null)
						.getAccurateACLEntry(key.toString());
				if (entry != null) {
					value = entry.getValue();
					if (column != null && entry instanceof AclEntry && ((AclEntry) entry).getColumns() != null) {
						String[] columns = ((AclEntry) entry).getColumns();
						// Parsing through Double accepts both a Double argument and text like
						// "2.0". Column 2 gives index 1, so for columns a, b, c the result is b;
						// column 0 or 4 gives an empty text.
						int idx = (int) Double.parseDouble(column.toString()) - 1;
						value = idx >= 0 && idx < columns.length ? columns[idx] : "";
					}
				}
			} catch (Exception e) {
				// Any failure in the lookup, including an unparsable column, is logged and the
				// empty text stays as the result.
				log.error("Could not select acl entry " + key + " of " + aclName + " (task " + taskId + ")", e);
			}
		}
		stack.push(value == null ? "" : value);
	}
}
