/*
 * Builds the survey list for one general NFC question by hand. A proxy controller returns the
 * questionnaire and QuestionTypesTest.none for every other method, and the factory supplies the
 * content provider. These go into a SurveyViewAdapter inside a laid-out RecyclerView. Clicking the
 * rendered scan button must enable NFC dispatch for the activity. The tags are then handed to the
 * adapter as new intents, and prepareResponse copies the kept text into the question's response.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.content.SurveyElementContentProviderFactory;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;

/**
 * A general NFC question on the survey screen: its scan button sends the next tag to the screen, and the text of the
 * tag the screen receives becomes the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralNfcQuestionTest {

	/**
	 * Runs QuestionTypesTest.stopApp after each test, including failing ones.
	 */
	@After
	public void tearDown() {
		QuestionTypesTest.stopApp();
	}

	/**
	 * Wraps one NDEF record in the intent shape used for a discovered NDEF tag: the action plus an
	 * array of messages under EXTRA_NDEF_MESSAGES.
	 */
	private static Intent tag(NdefRecord record) {
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(record) });
	}

	@Test
	public void textOfTheScannedTagBecomesTheAnswerAndAnUnreadableTagKeepsIt() {
		QuestionTypesTest.install(null, null);
		// Declares NFC hardware so that NfcAdapter.getDefaultAdapter finds an adapter for the scan
		// button and for the assertion below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		BQuestionnaire questionnaire = new BQuestionnaire();
		questionnaire.setQuestionnaireId("Q");
		QuestionTypesTest.SurveyActivity.next = (IQuestionTypeController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestionTypeController.class },
				(proxy, m, a) -> m.getName().equals("getQuestionnaire") ? questionnaire : QuestionTypesTest.none(m.getReturnType()));
		QuestionTypesTest.SurveyActivity activity = Robolectric.buildActivity(QuestionTypesTest.SurveyActivity.class).get();
		BQuestion question = QuestionTypesTest.question(3, 27);
		// This element property turns the text question into the general NFC reader.
		question.setElementProperties("questioning_question_general_nfc_reader=true");
		SurveyViewAdapter adapter = new SurveyViewAdapter(
				Collections.singletonList(SurveyElementContentProviderFactory.createContentProvider(activity, question, false)), activity);
		adapter.didInitializeContentProviders();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		// A definite 1080x5000 size lets the RecyclerView bind its rows, so findViewById can reach
		// the scan button.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);

		list.findViewById(R.id.nfc_scan_button).performClick();
		// The scan button enables foreground dispatch for this activity on the device's NFC
		// adapter.
		assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
		// the screen receives the tag (onNewIntent) and hands it to its questions
		adapter.notifyOnNewIntent(tag(NdefRecord.createTextRecord("en", "TAG-0815")));
		// A URI record has no text to read, so this second tag fails. It raises the scan-failed
		// toast and leaves the answer taken from the first tag.
		adapter.notifyOnNewIntent(tag(NdefRecord.createUri(Uri.parse("https://example.org"))));
		// Lets the toast posted to the main looper appear before it is read.
		ShadowLooper.idleMainLooper();

		assertEquals(I18NTexts.getI18NText("SURVEY_NFC_SCAN_FAILED"), ShadowToast.getTextOfLatestToast());
		adapter.getContentProvider(0).prepareResponse();
		assertEquals("TAG-0815", question.getResponse().getResponseText());
	}
}
