package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

/**
 * The questions answered with the device (camera, gallery, files, microphone, location) on the
 * survey screen: the screen asks for the permission, the provider starts the device or the other
 * app, and what comes back is written as the response of data set 12 of questionnaire Q.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceQuestionTypesTest {

	private final BQuestionnaire questionnaire = new BQuestionnaire();
	private QuestionTypesTest.SurveyActivity screen;

	@Before
	public void setUp() throws Exception {
		questionnaire.setQuestionnaireId("Q");
		questionnaire.setCurrentLanguage("en");
		IQuestioningBD engine = (IQuestioningBD) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestioningBD.class }, (proxy, m, a) -> {
					switch (m.getName()) {
					case "setupPostProcess": return 1L;
					case "getQuestionnaire": return questionnaire;
					case "getMediaVarname": return "V";
					case "getResultId": return 12;
					default: return QuestionTypesTest.none(m.getReturnType());
					}
				});
		QuestionTypesTest.install(engine, null);
		QuestioningController.cleanQuestioningController();
		QuestioningController.getInstance().setupPostProcess("Q", "Q", "en");
		new File(FilePersistence.getMediaDirectory(RuntimeEnvironment.getApplication())).mkdirs();
	}

	@After
	public void tearDown() {
		QuestioningController.cleanQuestioningController();
		QuestionTypesTest.stopApp();
	}

	/** What the screen reads of the running survey; the rest (training, inspection) is off. */
	private static final java.util.List<String> SURVEY_STATE = java.util.Arrays.asList("setContext", "getQuestionnaire",
			"getQningId", "getQnnaireName", "getRecordResultID", "getMediaVarname", "getACLList");

	/** Shows the element on the survey screen of the running survey. */
	private void open(ISurveyElement element) {
		IQuestionTypeController survey = QuestioningController.getInstance();
		QuestionTypesTest.SurveyActivity.next = (IQuestionTypeController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestionTypeController.class }, (proxy, m, a) -> {
					if (m.getName().equals("getCurrentSurveyElement")) {
						return element;
					}
					if (!SURVEY_STATE.contains(m.getName())) {
						return QuestionTypesTest.none(m.getReturnType());
					}
					try {
						return m.invoke(survey, a);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		// context 2 keeps the screen's controller
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionTypesTest.SurveyActivity.class)
				.putExtra("questionActivityContext", 2);
		screen = Robolectric.buildActivity(QuestionTypesTest.SurveyActivity.class, intent).setup().get();
		layout();
	}

	private void layout() {
		ShadowLooper.idleMainLooper();
		RecyclerView list = screen.findViewById(R.id.survey_recycler_view);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
	}

	private void click(int id) {
		layout();
		View view = screen.findViewById(R.id.survey_recycler_view).findViewById(id);
		assertTrue(view.isEnabled());
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void writeJpeg(OutputStream out) throws Exception {
		try (OutputStream o = out) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	@Test
	public void photoFromCameraAndGalleryAreStoredAsFilesOfTheDataSet() throws Exception {
		BQuestion photos = QuestionTypesTest.question(8, 30);
		photos.setElementProperties("questioning_question_image_sources=both");
		photos.getResponse().setResponseText("");
		open(photos);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		// the camera app writes the photo to the file it was handed
		click(R.id.camera_record_button);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(screen.getContentResolver().openOutputStream(target));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the gallery hands back a picture, which is copied into the data set
		click(R.id.gallery_picker_button);
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = new File(screen.getCacheDir(), "holiday.jpg");
		writeJpeg(new FileOutputStream(picked));
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		screen.prepareResponse();
		assertEquals(2, photos.getResponse().getResponseText().split(";").length);
		File[] stored = new File(FilePersistence.getMediaDirectory(screen)).listFiles((d, n) -> n.startsWith("Q-V-12"));
		assertEquals(2, stored.length);
	}
}
