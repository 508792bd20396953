/*
 * Tests that drive a running survey through the helpers of SurveyFlowTest. Each test stores a
 * questionnaire built from a property string, starts it, works the survey screen through a menu
 * item, touch, swipe, dialog or idle time, and then checks which screen was started next, which
 * question shows, or how many results were kept. Before each test the app is launched again and
 * the language prompt before the questions is switched off; only the form test switches it back
 * on. Several checks consume the queue of started activities, so the order of those calls matters.
 */
package de.dalvorio.mQuestSurvey.ui;

import static de.dalvorio.mQuestSurvey.ui.SurveyFlowTest.click;
import static de.dalvorio.mQuestSurvey.ui.SurveyFlowTest.next;
import static de.dalvorio.mQuestSurvey.ui.SurveyFlowTest.questionnaire;
import static de.dalvorio.mQuestSurvey.ui.SurveyFlowTest.settle;
import static de.dalvorio.mQuestSurvey.ui.SurveyFlowTest.startSurvey;
import static de.dalvorio.mQuestSurvey.ui.SurveyFlowTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestFormActivity;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The commands of a running survey as the survey screen offers them: training, restart, chapter overview, swipes,
 * cancel password, survey timeout and the form before the questions.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyCommandsTest {

	/**
	 * The right button of the navigation bar; click(survey, NEXT) returns the survey screen that
	 * follows it.
	 */
	private static final int NEXT = R.id.questioning_navigation_bar_right_button;

	/**
	 * Set anew by each launch in startApp, and used for the result count and the started-activity
	 * queue.
	 */
	private Application app;

	@Before
	public void startApp() throws Exception {
		app = SurveyFlowTest.launch();
		// A static flag, set here so that every test begins without the language form unless it
		// sets the flag itself, as formBeforeTheQuestionsSetsTheChosenLanguage does.
		MQuestConfiguration.prePromptQningLanguage = false;
	}

	/**
	 * Counts the stored result ids of the questionnaire "flow" whose state is one of the given
	 * states; results(1) counts only state 1.
	 */
	private int results(int... states) {
		return MQuest.getInstance(app).getBaseFactory().getResultsDAO().getResultIdsOfQuestionnaire("flow", states).length;
	}

	/**
	 * Takes the next started activity off the shadow's queue, so a second call sees the activity
	 * started after it; with an empty queue the getComponent call fails.
	 */
	private String startedScreen() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Presses the positive button of the newest dialog and lets the app settle, so any screen it
	 * starts is already queued.
	 */
	private static void confirm() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * The text of the element the controller currently shows, not the text of a view.
	 */
	private static String shown(QuestionTypeActivity survey) {
		return survey.getController().getCurrentSurveyElement().getText();
	}

	/**
	 * Fills the first question's text field, moves to the second screen, and presses next there as
	 * well to end the survey.
	 */
	private static void answerAndEnd(QuestionTypeActivity survey) throws Exception {
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		click(survey, NEXT).findViewById(NEXT).performClick();
		settle();
	}

	@Test
	public void trainingTaskOffersNoPauseAndKeepsNoResult() throws Exception {
		// Unlike the other tests, the last argument is true; this task shows the "Test survey"
		// warning and keeps no result.
		store(questionnaire("category_id=none"), -1, true);
		SurveyFlowTest.tapTask();
		// the training warning, confirmed at once by the app's test hook (DialogFactory)
		assertEquals("Test survey", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		QuestionTypeActivity survey = (QuestionTypeActivity) next(QuestionTypeActivity.class);
		// The current element offers no command under key 4.
		assertFalse(survey.getController().getCurrentSurveyElement().getCommands().containsKey(4));
		answerAndEnd(survey);
		assertEquals(MQuest.getConfiguration().getRootActivityClass().getName(), startedScreen());
		// Not one result in any of the states 1 to 8.
		assertEquals(0, results(1, 2, 3, 4, 5, 6, 7, 8));
	}

	@Test
	public void secondSurveyEndIsReportedToo() throws Exception {
		store(questionnaire("category_id=none"), -1, false);
		answerAndEnd((QuestionTypeActivity) startSurvey());
		// Removes the first survey's started screen from the queue, so the check below sees the
		// screen started by the end of the second survey.
		startedScreen();
		answerAndEnd((QuestionTypeActivity) startSurvey());
		assertEquals(MQuest.getConfiguration().getRootActivityClass().getName(), startedScreen());
		assertEquals(2, results(1));
	}

	@Test
	public void restartBeginsAnEmptyDataSetOnTheFirstQuestion() throws Exception {
		BQuestionnaireWrapper continuous = questionnaire("category_id=none");
		// Type 2 on this questionnaire; the other tests keep the type that questionnaire() sets.
		continuous.setType(2);
		store(continuous, -1, false);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		survey = click(survey, NEXT);
		shadowOf(survey).clickMenuItem(3);
		settle();
		confirm();
		survey = (QuestionTypeActivity) next(QuestionTypeActivity.class);
		assertEquals("Which shop?", shown(survey));
		assertEquals("", survey.getController().getCurrentSurveyElement().getResponse().getResponseText());
		assertEquals(0, results(1));
	}

	@Test
	public void chapterOverviewJumpsToTheTappedChapter() throws Exception {
		BQuestionnaireWrapper questionnaire = questionnaire("category_id=none");
		List<Chapter> chapters = new ArrayList<>(questionnaire.getChapterEntities());
		// The second chapter is flagged for the overview; the two sub-chapters below are made its
		// children through parent 1.
		chapters.get(1).setChapteroverview(true);
		SortedHashtable tree = new SortedHashtable();
		// For id 2 this adds chapter 20, "Part 2", varname c2, and moves question 2 into it; id 3
		// does the same with chapter 30 and question 3.
		for (int id = 2; id <= 3; id++) {
			Chapter sub = new Chapter();
			sub.setChapterId(id * 10);
			sub.setParent(1);
			sub.setType(1);
			sub.setVarname("c" + id);
			sub.setName("Part " + id);
			chapters.add(sub);
			((BQuestion) questionnaire.getQuestions().get(id)).setChapterid(id * 10);
			SortedHashtable questions = new SortedHashtable();
			questions.put(id, id);
			// The tree maps each chapter id to its questions, here 20 to {2: 2} and 30 to {3: 3};
			// the whole tree goes under key 1.
			tree.put(id * 10, questions);
		}
		questionnaire.getQuestionnaireTree().put(1, tree);
		questionnaire.setChapterEntities(chapters);
		store(questionnaire, -1, false);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		// The first element shown is of type 101 rather than a question; its last row is tapped
		// next.
		assertEquals(101, survey.getController().getCurrentSurveyElement().getType());
		RecyclerView rows = survey.findViewById(R.id.survey_recycler_view);
		rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.performClick();
		settle();
		assertEquals("Which city?", shown((QuestionTypeActivity) next(QuestionTypeActivity.class)));
	}

	private static QuestionTypeActivity swipe(QuestionTypeActivity survey, float fromX, float toX) throws Exception {
		// Both events carry the same timestamp and y of 300; only the x values differ, 500 to 100
		// going forward and 100 to 500 going back in the test below.
		long now = SystemClock.uptimeMillis();
		survey.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		survey.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 300, 0));
		settle();
		return (QuestionTypeActivity) next(QuestionTypeActivity.class);
	}

	@Test
	public void swipeLeftGoesNextAndSwipeRightBack() throws Exception {
		store(questionnaire("category_id=none"), -1, false);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		survey = swipe(survey, 500, 100);
		assertEquals("Which city?", shown(survey));
		assertEquals("Which shop?", shown(swipe(survey, 100, 500)));
	}

	@Test
	public void cancelAsksForThePasswordAndAWrongOneKeepsTheSurvey() throws Exception {
		store(questionnaire("category_id=none\nquestioning_cancel_password=1234"), -1, false);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		// The wrong password comes first, so its check runs before the right one ends the survey.
		for (String password : new String[] { "0000", "1234" }) {
			shadowOf(survey).clickMenuItem(14);
			settle();
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pwText)).setText(password);
			confirm();
			if (password.equals("0000")) {
				assertNull(shadowOf(app).peekNextStartedActivity());
				assertFalse(survey.isFinishing());
			}
		}
		// If the right password started nothing yet, a further dialog is waiting and is confirmed
		// here.
		if (shadowOf(app).peekNextStartedActivity() == null) {
			confirm();
		}
		assertEquals(MQuest.getConfiguration().getRootActivityClass().getName(), startedScreen());
	}

	@Test
	public void idleSurveyIsCancelledAfterTheConfiguredTime() throws Exception {
		// Five seconds of idleness cancel the survey.
		store(questionnaire("category_id=none\nquestioning_auto_cancel_after=5"), -1, false);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		assertTrue(QuestioningController.getInstance().isSurveyTimeoutEnabled());
		// Four seconds on the main looper's clock stay under the limit, so nothing starts; the two
		// added below make six, past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		assertEquals(MQuest.getConfiguration().getRootActivityClass().getName(), startedScreen());
		// The cancelled survey kept no result in state 1.
		assertEquals(0, results(1));
	}

	@Test
	public void aTouchPostponesTheTimeoutThatRestartsTheSurvey() throws Exception {
		store(questionnaire("category_id=none\nquestioning_auto_cancel_and_restart_after=5"), -1, false);
		QuestionTypeActivity survey = (QuestionTypeActivity) startSurvey();
		((EditText) survey.findViewById(R.id.input_edit_text)).setText("Corner shop");
		survey = click(survey, NEXT);
		// The touch comes three seconds in, so the five seconds count from it: three more (six
		// from the start) start nothing, and three after that (six from the touch) restart the
		// survey.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long now = SystemClock.uptimeMillis();
		survey.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		survey = (QuestionTypeActivity) next(QuestionTypeActivity.class);
		assertEquals("Which shop?", shown(survey));
		// The restarted survey is back on the first question with the earlier answer gone.
		assertEquals("", survey.getController().getCurrentSurveyElement().getResponse().getResponseText());
	}

	@Test
	public void formBeforeTheQuestionsSetsTheChosenLanguage() throws Exception {
		MQuestConfiguration.prePromptQningLanguage = true;
		BQuestionnaireWrapper questionnaire = questionnaire("category_id=none");
		// The list on the form shows the languages in this order, so position 1 below is "de".
		questionnaire.setLanguages(new String[] { "en", "de" });
		store(questionnaire, -1, false);
		SurveyFlowTest.tapTask();
		MQuestFormActivity form = (MQuestFormActivity) next(MQuestFormActivity.class);
		// the page holds the text of the form and the list of its choices
		ViewGroup page = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(page.findViewById(R.id.qntype_question));
		ListView languages = null;
		// If the page held several ListViews, the last one would be used.
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof ListView) {
				languages = (ListView) page.getChildAt(i);
			}
		}
		assertEquals(Arrays.asList("en", "de"), Arrays.asList(languages.getAdapter().getItem(0), languages.getAdapter().getItem(1)));
		shadowOf(languages).performItemClick(1);
		// The view with id 9998 on the form is clicked to leave it; the survey screen then opens
		// with the chosen language.
		form.findViewById(9998).performClick();
		settle();
		next(QuestionTypeActivity.class);
		assertEquals("de", QuestioningController.getInstance().getCurrentLanguage());
	}
}
