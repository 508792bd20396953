/*
 * Robolectric tests that feed each question type through the content-provider factory into a
 * RecyclerView with a SurveyViewAdapter, act on the bound rows as a user would, then call
 * prepareResponse and check the question's BResponse. setUp installs a test base factory and sets
 * SurveyActivity.next to a proxy controller before building the activity, because the activity's
 * constructor copies next into its controller. tearDown clears the app's singleton through
 * reflection. The static helpers install, stopApp, none and question are also used by
 * SurveyScreenQuestionTypesTest.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.dalvorio.mQuest.TestBaseFactory;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.content.SurveyElementContentProviderFactory;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.IReadNfcComplete;

/**
 * Each question type as the survey screen shows it: the factory picks the provider for the
 * question, the rows are bound in a list, the user answers in the rows and the provider writes the
 * response that the engine stores.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTypesTest {

	/** The survey screen with the controller of a running survey. */
	public static class SurveyActivity extends QuestionTypeActivity {
		/**
		 * Read only by the constructor, so it must be assigned before Robolectric builds the
		 * activity; a built activity keeps whatever proxy was current at that moment.
		 */
		public static IQuestionTypeController next;

		public SurveyActivity() {
			// Assigns the inherited controller field at construction, before any lifecycle
			// callback could read it.
			controller = next;
		}
	}

	/**
	 * Returned by the controller proxy's getQuestionnaire; its id is set to "Q" in setUp.
	 */
	private final BQuestionnaire questionnaire = new BQuestionnaire();
	private SurveyActivity activity;
	/**
	 * Both are set by show, so each test must call show before row or prepareResponse; the
	 * drag-and-drop test sets provider directly and uses no list.
	 */
	private AbstractSurveyElementContentProvider provider;
	private RecyclerView list;

	/** The value a stand-in gives for a call it does not answer. */
	public static Object none(Class<?> type) {
		// Proxies call this for every method they do not handle; a proxy returning null for a
		// primitive return type throws NullPointerException, so boolean, int and long get false, 0
		// and 0L.
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		return null;
	}

	/**
	 * Installs the test base factory with the app's branding colour and, where given, the engine's
	 * survey delegate and the lists of the survey.
	 */
	static TestBaseFactory install(IQuestioningBD engine, IAutoCompletionDAO lists) {
		// Overrides three getters of the test factory and keeps the other defaults.
		TestBaseFactory factory = new TestBaseFactory() {
			private IQuestioningEnvAdaptor branded;

			@Override
			public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
				// Wraps the default adaptor once and caches the wrapper, so repeated calls return
				// the same proxy.
				if (branded == null) {
					IQuestioningEnvAdaptor env = super.getQuestioningEnvAdaptor();
					// Any method whose name ends in "aryColor" returns the fixed colour string;
					// every other call is forwarded to the wrapped adaptor by reflection.
					branded = (IQuestioningEnvAdaptor) Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class<?>[] { IQuestioningEnvAdaptor.class }, (proxy, m, a) -> m.getName().endsWith("aryColor")
									? "#FF0D5CAB" : m.invoke(env, a));
				}
				return branded;
			}

			@Override
			public IQuestioningBD getQuestioningBD() {
				// A null engine or list DAO falls back to the superclass's default, which is what
				// setUp gets by passing null for both.
				return engine != null ? engine : super.getQuestioningBD();
			}

			@Override
			public IAutoCompletionDAO getAutoCompeletionDAO() {
				return lists != null ? lists : super.getAutoCompeletionDAO();
			}
		};
		// Reset, register, then load the configuration from the new factory's properties DAO, so
		// later lookups see this factory and not one left over from an earlier test.
		AbstractQuestioningBaseFactory.reset();
		AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(factory);
		MQuestConfiguration.initializeConfig(factory.getMQuestPropertiesDAO());
		// the app's service runs while a survey is shown (it keeps the factory installed here)
		MQuest.getInstance(RuntimeEnvironment.getApplication());
		return factory;
	}

	/** Ends the app's service, as the next test starts it anew. */
	static void stopApp() {
		try {
			// Sets the static field "instance" to null, so the next getInstance builds a new
			// service; a missing or inaccessible field fails the test as an AssertionError.
			Field instance = MQuest.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void tearDown() {
		stopApp();
	}

	@Before
	public void setUp() {
		// Must run before the activity is built, since the screen's views read the configuration
		// and branding from the installed factory.
		install(null, null);
		questionnaire.setQuestionnaireId("Q");
		// Answers four survey queries with the questionnaire, its name "Q", result id 12 and
		// varname "V"; all other calls get the defaults from none.
		SurveyActivity.next = (IQuestionTypeController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestionTypeController.class }, (proxy, m, a) -> {
					switch (m.getName()) {
					case "getQuestionnaire": return questionnaire;
					case "getQnnaireName": return "Q";
					case "getRecordResultID": return 12;
					case "getMediaVarname": return "V";
					default: return none(m.getReturnType());
					}
				});
		// get() only constructs the activity without driving its lifecycle; it serves as the
		// context for providers, adapters and views.
		activity = Robolectric.buildActivity(SurveyActivity.class).get();
	}

	/**
	 * Builds a question with id 7, varname "V" and one choice per text: choice i gets id i+1,
	 * question id 7 and code "i+1", so "red", "green" become ids 1, 2 with codes "1", "2". The
	 * flag set for texts starting with "!" is what makes "!none" deselect the others in the
	 * multi-choice test. A fresh BResponse gives prepareResponse somewhere to write.
	 */
	static BQuestion question(int type, int choiceType, String... choices) {
		BQuestion question = new BQuestion();
		question.setQuestionId(7);
		question.setType(type);
		question.setChoicetype(choiceType);
		question.setVarname("V");
		BChoiceAnswer[] answers = new BChoiceAnswer[choices.length];
		for (int i = 0; i < choices.length; i++) {
			answers[i] = new BChoiceAnswer(i + 1, 7, String.valueOf(i + 1), choices[i], false, choices[i].startsWith("!"), null);
		}
		question.setAllChoiceAnswers(answers);
		question.setResponse(new BResponse());
		return question;
	}

	/** Shows the question in a list as the survey screen does. */
	private void show(BQuestion question) {
		// The factory picks the provider class from the question's type and choice type.
		provider = SurveyElementContentProviderFactory.createContentProvider(activity, question, false);
		SurveyViewAdapter adapter = new SurveyViewAdapter(Collections.singletonList(provider), activity);
		// Called on the adapter before it is attached to the list.
		adapter.didInitializeContentProviders();
		list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		// RecyclerView binds only rows that are laid out, so an exact 1080 by 20000 layout keeps
		// every row on screen and findViewHolderForAdapterPosition can reach any of them.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
	}

	private View row(int position) {
		// The position must be a row laid out by show; otherwise there is no view holder.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Keeps only choices still flagged selected, in the order the response lists them.
	 */
	private static List<String> selected(BQuestion question) {
		List<String> texts = new ArrayList<>();
		for (IChoice choice : question.getResponse().getSelectedChoices()) {
			if (choice.isSelected()) {
				texts.add(choice.getText());
			}
		}
		return texts;
	}

	@Test
	public void choicesAreStoredAsSelectedChoices() {
		// Type 1 has no header row, so rows 0 to 2 are red, green, blue; the second click replaces
		// the first and only "blue" remains.
		BQuestion single = question(1, 0, "red", "green", "blue");
		show(single);
		row(1).performClick();
		row(2).performClick();
		provider.prepareResponse();
		assertEquals(Collections.singletonList("blue"), selected(single));

		// multiple choice with the toggle row first; "!none" excludes the others
		BQuestion multi = question(2, 0, "red", "green", "!none");
		// The toggle row takes position 0 and shifts the choices to positions 1 to 3.
		multi.setElementProperties("questioning_question_mcms_show_toggle=true");
		show(multi);
		row(1).performClick();
		row(2).performClick();
		provider.prepareResponse();
		assertEquals(List.of("red", "green"), selected(multi));
		// Clicking "!none" clears red and green.
		row(3).performClick();
		provider.prepareResponse();
		assertEquals(List.of("!none"), selected(multi));
		// Clicking red after "!none" drops "!none" again.
		row(1).performClick();
		provider.prepareResponse();
		assertEquals(List.of("red"), selected(multi));
		// From {red} the toggle selects red and green but leaves "!none" out.
		row(0).findViewById(R.id.mcms_toggle).performClick();
		provider.prepareResponse();
		assertEquals(List.of("red", "green"), selected(multi));
	}

	@Test
	public void codedAnswerReplacesTheTypedText() {
		// A type 3 question with no choices shows the text input at row 0 and the coded answer at
		// row 1.
		BQuestion text = question(3, 0);
		BChoiceAnswer dontKnow = new BChoiceAnswer(9, 7, "99", "don't know", false, true, null);
		text.setCodedAnswers(new IBChoiceAnswer[] { dontKnow });
		show(text);
		((EditText) row(0).findViewById(R.id.input_edit_text)).setText("hello");
		provider.prepareResponse();
		assertEquals("hello", text.getResponse().getResponseText());

		// Choosing the coded answer clears the typed text to null and marks the coded choice
		// selected instead.
		row(1).performClick();
		provider.prepareResponse();
		assertNull(text.getResponse().getResponseText());
		assertTrue(text.getResponse().getSelectedChoices()[0].isSelected());
	}

	@Test
	public void numbersSliderDateAndTimeAreStoredAsText() {
		BQuestion number = question(4, 0);
		show(number);
		EditText field = row(0).findViewById(R.id.input_edit_text);
		// Type 4 with choice type 0 shows a field whose input type includes the number class.
		assertTrue((field.getInputType() & android.text.InputType.TYPE_CLASS_NUMBER) != 0);
		field.setText("42.5");
		provider.prepareResponse();
		assertEquals("42.5", number.getResponse().getResponseText());

		// the slider runs between the question's bounds
		BQuestion slider = question(4, 19);
		// Bounds 5 and 15 give a bar maximum of 15 - 5 = 10; progress 3 is stored as 5 + 3 = "8".
		slider.setMinvalue("5");
		slider.setMaxvalue("15");
		show(slider);
		SeekBar bar = row(0).findViewById(R.id.seek_bar_input);
		assertEquals(10, bar.getMax());
		// setProgress alone does not reach the provider; the value is only taken through the
		// listener call in shadowTouch.
		bar.setProgress(3, false);
		shadowTouch(bar, 3);
		provider.prepareResponse();
		assertEquals("8", slider.getResponse().getResponseText());

		BQuestion date = question(4, 25);
		show(date);
		DatePicker picker = row(0).findViewById(R.id.date_picker);
		// DatePicker months are zero-based, so month 0 is stored as month 1; the stored text is
		// decoded back with DateTimeUtil and compared as a year, month, day array.
		picker.updateDate(2026, 0, 31);
		provider.prepareResponse();
		assertEquals(java.util.Arrays.toString(new int[] { 2026, 1, 31 }),
				java.util.Arrays.toString(de.dalvorio.core.mese.util.DateTimeUtil.getDateOutOfCxFormat(date.getResponse().getResponseText())));

		BQuestion time = question(4, 26);
		show(time);
		TimePicker clock = row(0).findViewById(R.id.time_picker);
		clock.setHour(7);
		clock.setMinute(45);
		provider.prepareResponse();
		// The stored time decodes to an array whose first element is the hour and second the
		// minute.
		int[] stored = de.dalvorio.core.mese.util.DateTimeUtil.getTimeOutOfCxFormat(time.getResponse().getResponseText());
		assertEquals(7, stored[0]);
		assertEquals(45, stored[1]);
	}

	/**
	 * The shadow exposes the listener the provider registered, so it can be called directly.
	 */
	private static void shadowTouch(SeekBar bar, int progress) {
		// a user's drag reports the progress with fromUser=true
		org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	@Test
	public void rankListsTheChoicesInTheClickedOrder() {
		// For type 7 the choices a, b, c sit at rows 1 to 3. Clicks on c, a, b and b again remove
		// b on the second click, leaving the ranking c then a, two entries, with b no longer
		// selected.
		BQuestion rank = question(7, 0, "a", "b", "c");
		show(rank);
		row(3).performClick();
		row(1).performClick();
		row(2).performClick();
		row(2).performClick();
		provider.prepareResponse();
		IChoice[] ranked = rank.getResponse().getSelectedChoices();
		assertEquals(2, ranked.length);
		assertEquals("c", ranked[0].getText());
		assertEquals("a", ranked[1].getText());
		assertFalse(rank.getChoices()[1].isSelected());
	}

	@Test
	public void imageMapsStoreTheChoiceOfTheTappedArea() {
		// A blank 400 by 200 bitmap encoded as PNG, since the question takes the image as bytes.
		Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		BQuestion single = imageMap(1, png.toByteArray());
		show(single);
		// Three quarters of the width falls in the area split off at x 200, which belongs to
		// "right".
		tap(0.75f);
		provider.prepareResponse();
		assertEquals(List.of("right"), selected(single));

		BQuestion multi = imageMap(2, png.toByteArray());
		show(multi);
		// Tapping left, right and left again toggles left off, so only right stays selected in the
		// multiple-choice map.
		tap(0.25f);
		tap(0.75f);
		tap(0.25f);
		provider.prepareResponse();
		assertEquals(List.of("right"), selected(multi));
	}

	private static BQuestion imageMap(int type, byte[] image) {
		// Choice type 6 with image data makes the factory build an image map; the two coordinate
		// arrays split the 400-wide image at x 200.
		BQuestion question = question(type, 6, "left", "right");
		question.setImageData(image);
		((BChoiceAnswer) question.getChoices()[0]).setCoordinates(new int[] { 0, 0, 200, 200 });
		((BChoiceAnswer) question.getChoices()[1]).setCoordinates(new int[] { 200, 0, 200, 200 });
		return question;
	}

	/** Taps the image map at the share of its width, in the middle of its height. */
	private void tap(float x) {
		ImapView map = row(0).findViewById(R.id.imap_view);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, in view pixels; the map's tap handling is reached by that event
		// alone in these tests.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() * x, map.getHeight() / 2f, 0);
		map.onTouchEvent(up);
		// Returns the event to the platform's pool after use.
		up.recycle();
	}

	@Test
	public void dropPositionsAndTicketReadsAreStoredAsText() {
		// The drag-and-drop provider is driven through its drop callbacks without a list.
		BQuestion dnd = question(11, 0, "a.png", "b.png");
		provider = SurveyElementContentProviderFactory.createContentProvider(activity, dnd, false);
		String item = DragDropResponse.responseItemIdFrom(2);
		// Dropping item 2 in the grid at (30, 0) stores x 30 under its id; dropping it back in the
		// dock removes the entry, leaving an empty map.
		provider.onDropInGrid(0, null, item, new Point(30, 0));
		provider.prepareResponse();
		assertEquals(30, DragDropResponseParser.getDragAndDropResponseMap(dnd.getResponse().getResponseText()).get(item).getxCoordinate());
		provider.onDropInDock(0, null, item);
		provider.prepareResponse();
		assertTrue(DragDropResponseParser.getDragAndDropResponseMap(dnd.getResponse().getResponseText()).isEmpty());

		// Type 3 with choice type 27 and the reader property makes the provider implement
		// IReadNfcComplete; the read text becomes the response text unchanged.
		BQuestion ticket = question(3, 27);
		ticket.setElementProperties("questioning_question_nfc_reader=true");
		provider = SurveyElementContentProviderFactory.createContentProvider(activity, ticket, false);
		((IReadNfcComplete) provider).onReadComplete("E-TICKET 0815");
		provider.prepareResponse();
		assertEquals("E-TICKET 0815", ticket.getResponse().getResponseText());
	}
}
