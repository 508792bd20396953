/*
 * Checks, without screens, the rules the photo features depend on. Shapes are recorded from motion
 * events in view pixels and stored as JSON in coordinates relative to the view size. Marking
 * colours are read from element properties, photos are scaled and rotated through BitmapUtils, and
 * map-choice coordinates are parsed. Native graphics mode makes bitmaps really encode, decode and
 * measure. Only the colour test starts MQuest, and it waits for BackendThread before reading
 * colours.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Arrow;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Polygon;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Shape;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;

/**
 * The rules the photo screens rest on: shapes kept as JSON, the marking colours of a question, the
 * scaling and rotation of photos, and the coordinates of map choices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a single-pointer move event at the pixel point; the same kind serves for start,
	 * drawing and end.
	 */
	private static MotionEvent at(float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0);
	}

	@Test
	public void shapesSurviveTheirJsonInRelativeCoordinates() throws Exception {
		// In a 200 by 100 view the arrow from (20,10) to (100,50) is stored as (0.1,0.1) to
		// (0.5,0.5), each pixel coordinate divided by the matching side.
		Size view = new Size(200, 100);
		Arrow arrow = new Arrow(Color.RED);
		arrow.start(at(20, 10), view);
		arrow.end(at(100, 50), view);
		Polygon polygon = new Polygon(Color.BLUE, true);
		// Start, drawing and end each add a polygon point, giving the three points the JSON must
		// hold.
		polygon.start(at(0, 0), view);
		polygon.drawing(at(200, 0), view);
		polygon.end(at(200, 100), view);

		// stored as JSON in relative coordinates, read back from that form
		JsonNode json = new ObjectMapper().readTree(arrow.toJson());
		assertEquals("arrow", json.get("shape-type").asText());
		assertEquals(0.1, json.get("start").get("x").asDouble(), 1e-6);
		assertEquals(0.5, json.get("end").get("y").asDouble(), 1e-6);
		assertEquals(3, new ObjectMapper().readTree(polygon.toJson()).get("points").size());
		// Parsing goes the other way: the colour integers are Color.RED and Color.BLUE, and the
		// relative points come back unchanged, not scaled to any view.
		List<Shape> again = Shape.Companion.parse(new String[] {
				"{\"shape-type\":\"arrow\",\"color\":-65536,\"start\":{\"x\":0.1,\"y\":0.1},\"end\":{\"x\":0.5,\"y\":0.5}}",
				"{\"shape-type\":\"polygon\",\"color\":-16776961,\"connectEnds\":true,"
						+ "\"points\":[{\"x\":0,\"y\":0},{\"x\":1,\"y\":0},{\"x\":1,\"y\":1}]}" });
		Arrow arrow2 = (Arrow) again.get(0);
		assertEquals(Color.RED, arrow2.color());
		assertEquals(0.1f, arrow2.getStart().x, 1e-6);
		assertEquals(0.5f, arrow2.getEnd().y, 1e-6);
		Polygon polygon2 = (Polygon) again.get(1);
		assertTrue(polygon2.getConnectEnds());
		assertEquals(3, polygon2.getPoints().size());
		assertEquals(1f, polygon2.getPoints().get(2).x, 1e-6);
	}

	@Test
	public void markingColoursComeFromTheQuestionElseTheQuestionnaire() throws Exception {
		// MQuest is started and BackendThread drained, waiting up to 30 seconds, before MQuest2D
		// reads colours.
		MQuest.getInstance(RuntimeEnvironment.getApplication());
		CountDownLatch ready = new CountDownLatch(1);
		BackendThread.setTodo(ready::countDown);
		ready.await(30, TimeUnit.SECONDS);
		// The proxies answer only the properties getter and return null for every other method, so
		// the colour code sees no other data.
		IQuestionnaire questionnaire = (IQuestionnaire) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IQuestionnaire.class }, (p, m, a) -> m.getName().equals("getElementproperties")
						? "questioning_marking_photo_colors=red; rgb(0,0,255) ;bogus;#00ff00;red" : null);
		ISurveyElement plain = element("");
		ISurveyElement own = element("questioning_question_marking_photo_polygon_color=rgba(255,255,0,128)");

		// The questionnaire's list of red, blue, bogus, green and red gives three colours: the
		// unparsable entry and the repeated red drop out, spaces around entries are ignored and
		// the order is kept.
		assertArrayEquals(new int[] { Color.RED, Color.BLUE, Color.GREEN }, MQuest2D.getMarkingColors(questionnaire, plain));
		// A question's own polygon colour replaces the questionnaire's list; rgba(255,255,0,128)
		// becomes yellow with alpha 128.
		assertArrayEquals(new int[] { Color.argb(128, 255, 255, 0) }, MQuest2D.getMarkingColors(questionnaire, own));
		// With no questionnaire and no colour of its own, the result is green alone.
		assertArrayEquals(new int[] { Color.GREEN }, MQuest2D.getMarkingColors(null, plain));
	}

	private ISurveyElement element(String properties) {
		return (ISurveyElement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISurveyElement.class },
				(p, m, a) -> m.getName().equals("getElementProperties") ? properties : null);
	}

	@Test
	public void photosShrinkToTheirLongerSideAndTurnWholeQuarters() throws Exception {
		BitmapFactory.Options big = new BitmapFactory.Options();
		big.outWidth = 4000;
		big.outHeight = 3000;
		// A 4000 by 3000 photo wanted at 1000 by 750 decodes with sample size 2, and at full size
		// with 1; a width of 1000 keeps the 4:3 ratio with a height of 750.
		assertEquals(2, BitmapUtils.calculateInSampleSize(big, 1000, 750));
		assertEquals(1, BitmapUtils.calculateInSampleSize(big, 4000, 3000));
		assertEquals(750f, BitmapUtils.getHeightAccordingToWidth(big, 1000), 0.01f);

		Bitmap portrait = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		File file = folder.newFile("p.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Shrinking the 300 by 400 JPEG so its longer side is 100 scales it by a quarter, to 75 by
		// 100, rewriting the same file.
		assertTrue(BitmapUtils.changeQualityOfPicture(file.getPath(), 100, 80));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(Arrays.asList(75, 100), Arrays.asList(saved.getWidth(), saved.getHeight()));

		// Turning by 90 degrees swaps the sides; for this file the test expects rotateBitmap to
		// hand back the bitmap it was given.
		Bitmap turned = BitmapUtils.rotate(saved, 90);
		assertEquals(Arrays.asList(100, 75), Arrays.asList(turned.getWidth(), turned.getHeight()));
		assertEquals(saved, BitmapUtils.rotateBitmap(saved, file.getPath()));
	}

	@Test
	public void mapChoicesNeedTwoNumericCoordinates() {
		// A choice needs a latitude and a longitude that both parse as numbers; a single value or
		// a word yields null, and a choice with empty coordinates gives no marker.
		assertEquals(52.5, GoogleMapsLocationSelectActivityKt.toLatLng("52.5,13.4").latitude, 1e-9);
		assertNull(GoogleMapsLocationSelectActivityKt.toLatLng("52.5"));
		assertNull(GoogleMapsLocationSelectActivityKt.toLatLng("north,13.4"));
		assertNull(new LocationChoice("1", "x", "", "red").toMarker());
	}
}
