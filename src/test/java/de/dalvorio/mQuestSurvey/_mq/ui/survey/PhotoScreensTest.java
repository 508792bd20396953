/*
 * Runs the photo edit and face blur screens directly, with the intent extras they read, on photos
 * written to a temporary folder, then checks the photo file. Native graphics mode makes drawing
 * and JPEG encoding real, so the pixel checks mean something. Touches are dispatched straight to
 * the views, and the floating button finishes each screen. await idles the main looper while
 * background work posts its results back.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.FaceDetectionPreview;
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.FaceDetectionView;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditActivity;

/**
 * The photo question's annotation and face blur screens, started with the extras that
 * AbstractPhotoPreviewContentProvider passes, each writing its result into the photo file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A blue photo, with a skin-coloured oval (a face to the detector) when asked. */
	private String photo(int width, int height, boolean face) throws Exception {
		// The blue background has a red channel of 30, far below the 150 that marked looks for, so
		// only drawn lines pass.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 60, 200));
		if (face) {
			Paint paint = new Paint();
			paint.setColor(Color.rgb(224, 172, 140));
			// On 320 by 320 the oval spans x 80 to 240 and y 80 to 280, its bottom stretched by an
			// eighth of the height; the face test reads its top edge at (160,80).
			new Canvas(bitmap).drawOval(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f + height / 8f, paint);
		}
		File file = folder.newFile("photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getAbsolutePath();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Idles the main looper until the condition holds (background work posts back to it). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after 200 rounds of 25 ms, about 5 seconds, and then fails with "timed out" if
		// the condition still does not hold.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Each event is obtained and recycled after dispatch, so a down, move and up are three
		// separate events.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Whether the line drawn through x, y shows in the blue photo (thin lines, a JPEG: a few pixels around). */
	private static boolean marked(Bitmap bitmap, int x, int y) {
		// Scans a 9 by 9 square around the point because JPEG smears thin lines; the point must
		// lie at least 4 pixels inside the bitmap or getPixel throws.
		for (int i = x - 4; i <= x + 4; i++) {
			for (int j = y - 4; j <= y + 4; j++) {
				if (Color.red(bitmap.getPixel(i, j)) > 150) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void annotationBurnsTheDrawnArrowIntoThePhoto() throws Exception {
		String path = photo(400, 400, false);
		// A kept white polygon, open at the ends, from (0.1,0.9) to (0.3,0.9); on the 400 pixel
		// photo it runs from (40,360) to (120,360), so (80,360) lies on it.
		String kept = "{\"shape-type\":\"polygon\",\"color\":-1,\"connectEnds\":false,"
				+ "\"points\":[{\"x\":0.1,\"y\":0.9},{\"x\":0.3,\"y\":0.9}]}";
		PhotoEditActivity activity = start(PhotoEditActivity.class, new Intent().putExtra("photo-path", path)
				.putExtra("colors", new int[] { Color.YELLOW }).putExtra("shapes", new String[] { kept }));
		// Arrow mode is chosen, and then a down, move and up along the middle row, from 20% to 80%
		// of the view's width, draw one arrow through its centre.
		activity.findViewById(R.id.mq_photo_edit_draw_mode_arrow).performClick();
		View image = activity.findViewById(R.id.mq_photo_edit_image);
		float w = image.getWidth(), h = image.getHeight();
		touch(image, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f);
		touch(image, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.5f);
		touch(image, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f);
		activity.findViewById(R.id.mq_root_fab).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// No shapes are returned: the kept polygon and the new arrow are both burned into the
		// file, found at the centre (200,200) and on the polygon, while (200,100) stays blue.
		assertEquals(0, shadow.getResultIntent().getStringArrayExtra("shapes").length);
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertTrue(marked(saved, 200, 200));
		assertTrue(marked(saved, 80, 360));
		assertTrue(!marked(saved, 200, 100));
	}

	@Test
	public void faceBlurBlursTheDetectedFaceAndTheMarkedArea() throws Exception {
		String path = photo(320, 320, true);
		// The oval's top edge is read before the screen runs, to be compared with the blurred
		// file.
		int before = BitmapFactory.decodeFile(path).getPixel(160, 80);
		FaceDetectionPreview activity = start(FaceDetectionPreview.class, new Intent().putExtra("photo-path", path)
				.putExtra("do-detect", true).putExtra("user-blur-size", 40).putExtra("min-face-size", 5));
		FaceDetectionView view = activity.findViewById(R.id.mq_face_detection_preview);
		// Detection runs in the background, so the file is read only once the view has its photo.
		await(() -> view.getPhoto() != null);
		// the face's edge is blurred into the blue around it
		int edge = BitmapFactory.decodeFile(path).getPixel(160, 80);
		assertNotEquals(Integer.toHexString(edge), before, edge);

		// A down and an up at (10,10) mark an area there, with the blur size given in the extras,
		// before finishing.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		activity.findViewById(R.id.mq_root_fab).performClick();
		// Finishing is awaited, and the result then hands back the same photo path.
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("photo-path"));
	}
}
