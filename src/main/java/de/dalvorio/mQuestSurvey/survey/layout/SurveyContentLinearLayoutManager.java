/*
 * Lays out the survey list as one vertical column, top to bottom, not reversed (third constructor
 * argument false).
 */
package de.dalvorio.mQuestSurvey.survey.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical layout of the survey list.
 */
public class SurveyContentLinearLayoutManager extends LinearLayoutManager {

	public SurveyContentLinearLayoutManager(Context context) {
		super(context, RecyclerView.VERTICAL, false);
	}
}
