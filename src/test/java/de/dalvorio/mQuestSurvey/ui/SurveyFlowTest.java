/*
 * Drives a survey through the app's real screens under Robolectric. Each test rebuilds the
 * process-wide MQuest service and questioning controller with launch, and stores a two-question
 * questionnaire and its task through the app's own DAOs. It then taps the first row of the start
 * screen and steps through QuestionTypeActivity screens. A screen change is read from the next
 * recorded intent and built into a new activity, so each click yields a new activity object.
 * settle drains the backend thread and the main looper after every step, and launch must run
 * before store, which reads the MQuest instance.
 */
package de.dalvorio.mQuestSurvey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Taking a survey as the app joins it: the start screen lists the task of a questionnaire stored
 * on the device, a tap starts the survey, the survey screen shows each question in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest {

	/**
	 * Application of the current launch; tests read its recorded intents and reach the results DAO
	 * through MQuest with it.
	 */
	private Application app;

	@Before
	public void startApp() throws Exception {
		app = launch();
	}

	/** Starts the app's service afresh, with a tap on a task starting its survey. */
	public static Application launch() throws Exception {
		// MQuest keeps its service in a static field; clearing it by reflection makes getInstance
		// below build a new one, so nothing stored by an earlier test in the same process is
		// reused.
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The questioning controller is static as well and is reset together with the service.
		QuestioningController.cleanQuestioningController();
		Application app = RuntimeEnvironment.getApplication();
		// Creating the service queues start work on the backend thread, which settle waits for
		// before the flag below is set.
		MQuest.getInstance(app);
		settle();
		// the configuration start_survey_on_task_list_element_click: a tap on a task starts its survey
		MQuestConfiguration.startSurveyOnTaskListElementClick = true;
		// The flag is a static field, so it stays true for every later test in the same process.
		return app;
	}

	/**
	 * The category property and the category passed to the DAO in store are both none, the value
	 * tapTask hands the start screen, so the task is listed there.
	 */
	private void storeQuestionnaire(int finishType) throws Exception {
		store(questionnaire("category_id=none"), finishType, false);
	}

	/** The questionnaire "flow": chapter 1 with the questions 2 (mandatory) and 3. */
	@SuppressWarnings("unchecked")
	static BQuestionnaireWrapper questionnaire(String properties) {
		BQuestionnaireWrapper questionnaire = new BQuestionnaireWrapper();
		questionnaire.setQuestionnaireId("flow");
		questionnaire.setVersion(1);
		questionnaire.setType(0);
		questionnaire.setLanguages(new String[] { "en" });
		questionnaire.setCurrentLanguage("en");
		questionnaire.setElementproperties(properties);
		// Chapter 0 is the root (parent -1) and chapter 1 hangs below it; both go into the chapter
		// entities that store writes separately.
		Chapter root = new Chapter();
		root.setChapterId(0);
		root.setParent(-1);
		Chapter chapter = new Chapter();
		chapter.setChapterId(1);
		chapter.setParent(0);
		chapter.setType(1);
		chapter.setVarname("c1");
		chapter.setName("Visit");
		// The tree entry for chapter 1 holds only question ids, keyed by id; the question objects
		// themselves go into getQuestions.
		SortedHashtable questions = new SortedHashtable();
		questionnaire.getQuestions().put(2, question(2, "shop", "Which shop?", true));
		questionnaire.getQuestions().put(3, question(3, "city", "Which city?", false));
		questions.put(2, 2);
		questions.put(3, 3);
		questionnaire.getQuestionnaireTree().put(1, questions);
		questionnaire.setChapterEntities(Arrays.asList(root, chapter));
		return questionnaire;
	}

	/** Stores the questionnaire and its generated task as the sync download does. */
	static void store(BQuestionnaireWrapper questionnaire, int finishType, boolean training) throws Exception {
		// The container is serialized and read back through the DAO from bytes, so the
		// questionnaire takes the same byte path a download takes.
		QuestionnaireContainer container = new QuestionnaireContainer();
		container.setQuestionnaire(questionnaire);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
		AbstractQuestioningBaseFactory factory = MQuest.getInstance(RuntimeEnvironment.getApplication()).getBaseFactory();
		IQuestionnaireDAO dao = factory.getQnnaireDAO();
		// The questionnaire id is fixed to flow here and in generateDummyTask, so the wrapper
		// passed in must carry that id.
		dao.storeQuestionnaire("flow", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "none");
		dao.storeChapterOfQuestionnaire("flow", questionnaire.getChapterEntities());
		// The task is generated for flow, then finish type and training are set on it before it is
		// stored.
		TaskTransferObject task = factory.getMQuestTaskBL().generateDummyTask("flow");
		task.setFinishType(finishType);
		task.setTraining(training);
		factory.getTaskDAO().storeGeneratedTask(task);
	}

	/**
	 * Every question gets the same type and chapter 1, and empty answer arrays rather than null.
	 */
	static BQuestion question(int id, String varname, String text, boolean required) {
		BQuestion question = new BQuestion();
		question.setQuestionId(id);
		question.setVarname(varname);
		question.setType(3);
		question.setChapterid(1);
		question.setText(text);
		question.setRequired(required);
		question.setDirectAnswers(new IBChoiceAnswer[0]);
		question.setCodedAnswers(new IBChoiceAnswer[0]);
		return question;
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	public static void settle() throws InterruptedException {
		// Each round hands the backend thread a job that only counts the latch down, so once await
		// returns, all work queued before it has run. Idling the main looper then handles what
		// that work posted. Three rounds cover work passed back and forth between the two.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			// The return of await is not checked, so after 30 s the round goes on to idle the
			// looper either way.
			done.await(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity of the next started intent and lets it settle. */
	static Activity next(Class<? extends Activity> expected) throws InterruptedException {
		// Robolectric only records started intents; this takes the oldest one, which removes it
		// from the queue. A call with no started activity leaves intent null and fails at
		// getComponent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume on the new activity, as a real start would.
		Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * The tap must start QuestionTypeActivity, or next fails its assertion.
	 */
	static Activity startSurvey() throws Exception {
		tapTask();
		return next(QuestionTypeActivity.class);
	}

	/** Taps the first task of the start screen. */
	static void tapTask() throws Exception {
		// the category the category screen hands on
		Intent category = new Intent(RuntimeEnvironment.getApplication(), MQuestStart.class).putExtra("category", "none");
		// Built directly from the intent, so no started intent is consumed for the start screen
		// itself.
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class, category).setup().get();
		settle();
		ListView tasks = start.findViewById(R.id.start_screen_task_list);
		// Clicks row 0; because launch sets startSurveyOnTaskListElementClick, this starts the
		// survey instead of another action.
		shadowOf(tasks).performItemClick(0);
		settle();
	}

	@Test
	public void startScreenStartsSurveyOnFirstQuestion() throws Exception {
		// Finish type -1 is the one most tests store with.
		storeQuestionnaire(-1);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		// Question 2 comes first in chapter 1, so its text shows.
		assertEquals("Which shop?", survey.getController().getCurrentSurveyElement().getText());
	}

	/**
	 * Each navigation button starts a new QuestionTypeActivity; callers must go on with the
	 * returned activity, not the one they clicked.
	 */
	public static QuestionTypeActivity click(QuestionTypeActivity survey, int button) throws Exception {
		survey.findViewById(button).performClick();
		settle();
		return (QuestionTypeActivity) next(QuestionTypeActivity.class);
	}

	@Test
	public void answerGoesNextAndBackKeepsIt() throws Exception {
		storeQuestionnaire(-1);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		// Question 2 is answered, so next is allowed and shows question 3.
		survey = click(survey, R.id.questioning_navigation_bar_right_button);
		assertEquals("Which city?", survey.getController().getCurrentSurveyElement().getText());
		survey = click(survey, R.id.questioning_navigation_bar_left_button);
		assertEquals("Which shop?", survey.getController().getCurrentSurveyElement().getText());
		// Going back keeps the text typed before, now held as the response of question 2.
		assertEquals("Corner shop", survey.getController().getCurrentSurveyElement().getResponse().getResponseText());
	}

	@Test
	public void missingMandatoryAnswerKeepsTheQuestionWithAMessage() throws Exception {
		storeQuestionnaire(-1);
		// Question 2 is required and left empty; next still starts a QuestionTypeActivity, which
		// click asserts, but on the same question.
		QuestionTypeActivity survey = click((QuestionTypeActivity) startSurvey(), R.id.questioning_navigation_bar_right_button);
		assertEquals("Which shop?", survey.getController().getCurrentSurveyElement().getText());
		// The refusal is shown as the latest alert dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void lastNextStoresFinishedResultAndReturnsToStart() throws Exception {
		storeQuestionnaire(-1);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		survey = click(survey, R.id.questioning_navigation_bar_right_button);
		// Clicked directly instead of through click, because after the last question no
		// QuestionTypeActivity is started.
		survey.findViewById(R.id.questioning_navigation_bar_right_button).performClick();
		settle();
		Intent back = shadowOf(app).getNextStartedActivity();
		// The survey ends on the configured root activity, not on another survey screen.
		assertEquals(MQuest.getConfiguration().getRootActivityClass().getName(), back.getComponent().getClassName());
		// Exactly one result of flow is stored with status 1.
		int[] finished = MQuest.getInstance(app).getBaseFactory().getResultsDAO().getResultIdsOfQuestionnaire("flow", new int[] { 1 });
		assertEquals(1, finished.length);
	}

	@Test
	public void pausedSurveyIsContinuedFromTheStartScreen() throws Exception {
		// This test stores finish type 1 instead of -1.
		storeQuestionnaire(1);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		survey = click(survey, R.id.questioning_navigation_bar_right_button);
		// Menu item 4 of the survey screen; afterwards one result with status 4 is expected and
		// the survey later continues at question 3.
		shadowOf(survey).clickMenuItem(4);
		settle();
		// If no screen was started yet, a confirmation dialog stands in between and its positive
		// button is pressed.
		if (shadowOf(app).peekNextStartedActivity() == null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		// Takes the return intent out of the queue; without it, next in startSurvey would read it
		// and fail its QuestionTypeActivity check.
		shadowOf(app).getNextStartedActivity();
		assertEquals(1, MQuest.getInstance(app).getBaseFactory().getResultsDAO().getResultIdsOfQuestionnaire("flow", new int[] { 4 }).length);
		survey = (QuestionTypeActivity) startSurvey();
		// The survey resumes on question 3, where it was left, not on question 2.
		assertEquals("Which city?", survey.getController().getCurrentSurveyElement().getText());
	}

	@Test
	public void cancelledSurveyReturnsToStartWithoutFinishedResult() throws Exception {
		storeQuestionnaire(-1);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		// Menu item 14 of the survey screen, handled like the menu item in the test above, with
		// the same optional confirmation.
		shadowOf(survey).clickMenuItem(14);
		settle();
		if (shadowOf(app).peekNextStartedActivity() == null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MQuest.getConfiguration().getRootActivityClass().getName(), back.getComponent().getClassName());
		// No result of flow with status 1 is stored after this menu action.
		assertEquals(0, MQuest.getInstance(app).getBaseFactory().getResultsDAO().getResultIdsOfQuestionnaire("flow", new int[] { 1 }).length);
	}
}
