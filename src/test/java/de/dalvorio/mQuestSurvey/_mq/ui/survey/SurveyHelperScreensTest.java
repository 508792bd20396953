/*
 * Drives the survey's helper screens under Robolectric and checks what each one shows in its web
 * view, list or text field and what result it hands back. Most tests let SurveyViewControl start a
 * screen from a plain host activity, read the recorded intent from that activity's shadow and
 * build the screen from it; the hint test builds its intent by hand. Dynamic proxies stand in for
 * the questionnaire, question, response and controller interfaces. The attachment adaptor is
 * installed before every test, and startedApp waits for the backend thread before the tests that
 * call SurveyViewControl with a controller.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.IAttachmentFileAdaptor;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItemType;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.navigation.NavigationSelect;
import de.dalvorio.mQuestSurvey._mq.ui.survey.navigation.NavigationSelectListAdapter;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.attachment.SurveyViewControl;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The survey's helper screens, started with the extras that SurveyViewControl passes, and the results they hand
 * back to the survey screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyHelperScreensTest {

	/**
	 * The questionnaire attachment folder the web views load relative images from. The app's adaptor needs the started
	 * app's storage path; for screens started without the app, the test hands in the folder.
	 */
	@Before
	public void attachmentFolder() throws Exception {
		// Hands in the test application's files directory as the base the proxy adaptor reports.
		installAttachmentFolder(RuntimeEnvironment.getApplication().getFilesDir().getPath());
	}

	/**
	 * Installs the proxy only while the static field is still null, so an adaptor already set in
	 * the same process stays in place, along with the base it was given. The proxy answers
	 * getAttachmentFileBase with the captured base and returns null for every other call.
	 */
	static void installAttachmentFolder(String base) throws Exception {
		Field field = AbstractEnvAdaptorFactory.class.getDeclaredField("attachmentFileAdaptor");
		// setAccessible lets reflection read and write the field whatever its declared access; get
		// and set take null as the target because the field is static.
		field.setAccessible(true);
		if (field.get(null) == null) {
			field.set(null, Proxy.newProxyInstance(IAttachmentFileAdaptor.class.getClassLoader(),
					new Class<?>[] { IAttachmentFileAdaptor.class },
					(p, m, a) -> m.getName().equals("getAttachmentFileBase") ? base : null));
		}
	}

	/** A survey screen of the started app. */
	private static Activity startedApp() throws InterruptedException {
		// A bare Activity is enough as host: its shadow records the intents SurveyViewControl
		// starts from it.
		Activity survey = Robolectric.buildActivity(Activity.class).setup().get();
		MQuest.getInstance(survey);
		// A latch task queued on the backend thread shows when that thread has run it; the wait
		// ends on the count-down or after 30 seconds, and the result of await is not checked, so
		// after a timeout the test carries on anyway.
		CountDownLatch ready = new CountDownLatch(1);
		BackendThread.setTodo(ready::countDown);
		ready.await(30, TimeUnit.SECONDS);
		return survey;
	}

	/** The survey's answers to the calls named (name, value, ...): empty ones otherwise. */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Object... answers) {
		// Answers are read as name and value pairs, so the array needs an even length, and the
		// first pair whose name equals the called method wins: fake(IBResponse.class,
		// "getResponseText", "first") returns "first" from getResponseText. Arguments are not
		// looked at, so every overload of a name gets the same answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(m.getName())) {
					return answers[i + 1];
				}
			}
			// Unlisted methods return 0 for int, 0L for long, false for boolean and null for any
			// other type, objects and arrays included.
			Class<?> r = m.getReturnType();
			return r == int.class ? 0 : r == long.class ? 0L : r == boolean.class ? false : null;
		});
	}

	/** The controller of the current question: its questionnaire, and "first" as the notes answer. */
	private static IQuestionTypeController control(IQuestionnaire questionnaire) {
		// This response backs the controller's getResponse, so the notes screen opens with "first"
		// as the stored text.
		IBResponse notes = fake(IBResponse.class, "getResponseText", "first");
		return (IQuestionTypeController) Proxy.newProxyInstance(IQuestionTypeController.class.getClassLoader(),
				new Class<?>[] { IQuestionTypeController.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getQuestionnaire": return questionnaire;
					case "getQnnaireName": return "shop-check";
					case "getTaskId": return "t1";
					// Expression texts come back as their first argument, unchanged, so screens
					// show the raw text passed in.
					case "getReplacedExpressionText": return a[0];
					// A new QuestionVariable is made on every call, so nothing set on one carries
					// over to the next.
					case "getQuestionVariable": return new QuestionVariable();
					case "getResponse": return notes;
					// Any other method gets 0 when it returns int and null otherwise.
					default: return m.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	/**
	 * Copies the given extras onto an explicit intent for the screen class, then runs the activity
	 * through create, start and resume.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs the tasks already posted to the main looper, so work the screen queued during setup
		// is done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void hintShowsTheTextAsHtml() {
		// The hint screen is started directly with three extras: title, text and questionnaire
		// name.
		HelpAndHintActivity activity = start(HelpAndHintActivity.class, new Intent()
				.putExtra("screen-title", "Hint").putExtra("text", "Count the shelves\nthen the doors<img src=\"shelf.png\">")
				.putExtra("questionnaire-name", "shop-check"));
		WebView web = activity.findViewById(R.id.mq_webview_content);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The newline in the text arrives as a br tag and the img tag stays as written, so the
		// text is loaded as HTML.
		assertTrue(html, html.contains("Count the shelves<br>then the doors<img src=\"shelf.png\">"));
		String base = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
		// The base URL is a file URL containing the questionnaire name, which relative image
		// sources such as shelf.png resolve against.
		assertTrue(base, base.startsWith("file:///") && base.contains("shop-check"));
		assertEquals("Hint", activity.getTitle().toString());
	}

	@Test
	public void helpNamingAnImageShowsTheImage() throws Exception {
		Activity survey = startedApp();
		// An empty file is enough, since the viewer only has to refer to it by path; mkdirs
		// creates the questionnaire's attachment folder if it is missing.
		File image = new File(MediaAttachmentController.getQuestionnaireAttachmentBasePath("shop-check"), "shelf.png");
		image.getParentFile().mkdirs();
		image.createNewFile();
		// One proxy implements the element and both question interfaces; its element property
		// marks the help text as a resource, and getHelp names the image file.
		Object question = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISurveyElement.class, IQuestion.class, IBQuestion.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getElementProperties": return "questioning_question_help_text_is_resource=true";
					case "getHelp": return "shelf.png";
					case "getHeader": return "Shelves";
					// Methods returning long get 0L, all others null.
					default: return m.getReturnType() == long.class ? 0L : null;
					}
				});
		// control(null) gives a controller whose getQuestionnaire returns null.
		SurveyViewControl.instance().presentHelp((ISurveyElement) question, control(null), survey);
		// getNextStartedActivity takes the intent presentHelp started from the host, and the image
		// viewer is built from it.
		Intent started = shadowOf(survey).getNextStartedActivity();
		ImageWebviewActivity viewer = Robolectric.buildActivity(ImageWebviewActivity.class, started).setup().get();
		WebView web = viewer.findViewById(R.id.mq_webview_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("file://" + image.getPath()));
		assertEquals("Shelves", viewer.getTitle().toString());
	}

	@Test
	public void projectDescriptionShowsTheText() throws Exception {
		Activity survey = startedApp();
		// The element properties ask for the full-screen project description; getQuestionnairedesc
		// supplies its text and getQuestionnaireId the name.
		IQuestionnaire questionnaire = fake(IQuestionnaire.class, "getElementproperties",
				"questioning_present_project_description_full_screen=true", "getQuestionnairedesc", "Visit every store",
				"getQuestionnaireId", "shop-check");
		SurveyViewControl.instance().presentProjectData(control(questionnaire), survey);
		ProjectDescriptionActivity activity = Robolectric.buildActivity(ProjectDescriptionActivity.class,
				shadowOf(survey).getNextStartedActivity()).setup().get();
		WebView web = activity.findViewById(R.id.mq_webview_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Visit every store"));
	}

	@Test
	public void storedNotesAreShownAndTheEditedOnesReturnedOnBack() throws Exception {
		Activity survey = startedApp();
		IQuestionnaire questionnaire = fake(IQuestionnaire.class, "getElementproperties",
				"questioning_survey_notes_reference=notes");
		SurveyViewControl.instance().presentSurveyNotes(control(questionnaire), survey);
		// The notes screen is started for a result, so its intent is taken from the
		// started-for-result record rather than from plain started activities.
		Intent started = shadowOf(survey).getNextStartedActivityForResult().intent;
		SurveyNotesActivity activity = Robolectric.buildActivity(SurveyNotesActivity.class, started).setup().get();
		EditText input = activity.findViewById(R.id.mq_survey_notes_edit_text);
		// The field opens with first, the text of the controller's response.
		assertEquals("first", input.getText().toString());
		input.setText("first, second");
		// Back is sent as a key-down event to the activity itself; the result it sets has code 523
		// and carries the edited text under notes-text.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(523, shadow.getResultCode());
		assertEquals("first, second", shadow.getResultIntent().getStringExtra("notes-text"));
	}

	@Test
	public void languageSelectReturnsTheChosenLanguage() throws Exception {
		Activity survey = startedApp();
		// Two languages with en current; position 1 in the list is therefore de.
		IQuestionnaire questionnaire = fake(IQuestionnaire.class, "getLanguages", new String[] { "en", "de" },
				"getCurrentLanguage", "en");
		SurveyViewControl.instance().presentSurveyLanguageSelect(control(questionnaire), survey);
		Intent started = shadowOf(survey).getNextStartedActivityForResult().intent;
		SurveyLanguageSelectActivity activity = Robolectric.buildActivity(SurveyLanguageSelectActivity.class, started)
				.setup().get();
		RecyclerView list = activity.findViewById(R.id.mq_survey_language_select_recycler_view);
		// A RecyclerView creates view holders only once it is measured and laid out; without this,
		// findViewHolderForAdapterPosition returns null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Clicking the item container at position 1 picks de; the floating action button then
		// confirms, which sets result code 5000 and puts the code under SELECTED_LANGUAGE_CODE.
		list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mq_survey_language_select_item_container).performClick();
		activity.findViewById(R.id.mq_root_fab).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(5000, shadow.getResultCode());
		assertEquals("de", shadow.getResultIntent().getStringExtra("SELECTED_LANGUAGE_CODE"));
	}

	@Test
	public void navigationListHandsOnTheChosenItem() {
		// No started app is needed here: presentNavigation takes only the host activity.
		Activity survey = Robolectric.buildActivity(Activity.class).setup().get();
		SurveyViewControl.instance().presentNavigation(survey);
		Intent started = shadowOf(survey).getNextStartedActivityForResult().intent;
		NavigationSelect activity = Robolectric.buildActivity(NavigationSelect.class, started).setup().get();
		// Both items use the first NavigationItemType; 1 and 7 are the ids read back through
		// getItemId.
		NavigationItem[] items = { new NavigationItem(1, "Overview", NavigationItemType.values()[0], 0),
				new NavigationItem(7, "Shelf count", NavigationItemType.values()[0], 1) };
		List<NavigationItem> chosen = new ArrayList<>();
		RecyclerView list = activity.findViewById(R.id.mq_survey_navigation_select_recycler_view);
		// Replacing the screen's adapter puts known items into the list, and chosen::add catches
		// the item a click hands on.
		list.setAdapter(new NavigationSelectListAdapter(activity, activity, chosen::add, Arrays.asList(items),
				null, null, null, null, 12));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("Shelf count", ((android.widget.TextView) list.findViewHolderForAdapterPosition(1).itemView
				.findViewById(R.id.mq_survey_navigation_select_item_label)).getText().toString());
		// Clicking the row at position 1 hands on the second item, whose id is 7.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals(7, chosen.get(0).getItemId());
	}
}
