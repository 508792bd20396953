package de.dalvorio.mQuestSurvey.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;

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

	/** Syncs with the start screen's button and taps the downloaded task. */
	private QuestionTypeActivity syncAndStartSurvey() throws Exception {
		Intent category = new Intent(app, MQuestStart.class).putExtra("category", "shops");
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class, category).setup().get();
		SurveyFlowTest.settle();
		start.findViewById(R.id.mq_root_fab).performClick();
		SurveyFlowTest.settle();
		shadowOf(app).clearNextStartedActivities();
		shadowOf((ListView) start.findViewById(R.id.start_screen_task_list)).performItemClick(0);
		SurveyFlowTest.settle();
		return (QuestionTypeActivity) SurveyFlowTest.next(QuestionTypeActivity.class);
	}

	private static String text(QuestionTypeActivity survey) {
		return survey.getController().getCurrentSurveyElement().getText();
	}

	/** The choice rows of the survey screen, laid out, by their texts. */
	private static View row(QuestionTypeActivity survey, String text) {
		RecyclerView list = survey.findViewById(R.id.survey_recycler_view);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			TextView label = row.findViewById(R.id.choice_input_checked_text);
			if (label != null && text.equals(label.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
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
