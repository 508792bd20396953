package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Calendar;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "todayPlusDays": todayPlusDays(n) is the date n days after today (before for a
 * negative n) as number JJJJMMTT, the form date questions have in expressions.
 */
public class TodayPlusDays extends PostfixMathCommand {

	public TodayPlusDays() {
		numberOfParameters = 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object param = stack.pop();
		int days;
		try {
			days = param instanceof Number ? ((Number) param).intValue() : (int) Double.parseDouble(String.valueOf(param));
		} catch (NumberFormatException e) {
			throw new ParseException("todayPlusDays: invalid number of days " + param);
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		stack.push(new Double(cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH)));
	}
}
