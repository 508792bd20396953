/*
 * Image view on which the user marks regions with the finger, in draw mode 2. Points of a stroke
 * collect in view pixels while the finger moves. When the finger lifts, the stroke is converted to
 * 0..1 coordinates and handed to the listener. The view does not add the new polygon to its own
 * list: a polygon appears only after the caller passes it back through setPolygons. Drawing scales
 * each stored polygon to the current view size, so the same data fits any layout.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image on which the user marks regions. In draw mode 2 a stroke of the finger becomes a
 * polygon; its points are kept relative to the view size (0..1), so they fit any image size.
 * Draw mode 0 only shows the polygons.
 */
public class HeatMapView extends AppCompatImageView {

	/** A polygon with its points relative to the image size. */
	public static class NormalizedPolygon {
		/**
		 * The arrays are index-aligned. onDraw walks xPoints' length, so yPoints must be at least
		 * as long.
		 */
		public final float[] xPoints;
		public final float[] yPoints;

		public NormalizedPolygon(float[] xPoints, float[] yPoints) {
			this.xPoints = xPoints;
			this.yPoints = yPoints;
		}
	}

	/** Receives each polygon the user has drawn. */
	public interface HeatMapActionListener {
		void onPolygonAdded(NormalizedPolygon polygon);
	}

	/**
	 * Only mode 2 accepts touches. Any other value just displays the polygons.
	 */
	private int drawMode = 0;
	private List<NormalizedPolygon> polygons = new ArrayList<>();
	/**
	 * Points of the stroke in progress, as raw view pixels {x, y}. They are not normalized until
	 * the finger lifts.
	 */
	private final List<float[]> currentStroke = new ArrayList<>();
	private final Paint borderPaint = new Paint();
	private final Paint facePaint = new Paint();
	private HeatMapActionListener listener;

	public HeatMapView(Context context) {
		this(context, null);
	}

	public HeatMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretching the image to the view makes view-relative coordinates equal image-relative
		// ones, which the 0..1 scheme depends on.
		setScaleType(ScaleType.FIT_XY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3f);
		borderPaint.setColor(Color.RED);
		facePaint.setStyle(Paint.Style.FILL);
		// Alpha 80 of 255 keeps the image visible under the filled region.
		facePaint.setColor(Color.argb(80, 255, 0, 0));
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	public void setPolygonBorderColor(String color) {
		borderPaint.setColor(parse(color, borderPaint.getColor()));
	}

	public void setPolygonFaceColor(String color) {
		facePaint.setColor(parse(color, facePaint.getColor()));
	}

	/**
	 * Adds the missing '#', so "FF0000" becomes "#FF0000". Null or an unparsable string returns
	 * the fallback, which keeps the paint's current color.
	 */
	private static int parse(String color, int fallback) {
		try {
			return color == null ? fallback : Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	public void setPolygons(List<NormalizedPolygon> polygons) {
		// The list is kept by reference, and null is replaced with an empty list so onDraw can
		// always iterate.
		this.polygons = polygons != null ? polygons : new ArrayList<NormalizedPolygon>();
		invalidate();
	}

	public void setHeatmapActionListener(HeatMapActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (NormalizedPolygon polygon : polygons) {
			Path path = new Path();
			for (int i = 0; i < polygon.xPoints.length; i++) {
				// Scales back to pixels. For example, 0.25 on a 400 px wide view gives x = 100.
				float x = polygon.xPoints[i] * getWidth();
				float y = polygon.yPoints[i] * getHeight();
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// Closes the outline from the last point back to the first, whatever the stroke's
			// shape.
			path.close();
			// The fill is drawn before the border, so the outline stays on top.
			canvas.drawPath(path, facePaint);
			canvas.drawPath(path, borderPaint);
		}
		// Draws the unfinished stroke as connected segments. With fewer than two points, nothing
		// is drawn.
		for (int i = 1; i < currentStroke.size(); i++) {
			canvas.drawLine(currentStroke.get(i - 1)[0], currentStroke.get(i - 1)[1],
					currentStroke.get(i)[0], currentStroke.get(i)[1], borderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture to other views. A zero size is rejected here because
		// the normalization below divides by width and height.
		if (drawMode != 2 || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch discards any leftover stroke.
				currentStroke.clear();
				currentStroke.add(new float[]{event.getX(), event.getY()});
				break;
			case MotionEvent.ACTION_MOVE:
				currentStroke.add(new float[]{event.getX(), event.getY()});
				break;
			case MotionEvent.ACTION_UP:
				currentStroke.add(new float[]{event.getX(), event.getY()});
				// Strokes of fewer than three points, or strokes made with no listener set, are
				// dropped without notice.
				if (currentStroke.size() >= 3 && listener != null) {
					float[] xs = new float[currentStroke.size()];
					float[] ys = new float[currentStroke.size()];
					for (int i = 0; i < xs.length; i++) {
						// Normalizes and clamps to 0..1. A finger at x = 450 on a 400 px view
						// gives 1.125, which is stored as 1.
						xs[i] = Math.max(0f, Math.min(1f, currentStroke.get(i)[0] / getWidth()));
						ys[i] = Math.max(0f, Math.min(1f, currentStroke.get(i)[1] / getHeight()));
					}
					listener.onPolygonAdded(new NormalizedPolygon(xs, ys));
				}
				currentStroke.clear();
				performClick();
				break;
			default:
				break;
		}
		// Redraws after every event so the stroke follows the finger.
		invalidate();
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
