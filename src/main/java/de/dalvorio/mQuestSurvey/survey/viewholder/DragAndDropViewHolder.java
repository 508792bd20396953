/*
 * Row for a drag and drop question: it passes the axis bounds, axis labels, items, dock side and
 * size to the drag and drop view. It reports drops back to the event listener with the row's
 * adapter position, either as a point in the grid or as a return to the dock. Callers set the
 * bounds, labels and items on the holder.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;

/**
 * Hosts the grid and dock of a drag and drop question.
 */
public class DragAndDropViewHolder extends AbstractViewHolder implements DragDropView.OnDropListener {

	/** Where the dock of the items lies: below the grid (horizontal) or beside it (vertical). */
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final DragDropView dragDropView;

	public DragAndDropViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		dragDropView = itemView.findViewById(R.id.drag_drop_view);
		dragDropView.setOnDropListener(this);
	}

	public void clear() {
		dragDropView.clear();
	}

	public void setXBounds(int min, int max) {
		dragDropView.setXBounds(min, max);
	}

	public void setYBounds(int min, int max) {
		dragDropView.setYBounds(min, max);
	}

	public void setXAxisDescription(String min, String max) {
		dragDropView.setXAxisDescription(min, max);
	}

	public void setYAxisDescription(String min, String max) {
		dragDropView.setYAxisDescription(min, max);
	}

	/**
	 * Same as the three-argument form with a null value.
	 */
	public void setItem(String id, String picturePath) {
		dragDropView.setItem(id, picturePath, null);
	}

	public void setItem(String id, String picturePath, Point value) {
		dragDropView.setItem(id, picturePath, value);
	}

	public void setOrientation(Orientation orientation) {
		// HORIZONTAL puts the dock below the grid; VERTICAL passes false and puts it beside the
		// grid.
		dragDropView.setHorizontalDock(orientation == Orientation.HORIZONTAL);
	}

	/**
	 * The view's current layout params are changed in place and set again so that the new width
	 * and height (size.x, size.y) take effect at the next layout.
	 */
	public void setSize(Point size) {
		ViewGroup.LayoutParams params = dragDropView.getLayoutParams();
		params.width = size.x;
		params.height = size.y;
		dragDropView.setLayoutParams(params);
	}

	@Override
	public void setEnabled(boolean enabled) {
		dragDropView.setEnabled(enabled);
	}

	@Override
	public void onDropInGrid(DragDropView view, String itemId, Point value) {
		// getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the holder is not bound, and
		// the listener gets that value as it is.
		eventListener.onDropInGrid(getAdapterPosition(), view, itemId, value);
	}

	@Override
	public void onDropInDock(DragDropView view, String itemId) {
		eventListener.onDropInDock(getAdapterPosition(), view, itemId);
	}
}
