/*
 * Row that hosts an image map for a choice question. Callers set the picture, the view size, the
 * clickable areas keyed by id and the ids already selected. A click on an area goes to the event
 * listener with the row's adapter position, the area id and the area.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.Set;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;

/**
 * Hosts the image map of a choice question; a click on an area is reported with its id.
 */
public class ImapViewHolder extends AbstractViewHolder implements ImapView.OnAreaClickListener {

	private final ImapView imapView;

	public ImapViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		imapView = itemView.findViewById(R.id.imap_view);
		imapView.setOnAreaClickListener(this);
	}

	public void setImage(Bitmap bitmap) {
		imapView.setImageBitmap(bitmap);
	}

	/**
	 * Changes the existing layout params in place and sets them again so the map takes the new
	 * width and height.
	 */
	public void setSize(Point size) {
		ViewGroup.LayoutParams params = imapView.getLayoutParams();
		params.width = size.x;
		params.height = size.y;
		imapView.setLayoutParams(params);
	}

	/**
	 * Areas are keyed by the same Integer ids that setSelectedAreas and onAreaClicked use.
	 */
	public void setAreas(Map<Integer, ImapView.Area> areas) {
		imapView.setAreas(areas);
	}

	public void setSelectedAreas(Set<Integer> selectedAreas) {
		imapView.setSelectedAreas(selectedAreas);
	}

	@Override
	public void setEnabled(boolean enabled) {
		imapView.setEnabled(enabled);
	}

	@Override
	public void onAreaClicked(ImapView view, Integer id, ImapView.Area area) {
		eventListener.onImapAreaClicked(getAdapterPosition(), view, id, area);
	}
}
