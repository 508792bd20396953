/*
 * Each test builds a small questionnaire in memory, stores it with a task through the app's SQLite
 * DAOs, and walks it through IQuestioningBD with the start, answer and command helpers. It then
 * checks the elements returned and the responses read back from the results DAO. The helpers share
 * qnn, chapters, task and surveyId and need this order: questionnaire, then chapters, then
 * optional changes to questions or the task, then store or start. startApp resets the app
 * singleton and the questioning controller before each test. Some tests also drive real activities
 * to follow the start screen's survey switch and the data set browser's restart.
 */
package de.dalvorio.mQuest.base.businesslogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.samskivert.mustache.Mustache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.datasets.DataSetBrowserActivity;
import de.dalvorio.mQuestSurvey.adaptor.AndroidTemplateContext;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;

/**
 * Survey engine jobs through IQuestioningBD as the app's controller drives it, with the app's
 * service started and its SQLite DAOs, on small questionnaires built here.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

	private AbstractQuestioningBaseFactory factory;

	private IQuestioningBD bd;

	/**
	 * The controller callback and every helper read this id. switchSurvey and the restart test
	 * replace it with the controller's id once another questioning is running.
	 */
	private long surveyId;

	private BQuestionnaireWrapper qnn;

	private List<Chapter> chapters;

	/**
	 * Null after questionnaire(). store creates it once and keeps it, so a test can set presets on
	 * it between store and start.
	 */
	private TaskTransferObject task;

	@Before
	public void startApp() throws Exception {
		// Clears the private static instance by reflection, so getInstance builds a new app object
		// instead of reusing the one from an earlier test.
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		QuestioningController.cleanQuestioningController();
		Application app = RuntimeEnvironment.getApplication();
		// The first getInstance starts the app's background work. settle waits for it before the
		// factory is read.
		MQuest.getInstance(app);
		settle();
		factory = MQuest.getInstance(app).getBaseFactory();
		bd = factory.getQuestioningBD();
		// The callback reads the surveyId field on each call, so later changes to it take effect
		// without registering again.
		bd.setControllerCallback(new SurveyControllerCallback() {
			@Override
			public long surveyId() {
				return surveyId;
			}

			@Override
			public void doActionBetweenContinuousSurveys() {
			}
		});
		// The default questionnaire eng has no extra properties. A test that needs some calls
		// questionnaire again first, which also drops the chapters added so far.
		questionnaire("eng", "");
	}

	/** Begins a new questionnaire, its chapters follow. */
	private void questionnaire(String name, String properties) {
		qnn = new BQuestionnaireWrapper();
		qnn.setQuestionnaireId(name);
		qnn.setVersion(1);
		qnn.setType(0);
		qnn.setLanguages(new String[] { "en" });
		qnn.setCurrentLanguage("en");
		// Every questionnaire gets category_id=none ahead of the given properties, the category
		// that switchSurvey's start intent also passes.
		qnn.setElementproperties("category_id=none\n" + properties);
		Chapter root = new Chapter();
		root.setChapterId(0);
		// A mutable list starting with the root chapter 0, under which chapter() hangs every
		// further chapter.
		chapters = new ArrayList<>(Collections.singletonList(root));
		// Clearing the task makes store create a new one for this questionnaire.
		task = null;
	}

	private static void settle() throws InterruptedException {
		// Three rounds. Each round hands BackendThread a countdown and waits up to 30 s until it
		// has run, then runs the main looper's pending messages, which may queue backend work for
		// the next round.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			done.await(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A chapter below the root with its questions (id, type, text), in the questionnaire tree. */
	@SuppressWarnings("unchecked")
	private Chapter chapter(int id, String varname, String properties, Object... questions) {
		Chapter chapter = new Chapter();
		chapter.setChapterId(id);
		chapter.setParent(0);
		chapter.setType(1);
		chapter.setVarname(varname);
		chapter.setName(varname);
		chapter.setElementProperties(properties);
		chapters.add(chapter);
		SortedHashtable children = new SortedHashtable();
		// questions is read in triples of id, type and text: (2, 3, "Shop?") makes question 2 with
		// varname q2, type 3 and that text.
		for (int i = 0; i < questions.length; i += 3) {
			int qid = (Integer) questions[i];
			BQuestion question = new BQuestion();
			question.setQuestionId(qid);
			question.setVarname("q" + qid);
			question.setType((Integer) questions[i + 1]);
			question.setText((String) questions[i + 2]);
			question.setChapterid(id);
			// Empty answer arrays instead of null. Tests that need choices set them afterwards.
			question.setDirectAnswers(new IBChoiceAnswer[0]);
			question.setCodedAnswers(new IBChoiceAnswer[0]);
			// Each question goes into the questionnaire's question table and into the chapter's
			// children, which the tree keeps under the chapter id.
			qnn.getQuestions().put(qid, question);
			children.put(qid, qid);
		}
		qnn.getQuestionnaireTree().put(id, children);
		return chapter;
	}

	/** Stores the questionnaire and its task as the sync download does. */
	private void store() throws Exception {
		// Chapters are set only now, so chapters added after questionnaire() are included.
		qnn.setChapterEntities(chapters);
		QuestionnaireContainer container = new QuestionnaireContainer();
		container.setQuestionnaire(qnn);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The questionnaire goes through the same serializer and stream form as a download, so
		// storeQuestionnaire reads it as it reads synced data.
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
		String name = qnn.getQuestionnaireId();
		factory.getQnnaireDAO().storeQuestionnaire(name, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "none");
		factory.getQnnaireDAO().storeChapterOfQuestionnaire(name, chapters);
		// The task is made only once per questionnaire, and a task changed after an earlier store
		// is saved again here.
		if (task == null) {
			task = factory.getMQuestTaskBL().generateDummyTask(name);
		}
		factory.getTaskDAO().storeOrUpdateTask(task);
	}

	/** Starts a survey as the controller does. */
	private ISurveyElement start() throws Exception {
		store();
		// Stores again, so changes made after an earlier store are saved. The first element is
		// fetched with command 16 and no response.
		surveyId = bd.startQning(task.getId(), qnn.getQuestionnaireId(), "en", "tester");
		return bd.getNextSurveyElement(16, null, surveyId);
	}

	private ISurveyElement answer(ISurveyElement element, String text) throws Exception {
		((IBResponse) element.getResponse()).setResponseText(text);
		return bd.getNextSurveyElement(1, element.getResponse(), surveyId);
	}

	private ISurveyElement command(ISurveyElement element, int command) throws Exception {
		return bd.getNextSurveyElement(command, element.getResponse(), surveyId);
	}

	/**
	 * Tests pass -1 for questions outside a dynamic chapter and an iteration's choice id inside
	 * one. Null means nothing is stored.
	 */
	private IBResponse stored(int questionId, long iterationId) throws Exception {
		return factory.getResultsDAO().getResponse(qnn.getQuestionnaireId(), bd.getResultId(surveyId), iterationId, questionId);
	}

	@Test
	public void dynamicChapterIsRepeatedPerPresetAndPerAddedIteration() throws Exception {
		chapter(1, "visit", null, 2, 3, "Shop?");
		// Chapter 10 is dynamic, and the presets stored on the task under its varname people give
		// it two iterations before any is added.
		chapter(10, "people", null, 11, 3, "Name?").setDynamicChapter(true);
		chapter(20, "end", null, 21, 3, "Note?");
		// store comes first so the task exists to take the presets. start stores it again with
		// them.
		store();
		Map<String, List<PresetEntryTransferObject>> presets = new HashMap<>();
		presets.put("people", Arrays.asList(preset(1, "Anna"), preset(2, "Ben")));
		task.setChapterPresets(presets);
		// After the only question of the first chapter, the engine returns the iterations
		// overview, type 104, with one choice per preset in preset order, each text starting with
		// the preset label.
		ISurveyElement overview = answer(start(), "Corner");
		assertEquals(104, overview.getType());
		IChoice[] iterations = overview.getChoices();
		assertEquals(2, iterations.length);
		assertTrue(iterations[1].getText().startsWith("Ben"));
		// The selection is set both on the choice and in the response's selected choices, and that
		// response goes with the next command.
		iterations[1].setSelected(true);
		overview.getResponse().setSelectedChoices(new IChoice[] { iterations[1] });
		// Command 23 with the second iteration selected leads to its question, and the answer
		// returns to the overview. Command 22 then adds an iteration whose question takes the next
		// answer. The later stored checks show each answer under its own iteration id.
		overview = answer(command(overview, 23), "Ben B.");
		overview = answer(command(overview, 22), "Carl");
		iterations = overview.getChoices();
		assertEquals(3, iterations.length);
		// The added iteration has no preset label and is named after the chapter varname with a
		// number.
		assertTrue(iterations[2].getText().startsWith("people 1"));
		assertEquals("Ben B.", stored(11, iterations[1].getChoiceId()).getResponseText());
		assertEquals("Carl", stored(11, iterations[2].getChoiceId()).getResponseText());
		// Deleting the added iteration by its choice id removes it from the overview and removes
		// its stored response. The ids read before the delete are still used for the checks.
		overview = bd.deleteDynamicIteration(overview, iterations[2].getChoiceId(), surveyId);
		assertEquals(2, overview.getChoices().length);
		assertNull(stored(11, iterations[2].getChoiceId()));
		// Command 1 on the overview goes on to the next chapter.
		assertEquals("Note?", command(overview, 1).getText());
	}

	@Test
	public void compositeSubQuestionsAreAnsweredAndStoredTogether() throws Exception {
		chapter(1, "visit", null, 2, 3, "Shop?");
		// The chapter property turns its two questions into one element of type 9.
		// getCompositeQnList(true) yields the sub-questions in tree order, Brand before Facings.
		chapter(30, "shelf", "questioning_chapter_question_composite=true", 31, 3, "Brand?", 32, 4, "Facings?");
		chapter(20, "end", null, 21, 3, "Note?");
		ISurveyElement composite = answer(start(), "Corner");
		assertEquals(9, composite.getType());
		Vector<?> parts = ((ICompositeQuestion) composite).getCompositeQnList(true);
		assertEquals(2, parts.size());
		((IBResponse) ((IQuestion) parts.get(0)).getResponse()).setResponseText("Acme");
		((IBResponse) ((IQuestion) parts.get(1)).getResponse()).setResponseText("4");
		// Sub-answers are written into each sub-question's response, and one command 1 on the
		// composite stores both, read back with iteration -1.
		assertEquals("Note?", command(composite, 1).getText());
		assertEquals("Acme", stored(31, -1).getResponseText());
		assertEquals("4", stored(32, -1).getResponseText());
	}

	@Test
	public void companionSurveyIsStartedFromTheEndedMasterAndLeadsBack() throws Exception {
		// The property names comp as the companion questionnaire of this master.
		questionnaire("eng", "questioning_companion_survey_questionnaire=comp");
		chapter(1, "visit", null, 2, 3, "Shop?");
		// Command 26 on the first element returns null, and getCompanionSurvey then yields the
		// context for switching to comp.
		assertNull(command(start(), 26));
		CompanionSurveyContext toCompanion = bd.getCompanionSurvey(surveyId);
		bd.finishSurvey(surveyId);
		// The companion questionnaire is built and stored only after the master is finished, and
		// switchSurvey relies on it being stored.
		questionnaire("comp", "");
		chapter(1, "remarks", null, 5, 3, "Remark?");
		store();
		ISurveyElement remark = switchSurvey(toCompanion, 1001);
		assertEquals("Remark?", remark.getText());
		// Inside the companion, the master context points back to the same master data set and to
		// questionnaire eng.
		CompanionSurveyContext toMaster = bd.getMasterSurvey(surveyId);
		assertEquals(toCompanion.getMasterSurveyDataSetId(), toMaster.getMasterSurveyDataSetId());
		assertEquals("eng", toMaster.getMasterQuestionnaire());
		assertNull(answer(remark, "friendly"));
		assertEquals("friendly", stored(5, -1).getResponseText());
		// the master's data set is not finished: the companion's end switches back to it
		assertEquals(7, bd.getSurveyState(surveyId));
		// The companion's end is reported before finishing. The switch with 1002 then reopens the
		// master at its first question.
		bd.didEndCompanionSurvey(surveyId);
		bd.finishSurvey(surveyId);
		assertEquals("Shop?", switchSurvey(toMaster, 1002).getText());
	}

	/** The start screen as an ended survey's switch opens it: the survey screen it goes on to shows this element. */
	private ISurveyElement switchSurvey(CompanionSurveyContext context, int switchTo) throws Exception {
		// Starts MQuestStart with the category, the companion context and the switch code, and
		// lets the backend settle. The next started activity must be QuestionTypeActivity, and
		// building it gives the controller whose current element is returned. surveyId is taken
		// from the controller, as the switch started another questioning.
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MQuestStart.class, new Intent(app, MQuestStart.class).putExtra("category", "none")
				.putExtra(IntentBuilder.EXTRA_COMPANION_SURVEY_CONTEXT, context).putExtra(IntentBuilder.EXTRA_SWITCH_SURVEY, switchTo)).setup();
		settle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(QuestionTypeActivity.class.getName(), next.getComponent().getClassName());
		ISurveyElement element = Robolectric.buildActivity(QuestionTypeActivity.class, next).setup().get().getController().getCurrentSurveyElement();
		surveyId = QuestioningController.getInstance().getQningId();
		return element;
	}

	@Test
	public void restartOfTheRunningSurveyDropsItsDataSetAndBeginsAnew() throws Exception {
		chapter(1, "visit", null, 2, 3, "Shop?", 3, 3, "City?");
		ISurveyElement element = answer(start(), "Corner");
		// The result id from before the restart, checked below as deleted.
		int dropped = bd.getResultId(surveyId);
		// Command 3 on the second question returns the first question under a new result id. The
		// old result and its answer are gone.
		element = command(element, 3);
		assertEquals("Shop?", element.getText());
		assertTrue(bd.getResultId(surveyId) != dropped);
		assertNull(factory.getResultsDAO().getResult(dropped));
		assertNull(stored(2, -1));
	}

	@Test
	public void restartedSurveyBeginsAgainWithItsAnswersAndFinishesTheSameDataSet() throws Exception {
		chapter(1, "visit", null, 2, 3, "Shop?", 3, 3, "City?");
		ISurveyElement element = answer(start(), "Corner");
		int resultId = bd.getResultId(surveyId);
		// Command 4 returns null and leaves the data set unfinished. The start screen test lists
		// such a data set as paused.
		assertNull(command(element, 4));
		bd.finishSurvey(surveyId);
		// the data set browser's restart
		Application app = RuntimeEnvironment.getApplication();
		// Opens the browser for this task's data sets and lets the list load. The first list item
		// is the only data set, and the first dialog item starts it again.
		DataSetBrowserActivity browser = Robolectric.buildActivity(DataSetBrowserActivity.class,
				new Intent(app, DataSetBrowserActivity.class).putExtra("tasks", new String[] { task.getId() })).setup().get();
		settle();
		shadowOf((ListView) browser.findViewById(R.id.mq_data_set_list)).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		Intent next = shadowOf(app).getNextStartedActivity();
		element = Robolectric.buildActivity(QuestionTypeActivity.class, next).setup().get().getController().getCurrentSurveyElement();
		surveyId = QuestioningController.getInstance().getQningId();
		assertEquals("Shop?", element.getText());
		// The restarted survey shows the earlier answer in its first question.
		assertEquals("Corner", ((IBResponse) element.getResponse()).getResponseText());
		element = answer(element, "Market");
		assertNull(answer(element, "Bonn"));
		assertEquals("Market", stored(2, -1).getResponseText());
		bd.finishSurvey(surveyId);
		// Finishing keeps the original result id, so only that one is listed for eng with the
		// argument {1}.
		assertArrayEquals(new int[] { resultId }, factory.getResultsDAO().getResultIdsOfQuestionnaire("eng", new int[] { 1 }));
	}

	@Test
	public void lookupListOffersTheEntriesOfTheTypedPrefixFilteredByAnEarlierAnswer() throws Exception {
		// The questionnaire's normalizing rule maps ß to ss. storeList hands it to the DAO through
		// getCustomSubstitutionMapping.
		questionnaire("eng", "questioning_acl_normalizing_rules=\u00df>ss");
		chapter(1, "visit", null, 2, 3, "Area?", 3, 3, "Street?", 4, 3, "Note?");
		BQuestion street = (BQuestion) qnn.getQuestions().get(3);
		street.setAutoCompletionList("streets.acl");
		// [Q2] takes the answer to question 2, so only entries whose value is B are offered.
		street.setElementProperties("questioning_question_acl_sql_filter=value_0='[Q2]'");
		storeList("- none -", "Stra\u00dfe 1", "A", "Strasse 2", "B", "Stra\u00dfe 3", "B", "Markt", "B");
		ISurveyElement element = answer(start(), "B");
		// Of the four entries, Straße 1 has value A and Markt lacks the prefix. That leaves
		// Strasse 2 and Straße 3, matched by the lower-case prefix strasse, at most 10 of them.
		IAclEntry[] offered = bd.getACLSource(surveyId, element).getItems("strasse", 10);
		assertEquals(2, offered.length);
		assertEquals("B", offered[0].getValue());
	}

	@Test
	public void aceOutputOfAHiddenQuestionStoresItsScores() throws Exception {
		chapter(1, "visit", null, 2, 4, "Facings?", 3, 3, "Score", 4, 3, "Note?");
		((BQuestion) qnn.getQuestions().get(3)).setElementProperties(
				"questioning_questionHidden=true\nace_output=true\nace_output_score=num(value(\"q2\")) * 10\nace_output_shelf=\"full\"");
		// The hidden question is skipped, so answering question 2 leads straight to Note?.
		assertEquals("Note?", answer(start(), "3").getText());
		Map<?, ?> output = new ObjectMapper().readValue(stored(3, -1).getResponseText(), Map.class);
		assertEquals(30.0, ((Number) output.get("score")).doubleValue(), 0);
		assertEquals("full", output.get("shelf"));
	}

	@Test
	public void countersOfAnAnswerAreShownByATemplate() throws Exception {
		chapter(1, "visit", null, 2, 4, "Facings?", 3, 3, "Note?");
		((BQuestion) qnn.getQuestions().get(2)).setElementProperties("counter.shelf.facings += Q2\ncounter.shelf.checks++");
		String template = "template_enabled=true\ntemplate_context_counter_group=shelf";
		assertEquals("Note?", answer(start(), "3").getText());
		AndroidTemplateContext context = new AndroidTemplateContext();
		// The template properties pick the group shelf, whose counters fillTemplateContext puts
		// under cnt.shelf as name and value pairs for the Mustache section.
		bd.fillTemplateContext(surveyId, ElementPropertiesReader.getPropertiesMap(template), context);
		String shown = Mustache.compiler().compile("{{#cnt.shelf}}{{name}}={{value}} {{/cnt.shelf}}").execute(context);
		assertTrue(shown, shown.contains("facings=3 ") && shown.contains("checks=1 "));
	}

	@Test
	public void startScreenListsTheTaskWithItsPausedAndFinishedDataSets() throws Exception {
		chapter(1, "visit", null, 2, 3, "Shop?", 3, 3, "City?");
		ISurveyElement element = answer(start(), "Corner");
		int paused = bd.getResultId(surveyId);
		assertNull(command(element, 4));
		bd.finishSurvey(surveyId);
		// A second start opens a new data set in the same task, and the answers to both questions
		// end it with null.
		assertNull(answer(answer(start(), "Market"), "Bonn"));
		int finished = bd.getResultId(surveyId);
		bd.finishSurvey(surveyId);

		IMQuestTaskBL tasks = factory.getMQuestTaskBL();
		// Both data sets belong to one task, so the start screen lists a single task.
		IBTask[] listed = tasks.getVisibleTasks(tasks.loadTasks());
		assertEquals(1, listed.length);
		assertEquals(task.getId(), listed[0].getId());
		ResultsInformationBL results = new ResultsInformationBL(listed[0].getId(), listed[0].getQuestionnaire());
		// The paused and the finished data set are listed apart, and only the finished one counts
		// as completed.
		assertArrayEquals(new int[] { paused }, results.getPausedTaskResultIdList());
		assertArrayEquals(new int[] { finished }, results.getResultIdListOfTask(new int[] { 1 }));
		assertEquals(1, results.getCompletedResultCountOfTask());
	}

	// -- rules the jobs rest on --

	@Test
	public void choiceQuestionOffersItsOwnAnswersFollowedByItsCodedAnswers() throws Exception {
		chapter(1, "visit", null, 2, 1, "Colour?", 3, 3, "Note?");
		BQuestion colour = (BQuestion) qnn.getQuestions().get(2);
		// Two direct answers plus the coding id 7, looked up in the questionnaire's codings table,
		// give three choices: the direct answers in order, then the coded one.
		colour.setDirectAnswers(new IBChoiceAnswer[] { new BChoiceAnswer(1, 2, "1", "red", false, true, null),
				new BChoiceAnswer(2, 2, "2", "green", false, true, null) });
		Hashtable<Integer, String> codings = new Hashtable<>();
		codings.put(7, "other colour");
		qnn.setCodings(codings);
		colour.setAnswerCodings(new int[] { 7 });
		IChoice[] choices = start().getChoices();
		assertEquals(3, choices.length);
		assertEquals("red", choices[0].getText());
		assertEquals("other colour", choices[2].getText());
	}

	@Test
	public void dynamicChapterRefusesAnIterationBeyondItsMaximum() throws Exception {
		chapter(1, "visit", null, 2, 3, "Shop?");
		// Allows one iteration. Answering the first chapter reaches the overview, command 22 adds
		// an iteration, and its answer returns to the overview. A second 22 keeps the overview
		// with one choice and a message.
		chapter(10, "people", "questioning_chapter_max_dynamic_iterations=1", 11, 3, "Name?").setDynamicChapter(true);
		ISurveyElement overview = answer(command(answer(start(), "Corner"), 22), "Anna");
		overview = command(overview, 22);
		assertEquals(104, overview.getType());
		assertEquals(1, overview.getChoices().length);
		assertTrue(overview.getMessages().size() > 0);
	}

	@Test
	public void compositeStaysWithTheMessageOfAnInvalidSubAnswer() throws Exception {
		chapter(30, "shelf", "questioning_chapter_question_composite=true", 31, 3, "Brand?", 32, 4, "Facings?");
		chapter(20, "end", null, 21, 3, "Note?");
		ISurveyElement composite = start();
		// The max value is set on the sub-question object the element holds, so the check on
		// command 1 sees it. 12 exceeds 10, and the composite, type 9, comes back with a message
		// on that sub-question.
		IQuestion facings = (IQuestion) ((ICompositeQuestion) composite).getCompositeQnList(true).get(1);
		((BQuestion) facings).setMaxvalue("10");
		((IBResponse) facings.getResponse()).setResponseText("12");
		composite = command(composite, 1);
		assertEquals(9, composite.getType());
		assertTrue(((IQuestion) ((ICompositeQuestion) composite).getCompositeQnList(true).get(1)).getMessages().size() > 0);
	}

	@Test
	public void lookupListOfTheTaskComesBeforeTheQuestionnairesList() throws Exception {
		chapter(1, "visit", null, 2, 3, "Street?");
		((BQuestion) qnn.getQuestions().get(2)).setAutoCompletionList("streets.acl");
		// store creates the task whose id storeList needs as the owner of the task's list.
		store();
		storeList("- none -", "Markt", "1");
		storeList(task.getId(), "Marktplatz", "2");
		ISurveyElement street = start();
		// Both lists hold an entry starting with mark, but only the task's entry is offered: its
		// list is used in place of the questionnaire's.
		IAclEntry[] offered = bd.getACLSource(surveyId, street).getItems("mark", 10);
		assertEquals(1, offered.length);
		assertEquals("Marktplatz", offered[0].getKey());
	}

	/** Stores the lookup list streets.acl (key, value, ...) of the task or, with "- none -", of the questionnaire, as the sync does. */
	private void storeList(String owner, String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Entries are read in pairs, key then value, and each pair is written into one stream in
		// the given order.
		for (int i = 0; i < entries.length; i += 2) {
			StrListStringRSObj entry = new StrListStringRSObj();
			entry.setKey(entries[i]);
			entry.setString(entries[i + 1]);
			entry.externalize(new DataOutputStream(bytes));
		}
		// The substitution mapping comes from the questionnaire properties for this list name and
		// is handed to the DAO with the entries.
		factory.getAutoCompeletionDAO().storeAutoCompletionList(owner, qnn.getQuestionnaireId(), "streets.acl",
				new ByteArrayInputStream(bytes.toByteArray()), AclBL.getCustomSubstitutionMapping(qnn.getElementproperties(), "streets.acl"));
	}

	private static PresetEntryTransferObject preset(int index, String label) {
		PresetEntryTransferObject preset = new PresetEntryTransferObject();
		preset.setIndex(index);
		// Labels are given for en only, the questionnaire's single language. Parameters are empty.
		preset.setLabels(new Hashtable<String, String>(Collections.singletonMap("en", label)));
		preset.setParameters(new Hashtable<String, String>());
		return preset;
	}
}
