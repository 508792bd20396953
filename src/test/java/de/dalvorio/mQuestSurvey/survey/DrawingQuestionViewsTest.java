/*
 * Drives the heat map, image map and drag and drop views directly with synthetic touch events and
 * checks what their listeners report. Each view is laid out at a fixed size first, since touches
 * become positions relative to its width and height. The heat map polygon is also carried through
 * the provider conversions: view fractions to image pixels, then to the response string and back.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;

/**
 * The answer-taking views of the heat map, image map and drag and drop questions, with the
 * conversions the providers apply to their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingQuestionViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * EXACTLY specs and a layout at the origin make getWidth and getHeight equal the given size.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/**
	 * Calls onTouchEvent directly and skips dispatch; the event is recycled because
	 * MotionEvent.obtain takes it from a pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void heatMapStrokeBecomesResponsePolygonInImagePixels() {
		HeatMapView view = new HeatMapView(activity);
		layout(view, 200, 100);
		List<HeatMapView.NormalizedPolygon> drawn = new ArrayList<>();
		view.setHeatmapActionListener(drawn::add);
		view.setDrawMode(2);

		// In the 200x100 view these points are x 0.1 and 0.5, y 0.1 and 0.5 of its size.
		touch(view, MotionEvent.ACTION_DOWN, 20, 10);
		touch(view, MotionEvent.ACTION_MOVE, 100, 10);
		touch(view, MotionEvent.ACTION_UP, 100, 50);
		assertEquals(1, drawn.size());

		// the provider stores the polygon in pixels of the 800x400 image
		HeatmapPolygon polygon = MQuest2D.denormalizePolygon(drawn.get(0), 800, 400);
		// Scaled to 800x400: 0.1·800 = 80, 0.5·800 = 400, 0.5·400 = 200.
		assertEquals(80, polygon.getXPoints()[0]);
		assertEquals(400, polygon.getXPoints()[1]);
		assertEquals(200, polygon.getYPoints()[2]);
		String response = MediaControl.getHeatmapPolygonsAsString(new HeatmapPolygon[]{polygon});
		HeatmapPolygon restored = MediaControl.createPolygonsFromResponse(response, 1.0f, 0)[0];
		// Read back from the response string, 400/800 and 200/400 give 0.5 again.
		HeatMapView.NormalizedPolygon again = MQuest2D.normalizePolygon(restored, 800, 400);
		assertEquals(0.5f, again.xPoints[1], 0.001f);
		assertEquals(0.5f, again.yPoints[2], 0.001f);
	}

	@Test
	public void heatMapIgnoresStrokesOutsideDrawMode() {
		HeatMapView view = new HeatMapView(activity);
		layout(view, 200, 100);
		List<HeatMapView.NormalizedPolygon> drawn = new ArrayList<>();
		view.setHeatmapActionListener(drawn::add);
		// In draw mode 0 the same stroke yields no polygon.
		view.setDrawMode(0);
		touch(view, MotionEvent.ACTION_DOWN, 20, 10);
		touch(view, MotionEvent.ACTION_UP, 100, 50);
		assertTrue(drawn.isEmpty());
	}

	@Test
	public void imageMapReportsTheAreaUnderTheTap() {
		ImapView view = new ImapView(activity);
		layout(view, 400, 200);
		Map<Integer, ImapView.Area> areas = new HashMap<>();
		areas.put(0, new ImapView.Area(0, 0, 0.5, 1));
		areas.put(1, new ImapView.Area(0.5, 0.5, 0.5, 0.5));
		view.setAreas(areas);
		List<Integer> clicked = new ArrayList<>();
		view.setOnAreaClickListener((v, id, area) -> clicked.add(id));

		// In the 400x200 view, (300,150) is 0.75/0.75 and lies inside area 1. (100,20) is 0.25/0.1
		// and lies inside area 0. (300,20) is 0.75/0.1 and lies outside both, so nothing is
		// reported for it. An up event alone counts as a tap.
		touch(view, MotionEvent.ACTION_UP, 300, 150);
		touch(view, MotionEvent.ACTION_UP, 100, 20);
		touch(view, MotionEvent.ACTION_UP, 300, 20);
		assertEquals(java.util.Arrays.asList(1, 0), clicked);

		// Once the view is disabled it reports no tap.
		view.setEnabled(false);
		touch(view, MotionEvent.ACTION_UP, 100, 20);
		assertEquals(2, clicked.size());
	}

	@Test
	public void dragAndDropReportsAxisValuesAndReturnToDock() {
		DragDropView view = new DragDropView(activity);
		layout(view, 600, 600);
		// A y range of 0 to 0 leaves only an x axis, so every drop reports y 0.
		view.setXBounds(0, 100);
		view.setYBounds(0, 0);
		view.setItem("7", null, null);
		List<String> events = new ArrayList<>();
		List<Point> values = new ArrayList<>();
		view.setOnDropListener(new DragDropView.OnDropListener() {
			@Override
			public void onDropInGrid(DragDropView v, String itemId, Point value) {
				events.add("grid:" + itemId);
				values.add(value);
			}

			@Override
			public void onDropInDock(DragDropView v, String itemId) {
				events.add("dock:" + itemId);
			}
		});
		float density = activity.getResources().getDisplayMetrics().density;
		float itemSize = 48 * density;
		// the item waits in the dock below the grid, in its first slot
		float dockX = itemSize / 2;
		// At density 1, itemSize is 48 and dockY is 600 − 36 = 564.
		float dockY = 600 - itemSize * 0.75f;
		touch(view, MotionEvent.ACTION_DOWN, dockX, dockY);
		// x 300 is the middle of the 600-pixel view and maps to 50, halfway between the bounds 0
		// and 100.
		touch(view, MotionEvent.ACTION_UP, 300, 100);
		assertEquals(Collections.singletonList("grid:7"), events);
		assertEquals(50, values.get(0).x);
		assertEquals(0, values.get(0).y);

		// from its grid place (centred vertically in a grid with only an x axis) back to the dock
		float gridCentreY = (itemSize / 2 + 600 - itemSize * 2) / 2;
		// At density 1 this is (24 + 504) / 2 = 264, where the first drop placed the item.
		touch(view, MotionEvent.ACTION_DOWN, 300, gridCentreY);
		touch(view, MotionEvent.ACTION_UP, 20, dockY);
		assertEquals("dock:7", events.get(1));

		// a tap beside every item drags nothing
		touch(view, MotionEvent.ACTION_DOWN, 590, 10);
		// The down at (590,10) hit no item, so no drop is reported.
		touch(view, MotionEvent.ACTION_UP, 300, 100);
		assertEquals(2, events.size());
	}
}
