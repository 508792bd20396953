/*
 * Finger-drawing surface. The stroke in progress lives in a Path, and finished strokes are burned
 * into a view-sized ARGB bitmap. A stored note can be set before the view is measured: it waits in
 * pendingNote until onSizeChanged creates the bitmap, then is scaled in. On a size change, the old
 * drawing is scaled to the new size. When the finger lifts, the stroke is drawn into the bitmap,
 * and the listener receives that bitmap.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A surface to draw a note on with the finger. The drawing is kept in a bitmap of the size of the
 * view; a finished stroke is reported to the listener.
 */
public class NoteView extends View {

	/** Receives the finished strokes. */
	public interface OnNoteChangedListener {
		void onNoteChanged(NoteView view, Bitmap bitmap);
	}

	/**
	 * Finished drawing. It stays null until a positive size is known.
	 */
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	/**
	 * The stroke still under the finger, drawn over the bitmap but not part of it until the finger
	 * lifts.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint();
	private OnNoteChangedListener listener;
	/**
	 * Note given before any bitmap could be created. It is used once, in onSizeChanged.
	 */
	private Bitmap pendingNote;

	public NoteView(Context context) {
		this(context, null);
	}

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4f);
	}

	public void setOnNoteChangedListener(OnNoteChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows a stored note (scaled to the view when it is laid out).
	 */
	public void setBitmap(Bitmap note) {
		// Tries to create the bitmap from explicit layout sizes first, so a note can be shown
		// before the first layout pass.
		ensureBitmap();
		if (bitmap == null) {
			pendingNote = note;
			return;
		}
		// Erasing first makes the new note replace the drawing rather than overlay it.
		bitmap.eraseColor(Color.TRANSPARENT);
		if (note != null) {
			// The note is stretched to the bitmap's size, whatever its own proportions.
			bitmapCanvas.drawBitmap(Bitmap.createScaledBitmap(note, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, null);
		}
		invalidate();
	}

	public Bitmap getBitmap() {
		// Returns the view's own bitmap, the one later strokes keep drawing into. It can be null
		// before the view has a size.
		return bitmap;
	}

	public void clear() {
		path.reset();
		pendingNote = null;
		if (bitmap != null) {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	private void ensureBitmap() {
		// Layout widths MATCH_PARENT and WRAP_CONTENT are negative, so they fail the > 0 test
		// below and no bitmap is created yet.
		int width = getWidth() > 0 ? getWidth() : getLayoutParams() != null ? getLayoutParams().width : 0;
		int height = getHeight() > 0 ? getHeight() : getLayoutParams() != null ? getLayoutParams().height : 0;
		// Creates the bitmap only once. Size changes are handled in onSizeChanged.
		if (bitmap == null && width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the bitmap only when the size really changes, and scales the old content in. A
		// 200x100 drawing grows to 400x200 with every stroke doubled.
		if (w > 0 && h > 0 && (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)) {
			Bitmap old = bitmap;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			if (old != null) {
				bitmapCanvas.drawBitmap(Bitmap.createScaledBitmap(old, w, h, true), 0, 0, null);
			} else if (pendingNote != null) {
				bitmapCanvas.drawBitmap(Bitmap.createScaledBitmap(pendingNote, w, h, true), 0, 0, null);
			}
			// Cleared in either case, so a pending note never overwrites a later drawing.
			pendingNote = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch starts a new subpath inside the same path.
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				// Ensures there is a bitmap to draw into, because the stroke may end before
				// onSizeChanged has run.
				ensureBitmap();
				if (bitmapCanvas != null) {
					// Without a bitmap, the stroke is lost when the path is reset just after.
					bitmapCanvas.drawPath(path, paint);
				}
				path.reset();
				if (listener != null) {
					// The listener receives the live bitmap, which can be null if no size was ever
					// known.
					listener.onNoteChanged(this, bitmap);
				}
				performClick();
				break;
			default:
				break;
		}
		invalidate();
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
