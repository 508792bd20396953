package de.dalvorio.mQuestSurvey.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.activities.CorruptionHandlerActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Stream;

/**
 * A survey of the questionnaire that the start screen's sync downloads from the stand-in, as the server sends it:
 * its questions with their choices, condition and languages.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedSurveyTest {

	@ClassRule
	public static final StandInServer SERVER = new StandInServer("syncserver");

	private Application app;

	@Before
	public void startApp() throws Exception {
		app = SurveyFlowTest.launch();
		SERVER.pointAppHere(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
	}

	/** The start screen of the questionnaire's category. */
	private static MQuestStart startScreen() throws Exception {
		Intent category = new Intent(RuntimeEnvironment.getApplication(), MQuestStart.class).putExtra("category", "shops");
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class, category).setup().get();
		SurveyFlowTest.settle();
		return start;
	}

	/** Syncs with the start screen's button and taps the downloaded task. */
	public static QuestionTypeActivity syncAndStartSurvey() throws Exception {
		startScreen().findViewById(R.id.mq_root_fab).performClick();
		SurveyFlowTest.settle();
		return startSurvey();
	}

	/** Taps the downloaded task on a new start screen. */
	public static QuestionTypeActivity startSurvey() throws Exception {
		MQuestStart start = startScreen();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf((ListView) start.findViewById(R.id.start_screen_task_list)).performItemClick(0);
		SurveyFlowTest.settle();
		return (QuestionTypeActivity) SurveyFlowTest.next(QuestionTypeActivity.class);
	}

	private static String text(QuestionTypeActivity survey) {
		return survey.getController().getCurrentSurveyElement().getText();
	}

	/** The rows of the survey screen, laid out. */
	public static RecyclerView rows(QuestionTypeActivity survey) {
		RecyclerView list = survey.findViewById(R.id.survey_recycler_view);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list;
	}

	/** The choice rows of the survey screen, laid out, by their texts. */
	public static View row(QuestionTypeActivity survey, String text) {
		RecyclerView list = rows(survey);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			TextView label = row.findViewById(R.id.choice_input_checked_text);
			if (label != null && text.equals(label.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Takes the survey to its end: Kiosk, then Bread and Newspapers. */
	public static void finish(QuestionTypeActivity survey) throws Exception {
		row(survey, "Kiosk").performClick();
		for (int i = 0; i < 3; i++) {
			survey = SurveyFlowTest.click(survey, R.id.questioning_navigation_bar_right_button);
		}
		row(survey, "Newspapers").performClick();
		row(survey, "Bread").performClick();
		survey.findViewById(R.id.questioning_navigation_bar_right_button).performClick();
		SurveyFlowTest.settle();
	}

	/** The rolling backups of the app's databases, by their names. */
	private String[] backups() {
		String[] names = new File(app.getDir("mQuest", 0), "dbrbk").list();
		if (names != null) {
			Arrays.sort(names);
		}
		return names;
	}

	/** Sets the device's extern configuration and starts the app again, which reads it. */
	private void configure(String setting) throws Exception {
		File config = new File(AbstractEnvAdaptorFactory.getInstance().getExternConfigPropetiesPath());
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), setting);
		app = SurveyFlowTest.launch();
	}

	@Test
	public void finishedSurveyLeavesARollingBackupThatHoldsItsResult() throws Exception {
		finish(syncAndStartSurvey());
		assertEquals(1, backups().length);
		File backup = new File(app.getDir("mQuest", 0), "dbrbk/" + backups()[0] + "/mQuestSurvey.db");
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			// status 1: finished
			assertEquals(1, DatabaseUtils.queryNumEntries(db, "results", "questionnaire_id = ? and status = 1",
					new String[] { "shop-check" }));
		}
	}

	/**
	 * The database damaged while the app has it open: the next read shows the corruption screen, which reports the
	 * newest rolling backup restored, and after the restart the database holds the finished survey again.
	 */
	@Test
	public void corruptDatabaseIsRestoredFromTheRollingBackup() throws Exception {
		finish(syncAndStartSurvey());
		// the start screen's reads open the database
		startScreen();
		try (RandomAccessFile db = new RandomAccessFile(app.getDatabasePath("mQuestSurvey.db"), "rw")) {
			db.seek(16);
			int pageSize = db.readUnsignedShort();
			db.seek(pageSize);
			db.write(new byte[(int) db.length() - pageSize]);
			// the file change counter: the open connection drops the pages it holds
			db.seek(24);
			int changes = db.readInt();
			db.seek(24);
			db.writeInt(changes + 1);
		}
		shadowOf(app).clearNextStartedActivities();
		// The start screen reads the results here and the tasks on the backend thread: that one waits, so that a
		// single read meets the damage.
		Semaphore backend = new Semaphore(0);
		BackendThread.setTodo(backend::acquireUninterruptibly);
		Robolectric.buildActivity(MQuestStart.class).setup();
		backend.release();
		SurveyFlowTest.settle();
		SurveyFlowTest.next(CorruptionHandlerActivity.class);
		assertEquals(I18NTexts.getI18NText("BACKUP_DATA_RECOVER_SUCCESS_DIALOG_TITLE"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// the process end closes the database
		SQLiteDbAccess.getInstance().closeDatabase();
		SurveyFlowTest.launch();
		assertEquals(1, DatabaseUtils.queryNumEntries(SQLiteDbAccess.getInstance().getDatabase(), "results",
				"questionnaire_id = ? and status = 1", new String[] { "shop-check" }));
	}

	/** At most rolling_backup_limit backups stay, the oldest goes first; switched off, a survey leaves none. */
	@Test
	public void rollingBackupsStayWithinTheLimitAndCanBeSwitchedOff() throws Exception {
		configure("rolling_backup_limit=2");
		QuestionTypeActivity survey = syncAndStartSurvey();
		List<String> made = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// backups are named by the second
			Thread.sleep(1000);
			finish(i == 0 ? survey : startSurvey());
			made.add(backups()[backups().length - 1]);
		}
		assertArrayEquals(made.subList(1, 3).toArray(), backups());
		configure("rolling_backup_after_qning_enabled=false");
		Thread.sleep(1000);
		finish(startSurvey());
		assertArrayEquals(made.subList(1, 3).toArray(), backups());
	}

	@Test
	public void chosenAnswerLeadsToTheQuestionOfItsCondition() throws Exception {
		QuestionTypeActivity survey = syncAndStartSurvey();
		// the configured questioning language (default_qning_language=de)
		assertEquals("Welche Art von Laden?", text(survey));
		row(survey, "Kiosk").performClick();
		survey = SurveyFlowTest.click(survey, R.id.questioning_navigation_bar_right_button);
		assertEquals("Which newspapers are sold?", text(survey));
	}

	/**
	 * The start screen's sync uploads the finished survey with its choice answers and lists it in the app's texts
	 * (German, as the survey's language set it).
	 */
	@Test
	public void syncUploadsTheFinishedSurveyWithItsChoices() throws Exception {
		finish(syncAndStartSurvey());
		startScreen().findViewById(R.id.mq_root_fab).performClick();
		SurveyFlowTest.settle();
		assertEquals("Test server\nHochgeladene Datensätze\n● Visit the Main Street shop : 1",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		StringBuilder chosen = new StringBuilder();
		try (Stream<Path> results = Files.list(SERVER.data().resolve("uploads/results/shop-check"))) {
			for (JsonNode response : new ObjectMapper().readTree(results.findFirst().get().toFile()).get("responseList")) {
				for (JsonNode choice : response.path("selectedChoices")) {
					if (choice.get("selected").asBoolean()) {
						chosen.append(response.get("questionId")).append(':').append(choice.get("text").asText()).append(' ');
					}
				}
			}
		}
		assertEquals("2:Kiosk 5:Bread 5:Newspapers ", chosen.toString());
	}

	@Test
	public void chosenLanguageShowsTheQuestionInIt() throws Exception {
		QuestionTypeActivity survey = syncAndStartSurvey();
		shadowOf(survey).clickMenuItem(15);
		SurveyFlowTest.settle();
		Intent intent = shadowOf(survey).getNextStartedActivityForResult().intent;
		SurveyLanguageSelectActivity select = Robolectric.buildActivity(SurveyLanguageSelectActivity.class, intent).setup().get();
		RecyclerView list = select.findViewById(R.id.mq_survey_language_select_recycler_view);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mq_survey_language_select_item_container)
				.performClick();
		select.findViewById(R.id.mq_root_fab).performClick();
		shadowOf(survey).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		SurveyFlowTest.settle();
		survey = (QuestionTypeActivity) SurveyFlowTest.next(QuestionTypeActivity.class);
		assertEquals("Which kind of shop?", text(survey));
		row(survey, "Supermarket");
	}
}
