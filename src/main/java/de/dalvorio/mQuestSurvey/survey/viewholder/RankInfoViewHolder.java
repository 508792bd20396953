/*
 * Row that shows the hint text on how to rank the answers; enabling the row only greys or ungreys
 * that text.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

/**
 * The hint on how to rank the answers.
 */
public class RankInfoViewHolder extends AbstractViewHolder {

	private final TextView infoText;

	public RankInfoViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		infoText = itemView.findViewById(R.id.rank_info_text);
	}

	public void setText(CharSequence text) {
		infoText.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		infoText.setEnabled(enabled);
	}
}
