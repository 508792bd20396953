/*
 * Image map view: rectangular areas in 0..1 image coordinates, keyed by integer id. Selected ids
 * are painted over the stretched image. Touch handling waits for the finger to lift, converts the
 * point to relative coordinates and finds the first area containing it. The listener then gets the
 * view, the id and the area. The view does not change the selection itself; the caller updates it
 * through setSelectedAreas.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An image with clickable rectangular areas (an image map). Areas are given relative to the image
 * size (0..1); the selected ones are drawn highlighted.
 */
public class ImapView extends AppCompatImageView {

	/** A rectangle relative to the image size. */
	public static class Area {
		/**
		 * Each value is a fraction of the view size, not pixels.
		 */
		public final double x;
		public final double y;
		public final double width;
		public final double height;

		public Area(double x, double y, double width, double height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		boolean contains(double px, double py) {
			// Edges are inclusive, so a point on a shared border matches both neighbouring areas.
			return px >= x && px <= x + width && py >= y && py <= y + height;
		}
	}

	/** Receives the clicks on an area. */
	public interface OnAreaClickListener {
		void onAreaClicked(ImapView view, Integer id, Area area);
	}

	private Map<Integer, Area> areas = new HashMap<>();
	/**
	 * Ids that have no entry in the area map are skipped when drawing.
	 */
	private Set<Integer> selectedAreas = new HashSet<>();
	private OnAreaClickListener areaClickListener;
	private final Paint selectionPaint = new Paint();

	public ImapView(Context context) {
		this(context, null);
	}

	public ImapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretching the image to the view keeps the relative area coordinates aligned with the
		// picture.
		setScaleType(ScaleType.FIT_XY);
		// Translucent fill (alpha 96) so the image shows through the selection.
		selectionPaint.setColor(Color.argb(96, 21, 101, 192));
		selectionPaint.setStyle(Paint.Style.FILL);
	}

	public void setAreas(Map<Integer, Area> areas) {
		// The map is kept by reference. Null becomes an empty map, so lookups and iteration need
		// no null checks.
		this.areas = areas != null ? areas : new HashMap<Integer, Area>();
		invalidate();
	}

	public void setSelectedAreas(Set<Integer> selectedAreas) {
		this.selectedAreas = selectedAreas != null ? selectedAreas : new HashSet<Integer>();
		invalidate();
	}

	public void setOnAreaClickListener(OnAreaClickListener listener) {
		this.areaClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Integer id : selectedAreas) {
			Area area = areas.get(id);
			if (area != null) {
				// Scales to pixels. For example, x 0.1 and width 0.5 on a 200 px wide view give
				// left 20 and right 120.
				canvas.drawRect((float) (area.x * getWidth()), (float) (area.y * getHeight()),
						(float) ((area.x + area.width) * getWidth()), (float) ((area.y + area.height) * getHeight()),
						selectionPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zero size would break the division below. Returning false lets the gesture go to other
		// views.
		if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		// Only the lift is acted upon. Returning true for the earlier down event is what makes the
		// view receive the up event at all.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Integer id = areaAt(event.getX() / getWidth(), event.getY() / getHeight());
			if (id != null && areaClickListener != null) {
				// The listener gets the area as it is stored in the map under that id.
				areaClickListener.onAreaClicked(this, id, areas.get(id));
			}
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * @return the id of the area at the relative point, or null
	 */
	public Integer areaAt(double x, double y) {
		// HashMap order is unspecified, so where areas overlap, which id is returned is not fixed.
		for (Map.Entry<Integer, Area> entry : areas.entrySet()) {
			if (entry.getValue().contains(x, y)) {
				return entry.getKey();
			}
		}
		// The point lies in no area.
		return null;
	}
}
