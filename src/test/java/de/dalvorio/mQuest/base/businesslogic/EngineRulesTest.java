/*
 * Checks engine rules against one questionnaire and one result that setUp wraps in a survey and a
 * dependency-injection container before any test runs. Each test builds the business-logic class
 * it needs (JepBL, ExpressionBL, ValidationBL, PermutationBL or GlobalVarBL) on that container and
 * compares its output with fixed values. The helpers solve, message and choice turn a JEP string,
 * a validation call or a choice id into values that assertEquals can compare directly. All of this
 * state is static and shared by every test in the class.
 */
package de.dalvorio.mQuest.base.businesslogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.TestBaseFactory;
import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.GlobalVarBL;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.impl.PermutationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ValidationBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * Engine rules that need no stored data: JEP expressions with the app's functions, conditions,
 * validation of answers, rotation and randomisation of orders.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	/**
	 * Both objects are final and passed to every ExpressionBL and ValidationBL call, so every
	 * condition and validation in this class sees the same questionnaire and result.
	 */
	private static final BQuestionnaire questionnaire = new BQuestionnaire();
	private static final BResult result = new BResult();
	private static TestBaseFactory factory;
	private static Survey survey;
	private static DependencyInjection di;

	@BeforeClass
	public static void setUp() {
		factory = TestBaseFactory.install();
		survey = TestBaseFactory.survey(questionnaire, result);
		// The lambda reads the static survey field each time the container asks for it, so it
		// returns the survey built on the line above, not a copy.
		di = Core.build(() -> survey, factory);
	}

	/**
	 * Passes no element (null) and "default" as the fallback value, which
	 * brokenExpressionGivesDefault expects back for input that cannot be solved.
	 */
	private static Object solve(String expression) {
		return new JepBL(di).solveExpression(expression, null, survey, "default");
	}

	@Test
	public void jepStringFunctions() {
		// Start and end work like Java substring: "survey" from index 1 up to, but not including,
		// index 3 gives "ur".
		assertEquals("ur", solve("substr(\"survey\", 1, 3)"));
		// Numeric results come back as Double, so len gives 3.0 rather than 3, and contains gives
		// 1.0 for true.
		assertEquals(3.0, solve("len(\"abc\")"));
		assertEquals("AB", solve("upper(trim(\" ab \"))"));
		assertEquals(1.0, solve("contains(\"abc\", \"b\")"));
		assertEquals(3.0, solve("splitcount(\"a;b;c\", \";\")"));
		// Parts are counted from zero, so index 1 of "a;b;c" is "b", and index 5 beyond the three
		// parts gives an empty text instead of an error.
		assertEquals("b", solve("splitget(\"a;b;c\", \";\", 1)"));
		assertEquals("", solve("splitget(\"a;b;c\", \";\", 5)"));
	}

	@Test
	public void todayPlusDaysGivesDateNumber() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 2);
		// Encodes the date as a yyyymmdd number, with one added because Calendar months start at
		// zero: March 5 of year Y gives Y * 10000 + 3 * 100 + 5.
		double expected = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
		assertEquals(expected, solve("todayPlusDays(2)"));
	}

	@Test
	public void settingTheAppColorGivesAnEmptyResult() {
		// setPrimaryColor is run for its effect and yields an empty text as its value.
		assertEquals("", solve("setPrimaryColor(\"#112233\")"));
	}

	@Test
	public void brokenExpressionGivesDefault() {
		// An unclosed parenthesis and an empty expression both fall back to the default that solve
		// passes.
		assertEquals("default", solve("substr(\"a\""));
		assertEquals("default", solve(""));
	}

	@Test
	public void switchCaseWithoutDefaultTestsTheLastCase() {
		// Arguments come in condition/value pairs and the first true condition wins: 0 is false
		// and 1 is true, so "b" is returned. When every condition is false, the result is "",
		// unless an odd trailing argument such as "c" acts as the default.
		assertEquals("b", solve("switchcase(0, \"a\", 1, \"b\")"));
		assertEquals("", solve("switchcase(0, \"a\", 0, \"b\")"));
		assertEquals("c", solve("switchcase(0, \"a\", 0, \"b\", \"c\")"));
	}

	@Test
	public void printPlaceholderKeepsTextWithClosingParenthesisFirst() {
		// The part after "1->" is printed as it is, including the ")" after "10" and the
		// parentheses around "red". Only the closing brace ends the placeholder.
		assertEquals("10) Apples (red)", new ExpressionBL(di).getReplacedExpressionsText("$P{1->10) Apples (red)}", questionnaire, result));
	}

	@Test
	public void conditionsByJepAndQep() {
		ExpressionBL expressions = new ExpressionBL(di);
		// The last argument chooses between JEP (false) and QEP (true), and both must judge the
		// same comparisons alike.
		assertTrue(expressions.isConditionFulfilled("2 > 1", questionnaire, result, false));
		assertFalse(expressions.isConditionFulfilled("1 > 2", questionnaire, result, false));
		assertTrue(expressions.isConditionFulfilled("2 > 1", questionnaire, result, true));
		assertFalse(expressions.isConditionFulfilled("1 > 2", questionnaire, result, true));
	}

	@Test
	public void validationRejectsWrongAnswersWithMessage() throws Exception {
		BQuestion question = new BQuestion();
		// A type 4 question with a maximum of 10 is validated as a number, as the three messages
		// below show.
		question.setType(4);
		question.setMaxvalue("10");
		ValidationBL validation = new ValidationBL(di);
		assertEquals(null, message(validation, question, "7"));
		// Only the start of the message is checked, because more text follows the fixed wording.
		assertTrue(message(validation, question, "12").startsWith("The value must not be greater than"));
		assertEquals("Please enter a number.", message(validation, question, "abc"));
		BQuestion open = new BQuestion();
		open.setType(3);
		// A required type 3 question with empty text fails with the request to answer.
		open.setRequired(true);
		assertEquals("Please answer the question.", message(validation, open, ""));
	}

	@Test
	public void validationOfChoiceCountsAndExclusiveAnswer() {
		BQuestion question = new BQuestion();
		question.setType(2);
		// With at most two choices, two selected answers pass and a third gives the count message,
		// which ends with the limit 2.
		question.setMaxchoice(2);
		ValidationBL validation = new ValidationBL(di);
		assertEquals(null, message(validation, question, null, choice(1, false), choice(2, false)));
		assertEquals("Please choose at most this number of answers: 2",
				message(validation, question, null, choice(1, false), choice(2, false), choice(3, false)));
		// Choice 4 is built with single set to true, so combining it with choice 1 fails. The
		// message is followed by a newline and the answer's text "4" in quotes.
		assertEquals("This answer cannot be combined with other answers.\n\"4\"",
				message(validation, question, null, choice(1, false), choice(4, true)));
	}

	private static BChoiceAnswer choice(int id, boolean single) {
		// The id is used for both string arguments, so the quoted text in the exclusive-answer
		// message comes from it. The only other argument that differs between the choices is the
		// single flag.
		return new BChoiceAnswer(id, 1, String.valueOf(id), String.valueOf(id), true, single, null);
	}

	/**
	 * Returns null when validate passes and the message text when it throws
	 * MQuestI18nMessageException, so tests can compare both outcomes with assertEquals. Any other
	 * exception still propagates to the test.
	 */
	private static String message(ValidationBL validation, BQuestion question, String text, IChoice... selected) {
		BResponse response = new BResponse();
		response.setResponseText(text);
		response.setSelectedChoices(selected);
		try {
			validation.validate(questionnaire, result, question, response);
			return null;
		} catch (MQuestI18nMessageException e) {
			return e.getMessage();
		}
	}

	@Test
	public void rotationAndRandomOrder() {
		SortedHashtable tree = new SortedHashtable();
		for (String key : new String[] { "a", "b", "c", "d" }) {
			tree.put(key, key.toUpperCase());
		}
		Object[] keys = new Object[4];
		Object[] elements = new Object[4];
		// Rotating four entries by 1 moves the last key "d" to the front, giving d, a, b, c. The
		// caller sizes keys and elements to the tree, and both are filled in the same order.
		new PermutationBL(di).orderChapterNodesByRotation(1, tree, keys, elements);
		assertArrayEquals(new Object[] { "d", "a", "b", "c" }, keys);
		assertArrayEquals(new Object[] { "D", "A", "B", "C" }, elements);

		Integer[] first = { 1, 2, 3, 4, 5, 6, 7, 8 };
		Integer[] second = first.clone();
		// Two shuffles with the same seed 42 must give the same order. Sorting the result then
		// proves that nothing was lost or duplicated.
		DataStructUtil.randomizeOrderOfObjects(first, new Random(42));
		DataStructUtil.randomizeOrderOfObjects(second, new Random(42));
		assertArrayEquals(first, second);
		Integer[] sorted = first.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8 }, sorted);
	}

	@Test
	public void globalVariablesKeepSystemKeys() {
		GlobalVarBL globals = new GlobalVarBL(di);
		globals.addGlobalVariable("city", "Bonn");
		globals.updateGlobalVariable("city", "Köln");
		assertEquals("Köln", globals.getGlobalVariableValue("city"));
		// Adding a key that already exists is rejected, and so is updating the system key
		// "DeviceID".
		assertThrows(IllegalArgumentException.class, () -> globals.addGlobalVariable("city", "x"));
		assertThrows(IllegalArgumentException.class, () -> globals.updateGlobalVariable("DeviceID", "x"));
		// Only "city" is listed, so system keys such as DeviceID do not appear among the returned
		// keys.
		assertArrayEquals(new String[] { "city" }, globals.getGlobalVariableKeys());
		globals.removeGlobalVariable("city");
		assertFalse(globals.existsGlobalVariable("city"));
	}
}
