package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;

/**
 * Row of the element text, either a plain text view or a web view with HTML.
 */
public class SurveyElementTextViewHolder extends AbstractViewHolder {

	public enum SurveyElementTextType {
		TEXT, HTML
	}

	public final SurveyElementTextType type;

	public SurveyElementTextViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		// the web view layout (view type 102) is tagged "html"
		this.type = "html".equals(itemView.getTag()) ? SurveyElementTextType.HTML : SurveyElementTextType.TEXT;
	}

	@Override
	public void setEnabled(boolean enabled) {
		itemView.setEnabled(enabled);
	}
}
