/*
 * Canvas view with a grid and a dock strip. The strip sits along the bottom or right edge, and
 * both the grid and the dock are sized in units of one item (48 dp). Items are kept in insertion
 * order: one with a value is drawn at that value's place in the grid, and one without a value
 * takes the next dock slot. A touch that lands on an item starts a drag, and the item follows the
 * finger while the view redraws. On release, drop turns the pixel position back into axis values
 * or moves the item to the dock, then tells the listener.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid with value axes and a dock of items. The user drags an item from the dock into the grid
 * (reported with its position in axis values) or back into the dock. The dock lies below the grid
 * (horizontal dock) or beside it (vertical dock). With a y range of 0 the grid has only an x axis.
 */
public class DragDropView extends View {

	/** Receives the drops. */
	public interface OnDropListener {
		/**
		 * The point holds axis values, not pixels. With a single axis, y is always 0.
		 */
		void onDropInGrid(DragDropView view, String itemId, Point value);

		void onDropInDock(DragDropView view, String itemId);
	}

	private static class Item {
		final String id;
		final Bitmap picture;
		/**
		 * Null means the item sits in the dock. Otherwise it holds the item's position in axis
		 * values.
		 */
		Point value;

		Item(String id, Bitmap picture, Point value) {
			this.id = id;
			this.picture = picture;
			this.value = value;
		}
	}

	/**
	 * Insertion order fixes the dock slot order. Putting an existing id again replaces that item
	 * but keeps its place in the order.
	 */
	private final Map<String, Item> items = new LinkedHashMap<>();
	/**
	 * Since maxY equals minY by default, a new view has only an x axis from 0 to 100.
	 */
	private int minX = 0, maxX = 100, minY = 0, maxY = 0;
	private String labelMinX = "", labelMaxX = "", labelMinY = "", labelMaxY = "";
	private boolean horizontalDock = true;
	private OnDropListener listener;
	private final Paint linePaint = new Paint();
	private final Paint textPaint = new Paint();
	private final Paint itemPaint = new Paint();
	/**
	 * Item under the finger, or null. dragX and dragY hold the last touch position, where it is
	 * drawn.
	 */
	private Item dragged;
	private float dragX, dragY;

	public DragDropView(Context context) {
		this(context, null);
	}

