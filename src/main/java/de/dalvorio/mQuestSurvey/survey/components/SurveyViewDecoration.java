package de.dalvorio.mQuestSurvey.survey.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter;

/**
 * Spacing between the elements of a composite question: the first row of each element after the
 * first gets the padding (in dp) above it.
 */
public class SurveyViewDecoration extends RecyclerView.ItemDecoration {

	private final SurveyViewAdapter adapter;
	private final int paddingPx;

	public SurveyViewDecoration(Context context, SurveyViewAdapter adapter, int paddingDp) {
		this.adapter = adapter;
		this.paddingPx = (int) (paddingDp * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		for (int i = 1; i < adapter.getContentProviderCount() && position > 0; i++) {
			SurveyViewAdapter.ContentProviderRange range = adapter.getContentProviderAtIndex(i);
			if (range != null && range.range.location == position) {
				outRect.top = paddingPx;
				return;
			}
		}
	}
}
