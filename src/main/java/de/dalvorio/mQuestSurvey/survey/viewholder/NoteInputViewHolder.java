/*
 * Row that hosts the drawing surface of a note question. Callers set its size and a picture, or
 * clear it. Each change reported by the view goes to the event listener, followed by a separate
 * copy of the picture when the view passes one.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;

/**
 * Hosts the drawing surface of a note question; each finished stroke is reported with a copy of
 * the drawing.
 */
public class NoteInputViewHolder extends AbstractViewHolder implements NoteView.OnNoteChangedListener {

	private final NoteView noteView;

	public NoteInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		noteView = itemView.findViewById(R.id.note_view);
		noteView.setOnNoteChangedListener(this);
	}

	public void setSize(Point size) {
		ViewGroup.LayoutParams params = noteView.getLayoutParams();
		params.width = size.x;
		params.height = size.y;
		noteView.setLayoutParams(params);
	}

	public void setBitmap(Bitmap bitmap) {
		noteView.setBitmap(bitmap);
	}

	public void clear() {
		noteView.clear();
	}

	@Override
	public void setEnabled(boolean enabled) {
		noteView.setEnabled(enabled);
	}

	@Override
	public void onNoteChanged(NoteView view, Bitmap bitmap) {
		// The change is reported even when no picture comes with it.
		eventListener.onNoteBitmapChanged(getAdapterPosition(), view);
		if (bitmap != null) {
			// The ARGB_8888 copy is made immutable (false) and is a separate bitmap, so later
			// strokes on the view do not alter what the listener keeps.
			eventListener.onNoteBitmapAdded(getAdapterPosition(), view, bitmap.copy(Bitmap.Config.ARGB_8888, false));
		}
	}
}
