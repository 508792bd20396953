/*
 * Exercises the helper screens of a running survey end to end. Each test stores a hand-built
 * questionnaire and its task through the app's DAOs and starts it from the start screen. It then
 * opens a helper screen through a survey menu command or a link in the question text and feeds
 * that screen's result back to the survey screen. The MQuest singleton is reset before every test
 * so each builds its own app state, and SERVER, shared by the class, answers the data lookups and
 * the ticket download. Much work runs on BackendThread and posts back to the main looper, so steps
 * are followed by settle before anything is checked.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey._mq.ui.generic.StaticTextWebViewActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.AppInfoActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.navigation.NavigationSelect;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The survey's helper screens opened from a running survey (the survey screen's menu commands and
 * its question text), with their results applied to the survey; the server jobs talk to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyHelperJobsTest {

	/**
	 * One server for the whole class; startApp points the app's properties at it again for each
	 * test.
	 */
	@ClassRule
	public static final StandInServer SERVER = new StandInServer("helperserver");

	private Application app;

	@Before
	public void startApp() throws Exception {
		// Clearing the private static instance makes getInstance build a new MQuest for this
		// test's application instead of reusing the previous test's.
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The questioning controller is cleared as well, so no survey state carries over between
		// tests.
		QuestioningController.cleanQuestioningController();
		app = RuntimeEnvironment.getApplication();
		MQuest.getInstance(app);
		// Settling lets the startup work on BackendThread finish before the properties are read
		// and changed.
		settle();
		// Makes a click on a task list item start its survey, which startSurvey relies on.
		MQuestConfiguration.startSurveyOnTaskListElementClick = true;
		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		SERVER.pointAppHere(properties);
	}

	/**
	 * Stores a questionnaire of one chapter (properties given) with the questions given, and its task; as an overview,
	 * the chapter holds one chapter per question, named by its variable.
	 */
	private void storeQuestionnaire(boolean overview, String chapterProperties, BQuestion... questions) throws Exception {
		BQuestionnaireWrapper questionnaire = new BQuestionnaireWrapper();
		questionnaire.setQuestionnaireId("visit");
		questionnaire.setVersion(1);
		questionnaire.setType(0);
		questionnaire.setLanguages(new String[] { "en", "de" });
		questionnaire.setCurrentLanguage("en");
		// The properties tie the survey notes to Q4, and the notes tests read them back as
		// question 4's response; the overview flag goes into the same properties.
		questionnaire.setElementproperties("category_id=none\nquestioning_survey_notes_reference=Q4\n"
				+ "fast_navigation_with_inspection=" + overview);
		// Chapter 0 is the root with parent -1, and chapter 1, named Visit, sits under it and
		// carries the given properties and the overview flag.
		List<Chapter> chapters = new ArrayList<>(Arrays.asList(chapter(0, -1, null, null), chapter(1, 0, "Visit", chapterProperties)));
		chapters.get(1).setChapteroverview(overview);
		SortedHashtable tree = new SortedHashtable();
		for (BQuestion question : questions) {
			questionnaire.getQuestions().put(question.getQuestionId(), question);
			// With overview each question gets its own chapter, with id question id plus 10 under
			// chapter 1, and the tree maps that chapter to a nested table holding the question;
			// question 2 becomes chapter 12, named shop. Without overview, questions hang straight
			// from chapter 1.
			if (overview) {
				int id = question.getQuestionId() + 10;
				chapters.add(chapter(id, 1, question.getVarname(), ""));
				question.setChapterid(id);
				SortedHashtable child = new SortedHashtable();
				child.put(question.getQuestionId(), question.getQuestionId());
				tree.put(id, child);
			} else {
				tree.put(question.getQuestionId(), question.getQuestionId());
			}
		}
		// The tree is keyed by chapter 1, the only chapter the questions or their chapters hang
		// from.
		questionnaire.getQuestionnaireTree().put(1, tree);
		questionnaire.setChapterEntities(chapters);
		QuestionnaireContainer container = new QuestionnaireContainer();
		container.setQuestionnaire(questionnaire);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
		AbstractQuestioningBaseFactory factory = MQuest.getInstance(app).getBaseFactory();
		IQuestionnaireDAO dao = factory.getQnnaireDAO();
		// The serialized questionnaire and its chapters are stored separately, and the generated
		// task is what makes the questionnaire appear on the start screen.
		dao.storeQuestionnaire("visit", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "none");
		dao.storeChapterOfQuestionnaire("visit", questionnaire.getChapterEntities());
		TaskTransferObject task = factory.getMQuestTaskBL().generateDummyTask("visit");
		factory.getTaskDAO().storeGeneratedTask(task);
	}

	/**
	 * Every chapter gets type 1 and the variable name c followed by its id.
	 */
	private static Chapter chapter(int id, int parent, String name, String properties) {
		Chapter chapter = new Chapter();
		chapter.setChapterId(id);
		chapter.setParent(parent);
		chapter.setType(1);
		chapter.setVarname("c" + id);
		chapter.setName(name);
		chapter.setElementProperties(properties);
		return chapter;
	}

	/**
	 * Each question has type 3, chapter 1 and no direct or coded answers; storeQuestionnaire moves
	 * it to its own chapter when overview is on.
	 */
	private static BQuestion question(int id, String varname, String text, String properties) {
		BQuestion question = new BQuestion();
		question.setQuestionId(id);
		question.setVarname(varname);
		question.setType(3);
		question.setChapterid(1);
		question.setText(text);
		question.setElementProperties(properties);
		question.setDirectAnswers(new IBChoiceAnswer[0]);
		question.setCodedAnswers(new IBChoiceAnswer[0]);
		return question;
	}

	/** Shop, city and notes, one screen each. */
	private QuestionTypeActivity startVisit() throws Exception {
		storeQuestionnaire(false, "", question(2, "shop", "Which shop?", ""), question(3, "city", "Which city?", ""),
				question(4, "notes", "Notes", ""));
		return startSurvey();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			done.await(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds (a server answer arrives on other threads). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 400 rounds of 25 ms, about 10 seconds, then asserts the condition.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private <T extends Activity> T next(Class<T> expected) throws InterruptedException {
		// Takes the next activity the application started and builds that screen, failing if it is
		// of another class.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	private QuestionTypeActivity startSurvey() throws Exception {
		Intent category = new Intent(app, MQuestStart.class).putExtra("category", "none");
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class, category).setup().get();
		settle();
		// Drains every activity the start screen launched, so next later sees only the survey
		// screen.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens the start screen opened on its own
		}
		// The first list item is the task storeQuestionnaire generated.
		shadowOf((ListView) start.findViewById(R.id.start_screen_task_list)).performItemClick(0);
		settle();
		return next(QuestionTypeActivity.class);
	}

	/** Runs a menu command of the survey screen and starts the helper screen it asks a result of. */
	private static <T extends Activity> T openFor(QuestionTypeActivity survey, int command, Class<T> screen)
			throws InterruptedException {
		// Each test passes the menu item id that must start the given screen, which the assertion
		// below checks; the request is taken here, so results are later handed back with
		// receiveResult.
		shadowOf(survey).clickMenuItem(command);
		settle();
		Intent intent = shadowOf(survey).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String questionText(QuestionTypeActivity survey) {
		return survey.getController().getCurrentSurveyElement().getText();
	}

	@Test
	public void editedNotesAreStoredWithTheSurvey() throws Exception {
		QuestionTypeActivity survey = startVisit();
		SurveyNotesActivity notes = openFor(survey, 28, SurveyNotesActivity.class);
		((EditText) notes.findViewById(R.id.mq_survey_notes_edit_text)).setText("Door was closed");
		// The back key ends the notes screen with its result, which the survey screen receives and
		// stores as question 4's answer.
		notes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity result = shadowOf(notes);
		shadowOf(survey).receiveResult(new Intent(app, SurveyNotesActivity.class), result.getResultCode(),
				result.getResultIntent());
		assertEquals("Door was closed", survey.getController().getResponse(4).getResponseText());
	}

	@Test
	public void notesTypedBeforeLeavingTheAppAreKeptOnReturn() throws Exception {
		QuestionTypeActivity survey = startVisit();
		shadowOf(survey).clickMenuItem(28);
		settle();
		ActivityController<SurveyNotesActivity> notes = Robolectric.buildActivity(SurveyNotesActivity.class,
				shadowOf(survey).getNextStartedActivityForResult().intent).setup();
		((EditText) notes.get().findViewById(R.id.mq_survey_notes_edit_text)).setText("Door was closed");
		// the user switches to another app and comes back
		notes.pause().stop().restart().start().resume();
		notes.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity result = shadowOf(notes.get());
		shadowOf(survey).receiveResult(new Intent(app, SurveyNotesActivity.class), result.getResultCode(),
				result.getResultIntent());
		assertEquals("Door was closed", survey.getController().getResponse(4).getResponseText());
	}

	@Test
	public void chosenLanguageReshowsTheQuestionInIt() throws Exception {
		QuestionTypeActivity survey = startVisit();
		SurveyLanguageSelectActivity select = openFor(survey, 15, SurveyLanguageSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.mq_survey_language_select_recycler_view);
		// The list must be measured and laid out before view holders exist; position 1 is the
		// second language, de.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mq_survey_language_select_item_container)
				.performClick();
		select.findViewById(R.id.mq_root_fab).performClick();
		shadowOf(survey).receiveResult(new Intent(app, SurveyLanguageSelectActivity.class),
				shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The survey screen restarts itself in the new language, so the test builds the next
		// started survey screen; the question text here is the same in both languages.
		settle();
		QuestionTypeActivity reshown = next(QuestionTypeActivity.class);
		assertEquals("de", reshown.getController().getQuestionnaire().getCurrentLanguage());
		assertEquals("Which shop?", questionText(reshown));
	}

	@Test
	public void chosenNavigationItemJumpsToItsQuestion() throws Exception {
		// With overview on, the navigation list shows the per-question chapters by variable name,
		// and position 1 is city.
		storeQuestionnaire(true, "", question(2, "shop", "Which shop?", ""), question(3, "city", "Which city?", ""));
		QuestionTypeActivity survey = startSurvey();
		NavigationSelect navigation = openFor(survey, 32, NavigationSelect.class);
		RecyclerView list = navigation.findViewById(R.id.mq_survey_navigation_select_recycler_view);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View city = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("city", ((TextView) city.findViewById(R.id.mq_survey_navigation_select_item_label)).getText().toString());
		city.performClick();
		settle();
		assertEquals("Which city?", questionText(next(QuestionTypeActivity.class)));
	}

	/** Asks the server for the shop's record from the survey screen of a shop and city question. */
	private RecyclerView lookUp(String shop) throws Exception {
		// The chapter is composite with the request path shops; the shop answer is sent as context
		// under the key shop, and the city answer is filled from the reply's key city.
		storeQuestionnaire(false, "composite=true\nsurvey_data_request_path=shops",
				question(2, "shop", "Which shop?", "survey_data_request_context=true\nsurvey_data_request_context_key=shop"),
				question(3, "city", "Which city?", "survey_data_request_response_key=city"));
		QuestionTypeActivity survey = startSurvey();
		RecyclerView content = survey.findViewById(R.id.survey_recycler_view);
		inputs(content).get(0).setText(shop);
		// Menu item 102 sends the lookup; its answer arrives on other threads, so callers await
		// it.
		shadowOf(survey).clickMenuItem(102);
		return content;
	}

	@Test
	public void dataLookupFillsTheAnswersFromTheServer() throws Exception {
		RecyclerView content = lookUp("Corner shop");
		// The test expects the server's record for this shop to fill the city with Berlin.
		await(() -> "Berlin".equals(inputs(content).get(1).getText().toString()));
	}

	@Test
	public void dataLookupWithoutARecordSaysSoAndLeavesTheAnswers() throws Exception {
		RecyclerView content = lookUp("Kiosk");
		// For this shop the test expects the not-found text in an alert dialog, with the city
		// input left empty.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NOT_FOUND")
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("", inputs(content).get(1).getText().toString());
	}

	/** The text inputs of the survey screen's content, laid out anew. */
	private static List<EditText> inputs(RecyclerView content) {
		content.measure(0, 0);
		// A layout 4000 pixels high makes the list bind all its rows, so the inputs of every
		// question on the screen are found.
		content.layout(0, 0, 480, 4000);
		List<EditText> found = new ArrayList<>();
		collect(content, found);
		return found;
	}

	private static void collect(View view, List<EditText> found) {
		// Views are visited depth first, so inputs are listed in screen order; for a view that is
		// not a group the loop ends at once.
		if (view.getId() == R.id.input_edit_text) {
			found.add((EditText) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), found);
		}
	}

	@Test
	public void ticketLinkInTheQuestionDownloadsAndShowsTheAttachment() throws Exception {
		storeQuestionnaire(false, "", question(2, "shop", "See <a href=\"mta://tickets/7/receipt.png\">receipt</a>", ""));
		QuestionTypeActivity survey = startSurvey();
		WebView text = survey.findViewById(R.id.qntype_question_webview);
		// The web view client's URL hook is called directly, as a tap on the link would; the
		// download is done once the survey starts the viewer.
		shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "mta://tickets/7/receipt.png");
		await(() -> shadowOf(survey).peekNextStartedActivity() != null);
		File stored = MediaAttachmentController.getTicketAttachmentFile("receipt.png",
				survey.getController().getTaskId(), "visit");
		// The stored file must equal the server's file byte for byte, and the viewer's HTML must
		// name it.
		assertArrayEquals(Files.readAllBytes(SERVER.data().resolve("v1/tickets/7/receipt.png")), Files.readAllBytes(stored.toPath()));
		ImageWebviewActivity viewer = Robolectric.buildActivity(ImageWebviewActivity.class,
				shadowOf(survey).getNextStartedActivity()).setup().get();
		String html = shadowOf((WebView) viewer.findViewById(R.id.mq_webview_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("receipt.png"));
	}

	@Test
	public void chapterLinkWithoutParameterInTheQuestionIsIgnored() throws Exception {
		storeQuestionnaire(false, "", question(2, "shop", "See <a href=\"chapter://visit\">the visit</a>", ""));
		QuestionTypeActivity survey = startSurvey();
		WebView text = survey.findViewById(R.id.qntype_question_webview);
		// A chapter link without a parameter is not handled, so the client returns false and the
		// question stays as it was.
		assertFalse(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "chapter://visit"));
		settle();
		assertEquals("See <a href=\"chapter://visit\">the visit</a>", questionText(survey));
	}

	@Test
	public void logsOpenAsStaticTextFromTheAboutScreen() throws Exception {
		// The about screen is opened on its own, not from a survey, and its logs button starts a
		// static text viewer.
		AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		View logs = about.findViewById(R.id.app_logs);
		logs.performClick();
		StaticTextWebViewActivity viewer = next(StaticTextWebViewActivity.class);
		assertEquals("Application logs", viewer.getTitle().toString());
		String html = shadowOf((WebView) viewer.findViewById(R.id.mq_webview_content)).getLastLoadDataWithBaseURL().data;
		// The logs are loaded as HTML, with their text inside a pre element.
		assertTrue(html, html.startsWith("<html>") && html.contains("<pre id=\"text\">"));
	}
}
