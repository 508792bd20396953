/*
 * Interface through which each survey row holder reports user input, with its own adapter position
 * first, so one object can handle every row of the list. The methods mirror Android's own
 * listeners (clicks, text, focus, editor actions, seek bars, pickers), plus the custom heat map,
 * note, image map and drag and drop views.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;

/**
 * Receives the events of the survey view holders. Every call carries the adapter position of the
 * holder that sent it.
 */
public interface ViewHolderEventListener {

	void onItemClicked(int position, View view);

	/**
	 * As with View.OnLongClickListener, true means the long click was consumed.
	 */
	boolean onItemLongClicked(int position, View view);

	void onTextChanged(int position, TextView view, CharSequence text, int start, int before, int count);

	void onFocusChanged(int position, View view, boolean hasFocus);

	/**
	 * As with TextView.OnEditorActionListener, true means the action was handled.
	 */
	boolean onEditorAction(int position, TextView view, int actionId, KeyEvent event);

	void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser);

	void onStopTrackingTouch(int position, SeekBar seekBar);

	void onPolygonAdded(int position, HeatMapView view, HeatMapView.NormalizedPolygon polygon);

	/**
	 * monthOfYear counts from 0.
	 */
	void onDateChanged(int position, DatePicker view, int year, int monthOfYear, int dayOfMonth);

	void onTimeChanged(int position, TimePicker view, int hourOfDay, int minute);

	/**
	 * NoteInputViewHolder calls this after onNoteBitmapChanged, and only when a picture came with
	 * the change; the bitmap is an immutable copy.
	 */
	void onNoteBitmapAdded(int position, NoteView view, Bitmap bitmap);

	void onNoteBitmapChanged(int position, NoteView view);

	void onImapAreaClicked(int position, ImapView view, Integer id, ImapView.Area area);

	/**
	 * hostId is the id of the dropped item; coordinates is the value point in the grid.
	 */
	void onDropInGrid(int position, DragDropView view, String hostId, Point coordinates);

	/**
	 * The item went back to the dock, so it has no grid position.
	 */
	void onDropInDock(int position, DragDropView view, String hostId);
}