	public DragDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.DKGRAY);
		linePaint.setStrokeWidth(2f);
		linePaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.BLACK);
		// 12 sp, so the labels follow the user's font scale.
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		itemPaint.setColor(Color.rgb(21, 101, 192));
	}

	public void setOnDropListener(OnDropListener listener) {
		this.listener = listener;
	}

	public void clear() {
		items.clear();
		invalidate();
	}

	public void setXBounds(int min, int max) {
		minX = min;
		maxX = max;
	}

	public void setYBounds(int min, int max) {
		minY = min;
		maxY = max;
	}

	public void setXAxisDescription(String min, String max) {
		labelMinX = min != null ? min : "";
		labelMaxX = max != null ? max : "";
	}

	public void setYAxisDescription(String min, String max) {
		labelMinY = min != null ? min : "";
		labelMaxY = max != null ? max : "";
	}

	/**
	 * Adds an item; with a value it stands in the grid, else in the dock.
	 */
	public void setItem(String id, String picturePath, Point value) {
		// The item is replaced when the id is already present. A picture that can't be decoded is
		// drawn as a plain square.
		items.put(id, new Item(id, picturePath != null ? BitmapFactory.decodeFile(picturePath) : null, value));
		invalidate();
	}

	public void setHorizontalDock(boolean horizontalDock) {
		this.horizontalDock = horizontalDock;
		invalidate();
	}

	private float itemSize() {
		return 48 * getResources().getDisplayMetrics().density;
	}

	private RectF gridRect() {
		float size = itemSize();
		// The grid keeps half an item of margin on three sides, and two items on the dock side for
		// the dock and labels. At density 2 (size 96) on a 1000x800 view with a horizontal dock,
		// the grid is 48,48 to 952,608.
		return horizontalDock ? new RectF(size / 2, size / 2, getWidth() - size / 2, getHeight() - size * 2)
				: new RectF(size / 2, size / 2, getWidth() - size * 2, getHeight() - size / 2);
	}

	private RectF dockRect() {
		float size = itemSize();
		// The dock is 1.5 items deep. The same example gives 0,656 to 1000,800.
		return horizontalDock ? new RectF(0, getHeight() - size * 1.5f, getWidth(), getHeight())
				: new RectF(getWidth() - size * 1.5f, 0, getWidth(), getHeight());
	}

	private boolean twoAxes() {
		return maxY != minY;
	}

	/** Centre of an item: its grid position, or its slot in the dock. */
	private float[] centreOf(Item item, int dockSlot) {
		RectF grid = gridRect();
		if (item.value != null) {
			// Math.max keeps the divisor at least 1 when minX equals maxX. In the example, value
			// 50 on 0..100 gives 48 + 50 * 904 / 100 = 500.
			float x = grid.left + (item.value.x - minX) * grid.width() / Math.max(1, maxX - minX);
			// Larger y values sit higher because pixel y grows downward. With a single axis, items
			// sit on the grid's middle line.
			float y = twoAxes() ? grid.bottom - (item.value.y - minY) * grid.height() / (maxY - minY) : grid.centerY();
			return new float[]{x, y};
		}
		RectF dock = dockRect();
		// Slots are one item apart with an 8 px gap. Slot 2 with size 96 lies 96 * 2.5 + 16 = 256
		// px into the dock.
		float offset = itemSize() * (dockSlot + 0.5f) + 8 * dockSlot;
		return horizontalDock ? new float[]{dock.left + offset, dock.centerY()} : new float[]{dock.centerX(), dock.top + offset};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF grid = gridRect();
		canvas.drawRect(grid, linePaint);
		canvas.drawRect(dockRect(), linePaint);
		// The x labels sit under the grid's left and right ends, the max label right-aligned.
		canvas.drawText(labelMinX, grid.left, grid.bottom + textPaint.getTextSize(), textPaint);
		canvas.drawText(labelMaxX, grid.right - textPaint.measureText(labelMaxX), grid.bottom + textPaint.getTextSize(), textPaint);
		if (twoAxes()) {
			canvas.drawText(labelMaxY, grid.left + 4, grid.top + textPaint.getTextSize(), textPaint);
			canvas.drawText(labelMinY, grid.left + 4, grid.bottom - 4, textPaint);
		}
		int slot = 0;
		float half = itemSize() / 2;
		for (Item item : items.values()) {
			// The dragged item is drawn at the finger. Its dock slot is still counted, so the
			// other dock items keep their places during the drag.
			float[] centre = item == dragged ? new float[]{dragX, dragY} : centreOf(item, slot);
			if (item.value == null) {
				slot++;
			}
			RectF bounds = new RectF(centre[0] - half, centre[1] - half, centre[0] + half, centre[1] + half);
			if (item.picture != null) {
				canvas.drawBitmap(item.picture, null, bounds, null);
			} else {
				canvas.drawRect(bounds, itemPaint);
			}
		}
	}

	/**
	 * Hit test against the stored positions. Where items overlap, the first in insertion order
	 * wins.
	 */
	private Item itemAt(float x, float y) {
		int slot = 0;
		float half = itemSize() / 2;
		List<Item> all = new ArrayList<>(items.values());
		for (Item item : all) {
			float[] centre = centreOf(item, slot);
			if (item.value == null) {
				slot++;
			}
			if (Math.abs(centre[0] - x) <= half && Math.abs(centre[1] - y) <= half) {
				return item;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch that lands on no item returns false, so the rest of the gesture goes
				// elsewhere and no drag begins.
				dragged = itemAt(event.getX(), event.getY());
				if (dragged == null) {
					return false;
				}
				if (getParent() != null) {
					// the list around must not scroll while an item is dragged
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Nothing to decide during a move. The position update after the switch makes the
				// item follow the finger.
				break;
			case MotionEvent.ACTION_UP:
				drop(event.getX(), event.getY());
				performClick();
				break;
			default:
				// Other actions, such as a cancel, end the drag without a drop, so the item
				// returns to its stored place.
				dragged = null;
				break;
		}
		// Updated after the switch for every event, including the one that started the drag.
		dragX = event.getX();
		dragY = event.getY();
		invalidate();
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void drop(float x, float y) {
		Item item = dragged;
		dragged = null;
		if (item == null) {
			return;
		}
		RectF grid = gridRect();
		if (grid.contains(x, y)) {
			// Inverse of centreOf. For example, x = 500 with grid left 48, width 904 and range
			// 0..100 gives round(452 * 100 / 904) = 50.
			int valueX = Math.round(minX + (x - grid.left) * (maxX - minX) / grid.width());
			// Pixel y is measured up from the grid's bottom. With a single axis, y is fixed at 0.
			int valueY = twoAxes() ? Math.round(minY + (grid.bottom - y) * (maxY - minY) / grid.height()) : 0;
			item.value = new Point(valueX, valueY);
			if (listener != null) {
				listener.onDropInGrid(this, item.id, item.value);
			}
		} else if (dockRect().contains(x, y) && item.value != null) {
			item.value = null;
			if (listener != null) {
				listener.onDropInDock(this, item.id);
			}
		}
	}
}
