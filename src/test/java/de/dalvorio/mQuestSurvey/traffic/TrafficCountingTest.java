package de.dalvorio.mQuestSurvey.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLStopObject;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.bl.StopsAclSource;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;
import de.dalvorio.mQuest.traffic.model.StopListEntry;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.custom.traffic.CountTabsActivity;
import de.dalvorio.mQuestSurvey.custom.AbstractAndroidQningModule;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.QuestionTypesTest;
import de.dalvorio.mQuestSurvey.survey.content.SurveyElementContentProviderFactory;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountCategorySelectActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.RideNumberActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.IncrementCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ShowAddCommentDialogCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ShowCorrectCountDialogCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.commands.PreQningStartCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ResultSyncCommando;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Traffic counting as the app runs it: the start of a counting questionnaire asks for the ride number, the ride
 * gets the stops of its route, and the counter counts, corrects and comments per stop, warned by the count rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficCountingTest {

	/**
	 * One server serves the whole class; only endedRideIsUploadedWithItsCountsByTheNextSync points
	 * the app at it, after its ride has ended.
	 */
	@ClassRule
	public static final StandInServer SERVER = new StandInServer("syncserver");

	private static final String QNNAIRE = "traffic";

	private static final String TASK = "ride-task";

	private Activity activity;

	@Before
	public void startAppWithTimetable() throws Exception {
		// Resets MQuest's singleton, its service listener and the static state of the count and
		// ride logic, so a ride or counts from a previous test do not leak into this one.
		Field mQuest = MQuest.class.getDeclaredField("instance");
		mQuest.setAccessible(true);
		mQuest.set(null, null);
		MQuest.setServiceListener(null);
		CountModuleBLImpl.cleanUp();
		RideBL.cleanRideBL();
		// Builds the app context on the application directly, without a launcher activity, then
		// waits for its background start-up.
		MQuest.getInstance(RuntimeEnvironment.getApplication());
		settle();
		// The properties switch on the first and last stop check, define category 1 Adults with
		// the limit string 2;; and category 2 Bikes. The warning test relies on that limit of 2.
		storeQuestionnaire("product_name=traffic\ntraffic_count_validation_at_first_and_last_stop=true\n"
				+ "traffic_count_category_configuration_1=Adults;111\ntraffic_count_limit_cat_1=2;;\n"
				+ "traffic_count_category_configuration_2=Bikes;110");
		TaskTransferObject task = new TaskTransferObject();
		task.setId(TASK);
		task.setName("Ride");
		task.setQuestionnaireName(QNNAIRE);
		task.setTaskType(101);
		AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeOrUpdateTask(task);
		RideListEntry ride = new RideListEntry();
		ride.setRideId("4711");
		ride.setRideName("Line 7");
		ride.setRouteId("R7");
		// The single ride entry, id 4711 on route R7, is the ride that the ride number 4711
		// entered in startRide must find.
		storeAcl("RideIdRideNameRouteId.iacl", new SLRideObject(ride));
		// One loop fills both arrays, so route entry i and stop entry i share the stop id S(i+1),
		// with stop index i+1 and the name Stop (i+1).
		StrListRSObj[] route = new StrListRSObj[3];
		StrListRSObj[] stops = new StrListRSObj[3];
		for (int i = 0; i < 3; i++) {
			RouteListEntry entry = new RouteListEntry();
			entry.setRouteId("R7");
			entry.setStopId("S" + (i + 1));
			entry.setStopIndex(i + 1);
			route[i] = new SLRouteObject(entry);
			StopListEntry stop = new StopListEntry();
			stop.setStopId("S" + (i + 1));
			stop.setStopName("Stop " + (i + 1));
			stops[i] = new SLStopObject(stop);
		}
		storeAcl("RouteIdStopIdxStopId.iacl", route);
		storeAcl("StopIdStopName.iacl", stops);
		// A plain activity serves as the context for the commands; the app's own screens are built
		// later from the intents they start.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a minimal counting questionnaire in memory: version 1, one question 2 named age in
	 * chapter 1 under root chapter 0, and the given element properties. It is stored through the
	 * questionnaire DAO as serialized container bytes, with its chapters stored separately.
	 */
	private static void storeQuestionnaire(String properties) throws Exception {
		BQuestionnaireWrapper questionnaire = new BQuestionnaireWrapper();
		questionnaire.setQuestionnaireId(QNNAIRE);
		questionnaire.setVersion(1);
		questionnaire.setType(0);
		questionnaire.setElementproperties(properties);
		BQuestion question = new BQuestion();
		question.setQuestionId(2);
		question.setVarname("age");
		question.setType(3);
		question.setChapterid(1);
		question.setText("Age?");
		question.setDirectAnswers(new IBChoiceAnswer[0]);
		question.setCodedAnswers(new IBChoiceAnswer[0]);
		questionnaire.getQuestions().put(Integer.valueOf(2), question);
		Chapter root = new Chapter();
		root.setChapterId(0);
		root.setParent(-1);
		Chapter chapter = new Chapter();
		chapter.setChapterId(1);
		chapter.setType(1);
		chapter.setVarname("c1");
		chapter.setParent(0);
		SortedHashtable questions = new SortedHashtable();
		questions.put(2, 2);
		// The tree entry for chapter 1 holds question 2, the only question.
		questionnaire.getQuestionnaireTree().put(1, questions);
		questionnaire.setChapterEntities(Arrays.asList(root, chapter));
		QuestionnaireContainer container = new QuestionnaireContainer();
		container.setQuestionnaire(questionnaire);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));
		AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().storeQuestionnaire(QNNAIRE,
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "traffic");
		AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().storeChapterOfQuestionnaire(QNNAIRE,
				questionnaire.getChapterEntities());
	}

	private static void storeAcl(String name, StrListRSObj... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (StrListRSObj entry : entries) {
			// All entries are externalized one after another into a single byte stream, which is
			// then stored as one autocompletion list of the task and questionnaire under the given
			// name.
			entry.externalize(new DataOutputStream(bytes));
		}
		AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO().storeAutoCompletionList(TASK, QNNAIRE, name,
				new ByteArrayInputStream(bytes.toByteArray()), null);
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			// Here a wait that times out fails the test through assertTrue instead of running on.
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Intent nextStarted() {
		// Activities started from any context are recorded on the application's shadow, so the
		// next started intent is taken from there.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the survey of the task, enters the ride number and picks both categories. */
	private IRide startRide() throws Exception {
		// For this counting questionnaire the start command opens the ride number screen; the
		// assertion below checks that it does.
		new PreQningStartCommand(activity, TASK, -1, QNNAIRE).run();
		Intent rideNumber = nextStarted();
		assertEquals(RideNumberActivity.class.getName(), rideNumber.getComponent().getClassName());
		RideNumberActivity screen = Robolectric.buildActivity(RideNumberActivity.class, rideNumber).setup().get();
		LinearLayout answer = screen.findViewById(R.id.qntype_choice_answer_container);
		((EditText) answer.getChildAt(answer.getChildCount() - 1)).setText("4711");
		screen.findViewById(R.id.questioning_navigation_bar_right_button).performClick();
		settle();

		// The category selection follows the ride number; confirming it as it opens starts the
		// ride, and the questionnaire's active ride is returned.
		Intent categories = nextStarted();
		assertEquals(CountCategorySelectActivity.class.getName(), categories.getComponent().getClassName());
		CountCategorySelectActivity select = Robolectric.buildActivity(CountCategorySelectActivity.class, categories)
				.setup().get();
		select.findViewById(R.id.questioning_navigation_bar_right_button).performClick();
		settle();
		return RideBL.getInstance().getActiveRide(QNNAIRE);
	}

	@Test
	public void rideNumberStartsTheRideWithTheStopsOfItsRoute() throws Exception {
		IRide ride = startRide();

		assertEquals(4711L, ride.getRideID());
		assertEquals("Line 7", ride.getRideName());
		assertEquals(1, ride.getCat2());
		CountController counts = CountController.getInstance(activity);
		// The three stops of R7 give three list items; counts are addressed by stop index, so
		// getCount(2) is S2, and the end stop index is 3.
		assertEquals(3, counts.getNumberOfListItems());
		assertEquals("Stop 2", counts.getCount(2).getStopName());
		assertEquals(3, counts.getEndStopIndex());

		// the survey screen's count button opens the count tabs
		AbstractAndroidQningModule module = AndroidModuleFactory.getQuestioningModule(
				AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaire(QNNAIRE, ""));
		// The module needs an activity from which to start the count tabs before startCommand.
		module.setActivity(activity);
		module.startCommand();
		assertEquals(CountTabsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void routeWhoseStopIndicesSkipANumberIsCountedAtEveryStop() throws Exception {
		// Replaces the route with stop indices 1, 2 and 4 before the ride starts, so startRide
		// already sees the gap at 3.
		StrListRSObj[] route = new StrListRSObj[3];
		int[] stopIndices = { 1, 2, 4 };
		for (int i = 0; i < 3; i++) {
			RouteListEntry entry = new RouteListEntry();
			entry.setRouteId("R7");
			entry.setStopId("S" + (i + 1));
			entry.setStopIndex(stopIndices[i]);
			route[i] = new SLRouteObject(entry);
		}
		storeAcl("RouteIdStopIdxStopId.iacl", route);
		startRide();
		// The list gets one item per stop index from 1 to 4, the skipped index 3 included. S3
		// therefore sits at item 4 as Stop 3, and item 3 still takes a category 1 in count.
		new IncrementCommand(activity, 1, 1, 3, 2, null).execute();

		CountController counts = CountController.getInstance(activity);
		assertEquals(4, counts.getNumberOfListItems());
		assertEquals(1, counts.getCount(3).getCat1In());
		assertEquals("Stop 3", counts.getCount(4).getStopName());
	}

	@Test
	public void countsInAndOutPerStopAndCategory() throws Exception {
		startRide();
		// Arguments are amount, category, stop and count indicator; indicator 2 counts in and 1
		// counts out. Category 1 in at stop 1 goes +1, +1, −1 and ends at 1, and one category 2
		// out is counted at stop 2.
		new IncrementCommand(activity, 1, 1, 1, 2, null).execute();
		new IncrementCommand(activity, 1, 1, 1, 2, null).execute();
		new IncrementCommand(activity, 1, 2, 2, 1, null).execute();
		new IncrementCommand(activity, -1, 1, 1, 2, null).execute();

		// Reads the first count of the active ride back from the DAO, which shows the increments
		// were persisted and not only held by the controller.
		ICount first = (ICount) AbstractQuestioningBaseFactory.getInstance().getCountDataDAO()
				.getCounts(RideBL.getInstance().getActiveRide(QNNAIRE).getUniqueRideID()).get(0);
		assertEquals(1, first.getCat1In());
		assertEquals(1, CountController.getInstance(activity).getCount(2).getCat2Out());
		assertEquals(1, CountController.getInstance(activity).getCountCategorySums(0)[1]);
	}

	@Test
	public void correctionAndCommentAreStoredAtTheStop() throws Exception {
		startRide();
		// A one-element array lets the lambda record the new values it is called with.
		int[][] reported = new int[1][];
		// Opens the correction dialog for the first category at stop 2; the dialog appears once
		// the looper runs, and DialogFactory returns the one currently shown.
		new ShowCorrectCountDialogCommand(activity, CountConfig.instance().getCategories(true)[0], 2, true,
				(category, oldValues, newValues) -> reported[0] = newValues).execute();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = DialogFactory.getCurrentActiveDialog();
		((EditText) dialog.findViewById(R.id.in_text)).setText("5");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		new ShowAddCommentDialogCommand(activity, 2, () -> { }).execute();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = DialogFactory.getCurrentActiveDialog();
		((EditText) dialog.findViewById(R.id.comment_text)).setText("crowded");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		ICount stop = CountController.getInstance(activity).getCount(2);
		assertEquals(5, stop.getCat1In());
		assertEquals(5, reported[0][1]);
		assertEquals("crowded", stop.getComment());
	}

	/** Counts one more at the stop and checks it as the count screen does; true if the counter is warned. */
	private boolean warns(int stop, int countIndicator) {
		CountController controller = CountController.getInstance(activity);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		IncrementCommand command = new IncrementCommand(activity, 1, 1, stop, countIndicator, null);
		command.execute();
		CountValidation.INSTANCE.validateLimitsOnIncrement(countIndicator, CountConfig.instance().getCategories(true)[0],
				command, controller, activity);
		CountValidation.INSTANCE.validateCountValueIncrement(countIndicator, command, controller, activity);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog() != before;
	}

	@Test
	public void limitsAndFirstAndLastStopRulesWarnTheCounter() throws Exception {
		startRide();
		// Loads the category limits from the stored questionnaire's properties before any count is
		// checked.
		CountConfig.instance().initializeCategoryLimits(
				AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaire(QNNAIRE, ""));

		// Counting in at stop 2 against the limit of 2: counts 1 and 2 stay within it, the third
		// crosses it and warns, and the fourth is already above it and does not warn again. Out at
		// the first stop warns, out at stop 2 does not, and in at the last stop 3 warns.
		assertFalse(warns(2, 2));
		assertFalse(warns(2, 2));
		assertTrue("in limit 2 crossed", warns(2, 2));
		assertFalse("already above the limit", warns(2, 2));
		assertTrue("out at the first stop", warns(1, 1));
		assertFalse(warns(2, 1));
		assertTrue("in at the last stop", warns(3, 2));

		// As the assertions show, in 5;;7 the first field limits indicator 2 to 5, so 5 to 6
		// exceeds it. The empty middle field leaves indicator 1 unlimited, and the third field
		// limits indicator 3 to 7. The four-field string yields no exceeded limit, even for 1 to 2
		// at indicator 2.
		CategoryLimits limits = CategoryLimitsKt.parseLimits("5;;7");
		assertTrue(limits.exceeded(2, 5, 6).getExceedsLimit());
		assertFalse(limits.exceeded(1, 100, 101).getExceedsLimit());
		assertTrue(limits.exceeded(3, 7, 9).getExceedsLimit());
		assertFalse(CategoryLimitsKt.parseLimits("1;2;3;4").exceeded(2, 1, 2).getExceedsLimit());
	}

	@Test
	public void endedRideIsUploadedWithItsCountsByTheNextSync() throws Exception {
		startRide();
		// One category 1 in at stop 2, which the uploaded counts must show.
		new IncrementCommand(activity, 1, 1, 2, 2, null).execute();
		// the manning column of the count tabs (count indicator 3)
		new IncrementCommand(activity, 1, 1, 2, 3, null).execute();
		AbstractAndroidQningModule module = AndroidModuleFactory.getQuestioningModule(
				AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaire(QNNAIRE, ""));
		module.setActivity(activity);
		module.startCommand();
		CountTabsActivity tabs = Robolectric.buildActivity(CountTabsActivity.class, nextStarted()).setup().get();
		shadowOf(tabs).clickMenuItem(103);
		// the confirmation of DialogFactory confirms itself under the tests (GlobalTestInformation)
		settle();
		// the ended ride stays on the device for the next sync
		assertFalse(((IRide) AbstractQuestioningBaseFactory.getInstance().getCountDataDAO().getAllRides(QNNAIRE).get(0)).isActive());

		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		SERVER.pointAppHere(properties);
		new ResultSyncCommando(activity, new String[] { QNNAIRE }).startCommand();
		settle();

		JsonNode uploaded;
		try (Stream<Path> rides = Files.list(SERVER.data().resolve("uploads/traffic/" + QNNAIRE))) {
			uploaded = new ObjectMapper().readTree(rides.findFirst().get().toFile());
		}
		assertEquals(4711, uploaded.get("rideID").asLong());
		// One count entry per stop; entry 1 is stop 2, and index 0 of its in and manning arrays
		// holds the two category 1 counts made above.
		assertEquals(3, uploaded.get("counts").size());
		assertEquals(1, uploaded.get("counts").get(1).get("in").get(0).asInt());
		assertEquals(1, uploaded.get("counts").get(1).get("manning").get(0).asInt());
		// Once uploaded, the ride no longer remains on the device.
		assertTrue(AbstractQuestioningBaseFactory.getInstance().getCountDataDAO().getAllRides(QNNAIRE).isEmpty());
	}

	/** Shows a stop question of the running survey and picks the stop in the given list row. */
	private static BQuestion answerStop(int choiceType, int listRows, int row) {
		BQuestion question = new BQuestion();
		// The choice type doubles as the question id and is the choice type handed to the stops
		// list source below.
		question.setQuestionId(choiceType);
		question.setType(3);
		question.setChoicetype(choiceType);
		question.setVarname("stop" + choiceType);
		question.setResponse(new BResponse());
		// the survey of data set 12: the engine hands out the stops list of the ride for these choice types
		QuestionTypesTest.SurveyActivity.next = (IQuestionTypeController) Proxy.newProxyInstance(
				TrafficCountingTest.class.getClassLoader(), new Class<?>[] { IQuestionTypeController.class }, (proxy, m, a) -> {
					switch (m.getName()) {
					case "getACLList": return new StopsAclSource(TASK, QNNAIRE, 12, choiceType);
					case "getQnnaireName": return QNNAIRE;
					case "getRecordResultID": return 12;
					default: return QuestionTypesTest.none(m.getReturnType());
					}
				});
		AbstractSurveyElementContentProvider stops = SurveyElementContentProviderFactory.createContentProvider(
				Robolectric.buildActivity(QuestionTypesTest.SurveyActivity.class).get(), question, false);
		// The provider counts one item besides the stop rows it offers.
		assertEquals(1 + listRows, stops.getItemCount());
		View choice = new View(RuntimeEnvironment.getApplication());
		choice.setId(R.id.choice_input_container);
		// The click is passed a bare view carrying the choice container id; prepareResponse then
		// fills the question's response, which the caller reads.
		stops.onItemClicked(row, choice);
		stops.prepareResponse();
		return question;
	}

	@Test
	public void stopQuestionsOfferTheStopsOfTheRideAndExitStopsAfterTheEntry() throws Exception {
		startRide();
		// Choice type 15 offers all three stops; row 2 picks Stop 2, which is stored as both the
		// response text and the ACL key.
		BQuestion entry = answerStop(15, 3, 2);
		assertEquals("Stop 2", entry.getResponse().getResponseText());
		assertEquals("Stop 2", entry.getResponse().getResponseAclKey());
		// the exit stop offers only the stops after the entry stop
		assertEquals("Stop 3", answerStop(16, 1, 1).getResponse().getResponseText());
	}
}
