/*
 * Robolectric tests that launch the real survey screen by intent against a running
 * QuestioningController whose engine is a proxy. The engine proxy records the first argument of
 * getNextSurveyElement and validateAndSaveResponse in commands, so tests can check what the screen
 * handed on. open points SurveyActivity.next at a proxy that returns the element under test and
 * forwards a fixed set of state queries to the running controller. Device answers are played in
 * through Robolectric shadows (granted permissions, activity results, simulated locations), and
 * settle and await pump the backend thread and main looper until posted work is done. tearDown
 * clears the inline controller, the questioning controller and the app singleton in that order.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.crop.CropActivity;
import de.dalvorio.mQuestSurvey.adaptor.InlineQuestionController;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

/**
 * The questions as the survey screen shows them, in data set 12 of questionnaire Q. Those answered
 * with the device (camera, gallery, files, microphone, location): the screen asks for the
 * permission, the provider starts the device or the other app, and what comes back is written as
 * the response. Those made of parts (composite, matrix, inline) and the chapter lists, which hand
 * the chosen chapter to the engine with their command.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyScreenQuestionTypesTest {

	/**
	 * Returned by the engine proxy; the current language "en" is set in setUp.
	 */
	private final BQuestionnaire questionnaire = new BQuestionnaire();
	private QuestionTypesTest.SurveyActivity screen;
	/**
	 * Arguments handed to the engine, in call order: command numbers from chapter lists, questions
	 * from saves.
	 */
	private final List<Object> commands = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		questionnaire.setQuestionnaireId("Q");
		questionnaire.setCurrentLanguage("en");
		IQuestioningBD engine = (IQuestioningBD) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestioningBD.class }, (proxy, m, a) -> {
					switch (m.getName()) {
					// The controller's setup and queries get these fixed answers: data set 12,
					// varname "V", questionnaire "Q".
					case "setupPostProcess": return 1L;
					case "getQuestionnaire": return questionnaire;
					case "getMediaVarname": return "V";
					case "getResultId": return 12;
					// Both record their first argument and return null, so no next element is ever
					// shown.
					case "getNextSurveyElement": commands.add(a[0]); return null;
					case "validateAndSaveResponse": commands.add(a[0]); return null;
					default: return QuestionTypesTest.none(m.getReturnType());
					}
				});
		// Must precede startSurvey, so the controller gets the proxy engine from the installed
		// factory.
		QuestionTypesTest.install(engine, null);
		startSurvey();
		// Photo, file and audio answers are written into this media directory.
		new File(FilePersistence.getMediaDirectory(RuntimeEnvironment.getApplication())).mkdirs();
	}

	private static void startSurvey() throws Exception {
		// Clears any controller from an earlier run, then builds a fresh one and sets it up for
		// questionnaire "Q" in language "en".
		QuestioningController.cleanQuestioningController();
		QuestioningController.getInstance().setupPostProcess("Q", "Q", "en");
	}

	@After
	public void tearDown() {
		// The inline controller is cleared first, then the survey controller, then the app
		// singleton.
		InlineQuestionController.cleanInstance();
		QuestioningController.cleanQuestioningController();
		QuestionTypesTest.stopApp();
	}

	/** What the screen reads of the running survey; the rest (training, inspection) is off. */
	private static final java.util.List<String> SURVEY_STATE = java.util.Arrays.asList("setContext", "getQuestionnaire",
			"getQningId", "getQnnaireName", "getRecordResultID", "getMediaVarname", "getACLList");

	/** Shows the element on the survey screen of the running survey. */
	private void open(ISurveyElement element) {
		// Captured before the proxy is built; the proxy forwards to this instance even if a later
		// startSurvey replaces the singleton.
		IQuestionTypeController survey = QuestioningController.getInstance();
		QuestionTypesTest.SurveyActivity.next = (IQuestionTypeController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestionTypeController.class }, (proxy, m, a) -> {
					// The element under test is answered directly, whatever the controller holds.
					if (m.getName().equals("getCurrentSurveyElement")) {
						return element;
					}
					// Queries outside SURVEY_STATE get the defaults from none.
					if (!SURVEY_STATE.contains(m.getName())) {
						return QuestionTypesTest.none(m.getReturnType());
					}
					try {
						// Unwrapping InvocationTargetException lets the controller's own exception
						// reach the screen.
						return m.invoke(survey, a);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		// context 2 keeps the screen's controller
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionTypesTest.SurveyActivity.class)
				.putExtra("questionActivityContext", 2);
		// setup drives create, start and resume; layout then binds every row of the survey list.
		screen = Robolectric.buildActivity(QuestionTypesTest.SurveyActivity.class, intent).setup().get();
		layout();
	}

	private void layout() {
		// Idling first runs work the screen posted during setup before the list is measured;
		// screens without the survey list are left as they are.
		ShadowLooper.idleMainLooper();
		RecyclerView list = screen.findViewById(R.id.survey_recycler_view);
		if (list == null) {
			return;
		}
		// The same exact 1080 by 20000 layout as in QuestionTypesTest, so every row is bound.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
	}

	private void click(int id) {
		layout();
		// Searches only inside the survey list, so ids elsewhere on the screen are not matched.
		// The enabled check matters because performClick still calls the listener on a disabled
		// view.
		View view = screen.findViewById(R.id.survey_recycler_view).findViewById(id);
		assertTrue(view.isEnabled());
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The row of the choice with the given text. */
	private View row(String text) {
		layout();
		RecyclerView list = screen.findViewById(R.id.survey_recycler_view);
		// Checks every adapter position and compares only rows that have a choice label, so header
		// or input rows are skipped; a missing text fails with its name.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			TextView label = row.findViewById(R.id.choice_input_checked_text);
			if (label != null && text.equals(label.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		// Each round waits up to 30 s for the backend thread to run a task posted now, then runs
		// what the main looper has queued; three rounds cover work passed back and forth between
		// the threads more than once.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper();
		}
	}

	/** Idles the main looper until the condition holds (the cropper's background work posts back to it). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times every 25 ms, about 10 s, idling the main looper between checks.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void writeJpeg(OutputStream out) throws Exception {
		// The try block closes the given stream even when compression fails.
		try (OutputStream o = out) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** The camera app writes the photo to the file it was handed. */
	private void takePhoto() throws Exception {
		click(R.id.camera_record_button);
		// The click must have started the camera capture intent for a result.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written through the content resolver to the EXTRA_OUTPUT Uri, and the
		// result carries no data since the file is already at its target.
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(screen.getContentResolver().openOutputStream(target));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void multiPhotoQuestionStoresTheCameraAndGalleryPhotosLeftAfterARemoval() throws Exception {
		// Type 8 with choice type 30 is the photo question; "both" shows the camera and the
		// gallery button, and the test uses each.
		BQuestion photos = QuestionTypesTest.question(8, 30);
		photos.setElementProperties("questioning_question_image_sources=both");
		open(photos);
		// Granted after the screen opens but before the first camera click.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		takePhoto();
		takePhoto();

		// the gallery hands back a picture, which is copied into the data set
		click(R.id.gallery_picker_button);
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = new File(screen.getCacheDir(), "holiday.jpg");
		writeJpeg(new FileOutputStream(picked));
		// The gallery result carries the picked file's Uri as its data.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// a preview's menu removes its photo once confirmed
		click(R.id.img_edit_button);
		// The delete item only asks for confirmation; the positive button removes the photo, and
		// settle waits for the removal to finish.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.photo_preview_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// prepareResponse writes the photo indexes as ";"-separated response text.
		screen.prepareResponse();
		List<String> left = new ArrayList<>();
		// Data-set files start with "Q-V-12", from questionnaire "Q", varname "V" and result 12.
		// Three photos were added and one removed, so two indexes remain; both lists are sorted
		// because their orders may differ.
		for (File file : new File(FilePersistence.getMediaDirectory(screen)).listFiles((d, n) -> n.startsWith("Q-V-12"))) {
			left.add(String.valueOf(MediaControl.extractIndex(file.getName())));
		}
		List<String> stored = new ArrayList<>(Arrays.asList(photos.getResponse().getResponseText().split(";")));
		left.sort(null);
		stored.sort(null);
		assertEquals(2, left.size());
		assertEquals(left, stored);
	}

	/**
	 * Native graphics mode makes encoding, decoding and cropping act on real pixels, which the
	 * checked size of the crop needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoCroppedFromThePreviewMenuKeepsTheChosenPartAndStaysTheAnswer() throws Exception {
		BQuestion photos = QuestionTypesTest.question(8, 30);
		photos.setElementProperties("questioning_question_image_sources=both");
		open(photos);
		// a picture of one's own, picked from the gallery
		click(R.id.gallery_picker_button);
		File picked = new File(screen.getCacheDir(), "shelf.jpg");
		try (OutputStream out = new FileOutputStream(picked)) {
			// A 400 by 300 source, so the chosen rectangle lies inside the image.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The answer is read before cropping so it can be compared after.
		screen.prepareResponse();
		String answer = photos.getResponse().getResponseText();

		// the preview's menu "Edit" opens the crop screen, where a part is chosen and cropped
		click(R.id.img_edit_button);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.photo_preview_crop));
		// The crop intent carries the "photo-path" extra, read at the end to load the stored file.
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		CropImageView view = cropper.findViewById(com.canhub.cropper.R.id.cropImageView);
		// The crop rectangle is only set once the cropper reports the loaded image's rectangle.
		await(() -> view.getWholeImageRect() != null);
		// Rect(40, 20, 200, 280) is 200 - 40 = 160 wide and 280 - 20 = 260 high, the "160x260"
		// checked below.
		view.setCropRect(new Rect(40, 20, 200, 280));
		shadowOf(cropper).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
		await(cropper::isFinishing);
		// The cropper's result code and intent go back to the screen for the same crop intent.
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		screen.prepareResponse();
		// The file at photo-path now holds the crop, while the response text stays the same as
		// before cropping.
		Bitmap stored = BitmapFactory.decodeFile(crop.getStringExtra("photo-path"));
		assertEquals("160x260", stored.getWidth() + "x" + stored.getHeight());
		assertEquals(answer, photos.getResponse().getResponseText());
	}

	@Test
	public void fileChosenInTheExplorerIsCopiedIntoTheDataSet() throws Exception {
		// External storage must report mounted for the explorer to list the Documents directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
		documents.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(documents, "report.pdf"))) {
			// Four bytes, so a stored copy of length 4 shows the whole content was copied.
			out.write(new byte[] { 37, 80, 68, 70 });
		}
		BQuestion file = QuestionTypesTest.question(8, 29);
		open(file);
		click(R.id.filechooser_button_dialog);
		// The first dialog item, which the assertions show resolves to report.pdf.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();

		screen.prepareResponse();
		// The response text is the original file name, while the copy is stored as the one file of
		// the data set.
		assertEquals("report.pdf", file.getResponse().getResponseText());
		File[] stored = new File(FilePersistence.getMediaDirectory(screen)).listFiles((d, n) -> n.startsWith("Q-V-12"));
		assertEquals(1, stored.length);
		assertEquals(4, stored[0].length());
	}

	@Test
	public void recordedAudioIsStoredAsFileOfTheDataSet() throws Exception {
		BQuestion audio = QuestionTypesTest.question(8, 12);
		// Granted before the screen opens, so the record button can start recording.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		open(audio);
		click(R.id.record_button);
		// The recording state is read from the AudioIOController singleton.
		assertTrue(AudioIOController.getInstance().isRecording());
		click(R.id.media_stop);
		assertFalse(AudioIOController.getInstance().isRecording());
		// what the microphone recorded into the audio file of the data set
		String name = MediaControl.getMediaResponseFilename("Q", "V", 12, 12, 0, 0L);
		try (FileOutputStream out = new FileOutputStream(new File(FilePersistence.getMediaDirectory(screen), name))) {
			out.write(new byte[] { 1, 2, 3 });
		}

		screen.prepareResponse();
		// The response text is the extension of that file name.
		assertEquals(MediaType.getExtensionOfFileName(name), audio.getResponse().getResponseText());
	}

	@Test
	public void capturedLocationIsStoredAsNmea() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and the fix simulated before the capture button is clicked,
		// so the capture reads this fix.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		BQuestion gps = QuestionTypesTest.question(8, 21);
		open(gps);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.405);
		fix.setAccuracy(8f);
		fix.setTime(1781537400000L); // 15:30:00 UTC
		shadowOf(locations).simulateLocation(fix);
		click(R.id.gps_capture_location_button);

		screen.prepareResponse();
		// The stored NMEA text is parsed back, and latitude and longitude are compared within 1e-4
		// degree.
		GeoLocation stored = GeoLocation.fromNMEA(gps.getResponse().getResponseText());
		assertEquals(52.52, stored.getLatitude(), 1e-4);
		assertEquals(13.405, stored.getLongitude(), 1e-4);
		// the NMEA time of the fix is UTC on the 24-hour clock
		assertEquals("153000", gps.getResponse().getResponseText().split(",")[1]);
	}

	@Test
	public void compositeAndMatrixStoreTheAnswerOfEachPart() {
		// The text part keeps id 7 and the choice part gets id 8, so the two parts of the
		// composite have distinct ids.
		BQuestion shop = QuestionTypesTest.question(3, 0);
		BQuestion colour = QuestionTypesTest.question(1, 0, "red", "blue");
		colour.setQuestionId(8);
		BCompositeQuestion composite = new BCompositeQuestion(new Vector<>(Arrays.asList(shop, colour)));
		composite.setResponse(new BResponse());
		open(composite);
		((EditText) screen.findViewById(R.id.input_edit_text)).setText("Corner shop");
		row("blue").performClick();
		screen.prepareResponse();
		assertEquals("Corner shop", shop.getResponse().getResponseText());
		assertTrue(colour.getChoices()[1].isSelected());
		assertFalse(colour.getChoices()[0].isSelected());

		// a matrix: one row of radio buttons per part
		BQuestion taste = QuestionTypesTest.question(1, 0, "good", "bad");
		BQuestion price = QuestionTypesTest.question(1, 0, "good", "bad");
		price.setQuestionId(8);
		BCompositeQuestion matrix = new BCompositeQuestion(new Vector<>(Arrays.asList(taste, price)));
		// The matrix property shows one radio group per part inside the choice container.
		matrix.setElementProperties("questioning_chapter_composite_matrix=true");
		matrix.setResponse(new BResponse());
		open(matrix);
		// The radio groups of the two parts are children 1 and 3 of the container; a button's
		// index in its group is the choice index, so taste gets good and price gets bad.
		LinearLayout rows = screen.findViewById(R.id.qntype_choice_answer_container);
		((RadioGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		((RadioGroup) rows.getChildAt(3)).getChildAt(1).performClick();
		screen.prepareResponse();
		assertTrue(taste.getChoices()[0].isSelected());
		assertFalse(taste.getChoices()[1].isSelected());
		assertTrue(price.getChoices()[1].isSelected());
	}

	@Test
	public void inlineQuestionStoresItsAnswerAndCloses() {
		BQuestion name = QuestionTypesTest.question(3, 0);
		// The inline controller must hold the questionnaire, data set 12 and the question before
		// the screen starts in context 3.
		InlineQuestionController.getInstance().initialize(questionnaire, 1L, 12, name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionTypeActivity.class)
				.putExtra("questionActivityContext", 3);
		QuestionTypeActivity inline = Robolectric.buildActivity(QuestionTypeActivity.class, intent).setup().get();
		((EditText) inline.findViewById(R.id.input_edit_text)).setText("Anna");
		// The right navigation button saves the typed text, hands the question to
		// validateAndSaveResponse and finishes with result code 509.
		inline.findViewById(R.id.questioning_navigation_bar_right_button).performClick();

		assertEquals("Anna", name.getResponse().getResponseText());
		assertEquals(Arrays.asList(name), commands);
		assertTrue(inline.isFinishing());
		assertEquals(509, shadowOf(inline).getResultCode());
	}

	private static BChapterChoice chapter(int id, String text, int type) {
		// A chapter choice with id, label and chapter choice type; choice type -1 marks the added
		// iterations in the dynamic list.
		BChapterChoice choice = new BChapterChoice();
		choice.setChoiceId(id);
		choice.setText(text);
		choice.setChapterChoiceType(type);
		return choice;
	}

	private static Chapter chapterList(int type, IChoice... choices) {
		// A fresh BChapterResponse gives the chapter somewhere to store the chosen row.
		Chapter overview = new Chapter();
		overview.setType(type);
		overview.setChoices(choices);
		overview.setResponse(new BChapterResponse());
		return overview;
	}

	@Test
	public void chapterListsHandTheChosenChapterToTheEngine() throws Exception {
		// Chapter type 101 with choice types 3 and 4; choosing "Shop" hands command 19 to
		// getNextSurveyElement and selects only that choice.
		Chapter overview = chapterList(101, chapter(1, "Visit", 3), chapter(2, "Shop", 4));
		open(overview);
		row("Shop").performClick();
		settle();
		assertEquals(Arrays.asList(19), commands);
		assertTrue(overview.getChoices()[1].isSelected());
		assertFalse(overview.getChoices()[0].isSelected());

		// dynamic chapter: preset iteration, the "add" row, then the added iterations
		startSurvey();
		// startSurvey replaced the controller and clearing commands leaves only the dynamic
		// chapter's commands.
		commands.clear();
		// Chapter type 104 with a preset iteration of type 10 and two added ones of type -1.
		Chapter dynamic = chapterList(104, chapter(5, "Household", 10), chapter(6, "Guest 1", -1), chapter(7, "Guest 2", -1));
		open(dynamic);
		row("Guest 2").performClick();
		settle();
		assertEquals(Arrays.asList(23), commands);
		assertTrue(dynamic.getChoices()[2].isSelected());
		// The add row's label comes from I18NTexts; clicking it hands command 22 after the 23 from
		// choosing an added iteration.
		row(I18NTexts.getI18NText("ADD_COMMAND_LABEL")).performClick();
		settle();
		assertEquals(Arrays.asList(23, 22), commands);
	}
}
