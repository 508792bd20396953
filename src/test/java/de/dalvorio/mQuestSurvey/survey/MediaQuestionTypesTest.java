/*
 * Exercises the content providers of device- and app-backed questions inside a
 * QuestioningController whose engine is a java.lang.reflect.Proxy over IQuestioningBD. Each test
 * makes a question and gets its provider from SurveyElementContentProviderFactory, then plays the
 * other side. It checks the intent the provider starts, feeds back an activity result and calls
 * prepareResponse, which writes the response text the assertions read. setUp keeps a fixed order:
 * install the engine and lookup DAO, reset and prepare the controller, hand it to SurveyActivity,
 * then build the activity and its media directory. The grid camera test also drives the StoreViewX
 * module through its Compose controls.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.SemanticsMatcher;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.custom.DNGridPhotosSession;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.custom.dn_cam.DNGridPhotoContentProvider;
import de.dalvorio.mQuestSurvey.survey.content.SurveyElementContentProviderFactory;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;
import de.welrorel.storeviewx.StoreViewXActivity;
import standin.camera.StandInCamera;

/**
 * The questions answered with a device or another app (grid camera, code scanner, map, drawing,
 * video): the provider starts the other screen with what it needs and turns what comes back into
 * the stored response. The survey runs in the questioning controller; the engine's survey state
 * (data set 12 of questionnaire Q, media variable V) is kept in memory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaQuestionTypesTest {

	/**
	 * An empty Compose rule hosts no content of its own. It only finds and clicks nodes in the
	 * StoreViewXActivity built during the test.
	 */
	@Rule
	public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

	private final BQuestionnaire questionnaire = new BQuestionnaire();
	/**
	 * Collects the second argument of each saveResponse call on the engine, in call order.
	 */
	private final List<Object> storedResponses = new ArrayList<>();
	private QuestionTypesTest.SurveyActivity activity;

	/** The lookup list "stops" of the questionnaire: key and value, found by the start of the key. */
	private final IAutoCompletionDAO stops = (IAutoCompletionDAO) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IAutoCompletionDAO.class }, (proxy, m, a) -> {
				List<IAclBaseObject> found = new ArrayList<>();
				// Only getAutoCompletionListEntries produces entries: each stop whose name starts
				// with the fifth argument becomes a StrListStringRSObj keyed by the name and
				// holding the number. Typing "Ha" keeps Hauptbahnhof and Hafen; an empty prefix
				// keeps all three.
				for (String[] stop : new String[][] { { "Hauptbahnhof", "4711" }, { "Hafen", "4712" }, { "Markt", "4713" } }) {
					if (m.getName().equals("getAutoCompletionListEntries") && stop[0].startsWith((String) a[4])) {
						StrListStringRSObj entry = new StrListStringRSObj();
						entry.setKey(stop[0]);
						entry.setString(stop[1]);
						found.add(entry);
					}
				}
				// Methods returning an array get the matches, which stay empty for any other
				// method name; every other method gets null.
				return m.getReturnType().isArray() ? found.toArray(new IAclBaseObject[0]) : null;
			});

	@Before
	public void setUp() {
		questionnaire.setQuestionnaireId("Q");
		questionnaire.setCurrentLanguage("en");
		IQuestioningBD engine = (IQuestioningBD) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestioningBD.class }, (proxy, m, a) -> {
					// Answers the controller's and providers' calls with fixed values:
					// questionnaire Q, media variable V and data set 12 feed the photo file prefix
					// Q-V-12!+ asserted below. Any method not listed gets QuestionTypesTest.none
					// for its return type.
					switch (m.getName()) {
					case "setupPostProcess": return 1L;
					case "getQuestionnaire": return questionnaire;
					case "getMediaVarname": return "V";
					case "getResultId": return 12;
					// Records the saved response and returns null, as a void method would.
					case "saveResponse": storedResponses.add(a[1]); return null;
					case "getACLSource": return new DefaultMutableACLSource("T", "Q", "stops");
					default: return QuestionTypesTest.none(m.getReturnType());
					}
				});
		QuestionTypesTest.install(engine, stops);
		// Clearing first makes getInstance build a fresh controller for this test; checked
		// exceptions from setupPostProcess are rethrown as AssertionError so setUp fails visibly.
		QuestioningController.cleanQuestioningController();
		try {
			QuestioningController.getInstance().setupPostProcess("Q", "Q", "en");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// next is set before the activity is built; get() returns the activity without calling
		// setup(), so no lifecycle step runs.
		QuestionTypesTest.SurveyActivity.next = QuestioningController.getInstance();
		activity = Robolectric.buildActivity(QuestionTypesTest.SurveyActivity.class).get();
		// made by the app's start
		new File(FilePersistence.getMediaDirectory(activity)).mkdirs();
		// the device's camera and accelerometer
		StandInCamera.INSTANCE.install();
		// Adds an accelerometer, so the grid camera module below can receive the upright reading
		// through it.
		shadowOf(activity.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void tearDown() {
		// Clears the controller again so the next test does not inherit this one.
		QuestioningController.cleanQuestioningController();
		QuestionTypesTest.stopApp();
	}

	private AbstractSurveyElementContentProvider show(BQuestion question) {
		return SurveyElementContentProviderFactory.createContentProvider(activity, question, false);
	}

	@Test
	public void gridPhotoQuestionOpensTheGridCameraAndCollectsItsPhotos() throws Exception {
		BQuestion question = QuestionTypesTest.question(8, 30);
		question.setElementProperties("questioning_question_dn_grid_camera=true");
		question.setHeader("Shelf");
		AbstractSurveyElementContentProvider provider = show(question);
		assertTrue(provider instanceof DNGridPhotoContentProvider);
		// a new question gets its session id at once, stored with the data set
		String sessionId = DNGridPhotosSession.JsonMapper.fromJson(question.getResponse().getResponseText()).getSessionId();
		assertFalse(sessionId.isEmpty());
		// The new session was saved through the engine exactly once, before the camera was opened.
		assertEquals(Arrays.asList(question.getResponse()), storedResponses);

		// the capture button asks for the camera, the user allows it, then the module starts
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		assertEquals(Arrays.asList(android.Manifest.permission.CAMERA), provider.requiredPermissions());
		// Reporting the camera permission as granted with the provider's own request code is what
		// starts the module here; no button click is simulated.
		provider.permissionsChecked(provider.permissionRequestCode(), new String[] { android.Manifest.permission.CAMERA }, true);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(223, started.requestCode);
		assertEquals(StoreViewXActivity.class.getName(), started.intent.getComponent().getClassName());
		String dir = FilePersistence.getMediaDirectory(activity);
		assertEquals(sessionId, started.intent.getStringExtra("cm_cfg_key__session_id"));
		assertEquals(dir, started.intent.getStringExtra("cm_cfg_key__photo_dir_path"));
		// The prefix joins questionnaire id Q, media variable V and data set 12 from the engine
		// proxy.
		assertEquals("Q-V-12!+", started.intent.getStringExtra("cm_cfg_key__photo_filename_prefix"));
		assertEquals("Shelf", started.intent.getStringExtra("cm_cfg_key__session_title"));
		assertTrue(started.intent.getBooleanExtra("cm_cfg_key__enable_zoom_selection", false));

		// the module takes these extras; the device is held upright
		StoreViewXActivity module = Robolectric.buildActivity(StoreViewXActivity.class, started.intent).setup().get();
		assertEquals(sessionId, StoreViewXActivity.Companion.getSessionId());
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// About 9.81 m/s² on the y axis puts gravity along the device's long side, which reads as
		// held upright.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0f, 9.81f, 0.5f }).build());

		// two cells photographed with the grid camera, the last one undone, then saved
		for (int i = 0; i < 2; i++) {
			// Add may lie outside the visible area, so it is scrolled into view before the click;
			// each pass photographs one more cell.
			ActionsKt.performClick(ActionsKt.performScrollTo(control("Add")));
			tap("Take Picture");
			tap("Confirm Camera Help Image");
		}
		new File(dir, "Q-W-12!+_0_0.jpeg").createNewFile();
		tap("Undo");
		// The confirm text comes from the module's own resources, so the click matches the
		// dialog's shown language.
		ActionsKt.performClick(FindersKt.onNodeWithText(compose, module.getString(de.welrorel.storeviewx.R.string.alert_dialog__confirm), false, false, false));
		tap("Save");
		// Save finishes the module and leaves its result code and intent for the provider.
		assertTrue(module.isFinishing());
		// The cast keeps the low eight bits, so 223 is passed as -33, the byte form of the request
		// code the module was started with.
		provider.onActivityResult((byte) 223, shadowOf(module).getResultCode(), shadowOf(module).getResultIntent());
		provider.prepareResponse();
		DNGridPhotosSession session = DNGridPhotosSession.JsonMapper.fromJson(question.getResponse().getResponseText());
		assertEquals(sessionId, session.getSessionId());
		List<String> cells = new ArrayList<>();
		for (DNGridPhotosSession.DNGridPhoto photo : session.getPhotos()) {
			cells.add(photo.getRowAndColumn() + "." + photo.getFileType());
		}
		// Sorting makes the comparison independent of photo order; after the undo, one photo in
		// cell _0_0 remains.
		cells.sort(null);
		assertEquals(Arrays.asList("_0_0.jpeg"), cells);
	}

	/** The first of the grid camera's controls with this description, once it shows. */
	private SemanticsNodeInteraction control(String description) {
		SemanticsMatcher control = FiltersKt.hasContentDescription(description, false, false);
		// Waits up to ten seconds, since the control may not be composed yet; several nodes can
		// match, so callers get the first.
		compose.waitUntilAtLeastOneExists(control, 10_000);
		return compose.onAllNodes(control, false).get(0);
	}

	private void tap(String description) {
		ActionsKt.performClick(control(description));
	}

	@Test
	public void scannedCodeAndMapPositionBecomeTheResponse() {
		BQuestion code = QuestionTypesTest.question(3, 28);
		AbstractSurveyElementContentProvider scanner = show(code);
		android.view.View button = new android.view.View(activity);
		// A plain view with the capture button's id is enough, because the provider picks its
		// action from the clicked view's id.
		button.setId(R.id.optical_code_capture_btn);
		scanner.onItemClicked(0, button);
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// The provider asks for the ZXing scan action by intent.
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// Request code 2 with the SCAN_RESULT extra is the shape the scanner returns;
		// prepareResponse stores the code text unchanged.
		scanner.onActivityResult((byte) 2, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
		scanner.prepareResponse();
		assertEquals("4006381333931", code.getResponse().getResponseText());

		// a position moved on the map keeps the captured fix and takes the new coordinates
		BQuestion gps = QuestionTypesTest.question(8, 21);
		// The stored answer is an NMEA string of a fix at 52.5, 13.25 with further fix data; the
		// map result replaces only latitude and longitude.
		gps.getResponse().setResponseText(new GeoLocation(52.5, 13.25, 34.0, "120000", 1, 7, 4.5).toNMEA());
		AbstractSurveyElementContentProvider location = show(gps);
		// Request code 8 carries the position picked on the map as double extras.
		location.onActivityResult((byte) 8, Activity.RESULT_OK, new Intent().putExtra("LATITUDE", 48.0).putExtra("LONGITUDE", 11.5));
		location.prepareResponse();
		GeoLocation stored = GeoLocation.fromNMEA(gps.getResponse().getResponseText());
		assertEquals(48.0, stored.getLatitude(), 1e-6);
		assertEquals(11.5, stored.getLongitude(), 1e-6);
	}

	@Test
	public void lookupListNarrowsWhileTypingAndStoresKeyAndValue() {
		BQuestion stop = QuestionTypesTest.question(3, 27);
		stop.setAutoCompletionList("stops");
		AbstractSurveyElementContentProvider provider = show(stop);
		// the text row and one row per stop
		assertEquals(4, provider.getItemCount());
		android.widget.TextView input = new android.widget.TextView(activity);
		input.setText("Ha");
		// Typing "Ha" narrows the list to Hauptbahnhof and Hafen, so 3 rows remain with the text
		// row.
		provider.onTextChanged(0, input, "Ha", 0, 0, 2);
		assertEquals(3, provider.getItemCount());
		android.view.View row = new android.view.View(activity);
		row.setId(R.id.choice_input_container);
		// Position 2 is the second stop row, Hafen; the response keeps its number 4712 as text and
		// its name as the lookup key.
		provider.onItemClicked(2, row);
		provider.prepareResponse();
		assertEquals("4712", stop.getResponse().getResponseText());
		assertEquals("Hafen", ((IResponse) stop.getResponse()).getResponseAclKey());
	}

	@Test
	public void multiPhotoKeepsItsPhotosWhenShownAgain() {
		BQuestion photos = QuestionTypesTest.question(8, 30);
		// A semicolon-separated list of photo indices is already stored, and showing the question
		// again must keep both.
		photos.getResponse().setResponseText("1;2");
		show(photos).prepareResponse();
		List<String> indices = new ArrayList<>(Arrays.asList(photos.getResponse().getResponseText().split(";")));
		// Sorted because the order of the indices is not asserted.
		indices.sort(null);
		assertEquals(Arrays.asList("1", "2"), indices);
	}

	@Test
	public void drawingAndVideoAreStoredAsFilesOfTheDataSet() throws Exception {
		BQuestion note = QuestionTypesTest.question(8, 18);
		AbstractSurveyElementContentProvider drawing = show(note);
		// A 20x10 bitmap is drawn on the note; the response records only the file type, png.
		drawing.onNoteBitmapAdded(0, null, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		drawing.prepareResponse();
		assertEquals("png", note.getResponse().getResponseText());
		// The picture itself is one file in the media directory whose name starts with the data
		// set prefix Q-V-12.
		File[] notes = new File(FilePersistence.getMediaDirectory(activity)).listFiles((d, n) -> n.startsWith("Q-V-12"));
		assertEquals(1, notes.length);

		BQuestion video = QuestionTypesTest.question(8, 14);
		AbstractSurveyElementContentProvider recorder = show(video);
		// A three-byte file in the cache acts as the recorder's output and is returned by URI with
		// request code 3.
		File captured = new File(activity.getCacheDir(), "capture.mp4");
		try (FileOutputStream out = new FileOutputStream(captured)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		recorder.onActivityResult((byte) 3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(captured)));
		recorder.prepareResponse();
		// After prepareResponse the cache file no longer exists and the response text is set.
		assertFalse(captured.exists());
		assertFalse(video.getResponse().getResponseText().isEmpty());
	}
}
