/*
 * Checks the path from the business layer into the QEP script engine: direct QepBL evaluation,
 * JEP's qep function, and QEP templates in ExpressionBL. setUp builds the container once, and each
 * test either fetches QepBL through di.bl() or wraps the container in JepBL or ExpressionBL. The
 * shared factory exposes a globals map, so a test can see what a script wrote there.
 */
package de.dalvorio.mQuest.base.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalvorio.mQuest.TestBaseFactory;
import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;

/**
 * QEP scripts of survey elements as the engine runs them: QepBL → the environment's QepEngine →
 * QepEvaluator with the app's platform functions, and JEP expressions that hand on to QEP.
 */
@RunWith(RobolectricTestRunner.class)
public class QepBridgeTest {

	private static TestBaseFactory factory;
	private static Survey survey;
	private static DependencyInjection di;

	@BeforeClass
	public static void setUp() {
		factory = TestBaseFactory.install();
		BResult result = new BResult();
		survey = TestBaseFactory.survey(new BQuestionnaire(), result);
		di = Core.build(() -> survey, factory);
	}

	@Test
	public void scriptOfElementEvaluated() {
		QepBL qep = di.bl().qepBL();
		// Script lines are separated by "\n" and the value of the last expression is returned: a =
		// 6, so a * 7 gives 42. The result is cast to Number because its exact numeric type is not
		// fixed.
		assertEquals(42, ((Number) qep.evaluate(survey, "val a = 6\na * 7")).intValue());
		// This overload takes an element context and a map of names the script can read: price 5
		// times 2 gives 10.
		Object withScope = qep.evaluate(SurveyElementContext.obtain(null), "price * 2",
				Collections.singletonMap("price", (Object) 5));
		assertEquals(10, ((Number) withScope).intValue());
	}

	@Test
	public void parseErrorGivesNullInsteadOfThrowing() {
		// A parse error, here an unclosed parenthesis, is returned as null, so callers must check
		// for null instead of catching an exception.
		assertNull(di.bl().qepBL().evaluate(survey, "val x = (1"));
	}

	@Test
	public void jepHandsOnToQep() {
		JepBL jep = new JepBL(di);
		// The result keeps the type the script produced: a number for 6 * 7 and the text "abc" for
		// string concatenation.
		assertEquals(42, ((Number) jep.solveExpression("qep(\"6 * 7\")", null, survey, null)).intValue());
		assertEquals("abc", jep.solveExpression("qep(\"'ab' + 'c'\")", null, survey, null));
		// A script that is no text gives an empty text.
		assertEquals("", jep.solveExpression("qep(5)", null, survey, null));
	}

	@Test
	public void jepDateFunctionsOfThePlatform() {
		JepBL jep = new JepBL(di);
		// Adding the ISO-8601 period P1D to the date gives the next day at midnight UTC as epoch
		// milliseconds, which is 19754 whole days of 86 400 000 ms each.
		assertEquals(1706745600000L, jep.solveExpression("localDatePlus(\"2024-01-31\", \"P1D\")", null, survey, null));
		assertEquals(Boolean.TRUE, jep.solveExpression("isAfter(\"2024-02-01T00:00:00Z\", \"2024-01-01T00:00:00Z\")", null, survey, null));
	}

	@Test
	public void systemTimeZoneOfThePlatform() {
		// Compared with the JVM's default zone id through String.valueOf, because the script's
		// result type is whatever the engine returns for a time zone.
		assertEquals(TimeZone.getDefault().getID(), String.valueOf(di.bl().qepBL().evaluate(survey, "TimeZone.currentSystemDefault()")));
	}

	@Test
	public void templatedTextPrintsWholeNumbers() {
		// The template's sum 2 + 3 must print as "5", not "5.0".
		assertEquals("Total: 5", new ExpressionBL(di).resolveExpressionsQep("\"Total: ${2 + 3}\"", survey));
	}

	@Test
	public void globalVariablesWrittenAndRead() {
		QepBL qep = di.bl().qepBL();
		qep.evaluate(survey, "GlobalVar.put(\"city\", \"Bonn\")");
		// The write is checked in the factory's globals map with contains, because the stored form
		// only has to include the text. Reading it back through the script gives exactly "Bonn".
		assertTrue(String.valueOf(factory.globals.get("city")).contains("Bonn"));
		assertEquals("Bonn", qep.evaluate(survey, "GlobalVar.get(\"city\")"));
	}
}
