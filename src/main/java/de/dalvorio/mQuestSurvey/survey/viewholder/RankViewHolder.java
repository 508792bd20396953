package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

/**
 * One answer of a ranking question; a click gives it the next rank or takes its rank back.
 */
public class RankViewHolder extends AbstractViewHolder implements View.OnClickListener {

	private final TextView rankPosition;
	private final TextView rankText;

	public RankViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		rankPosition = itemView.findViewById(R.id.rank_position);
		rankText = itemView.findViewById(R.id.rank_text);
		itemView.setOnClickListener(this);
	}

	/**
	 * @param rank the rank (from 1), or 0 for an answer without rank
	 */
	public void setRank(int rank) {
		rankPosition.setText(rank > 0 ? String.valueOf(rank) : "");
	}

	public void setText(CharSequence text) {
		rankText.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		itemView.setEnabled(enabled);
		rankText.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}
}
