/*
 * Static helpers that smooth-scroll the survey's RecyclerView, found by id in the given activity,
 * either to a content provider of a SurveyViewAdapter or to a raw adapter position. Provider
 * indexes are mapped to adapter positions through the adapter's ranges, and one helper also asks
 * the adapter to focus the target after a delay. CenterSmoothScroller is a scroller that brings
 * the target item to the middle of the list.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter;

public class SurveyScroller {

    /**
     * Focus is requested this long after the smooth scroll to the same provider has been started.
     */
    private static final int FOCUS_DELAY = 500; // ms

    /**
     * Scrolls to the first provider, in adapter order, whose element has validation, and returns
     * true only when such a provider exists. With null arguments or no match it returns false and
     * does not scroll.
     */
    public static boolean scrollToFirstContentProviderWithValidation(SurveyViewAdapter adapter, Activity context) {

        if (adapter == null || context == null) {
            return false;
        }

        int contentProviderIndex = -1;
        for (int i = 0; i < adapter.getContentProviderCount(); ++i) {
            ISurveyElement element = adapter.getContentProvider(i).getSurveyElementModel();
            if (SurveyModel.hasValidation(element)) {
                contentProviderIndex = i;
                break;
            }
        }
        boolean scrolled = contentProviderIndex != -1;
        if (scrolled) {
            scrollToContentProviderAtIndex(contentProviderIndex, adapter, context);
        }
        return scrolled;
    }

    public static void scrollToFirstContentProviderWithUserInput(ISurveyElement element, SurveyViewAdapter adapter, Activity context) {

        if (element == null || adapter == null || context == null) {
            return;
        }

        // The element must opt in through this property; without it, the method does nothing.
        boolean shouldFocusFirstUserInput = ElementPropertiesReader.getBoolValue(element, "questioning_chapter_question_composite_focus_first_user_input", false);
        if (!shouldFocusFirstUserInput) {
            return;
        }

        int contentProviderIndex;
        // Takes the first provider that has a focusable view, scrolls to it and schedules its
        // focus; if none has one, nothing happens.
        for (contentProviderIndex = 0; contentProviderIndex < adapter.getContentProviderCount(); ++contentProviderIndex) {
            if (adapter.getContentProvider(contentProviderIndex).hasFocusableView()) {
                scrollToContentProviderAtIndex(contentProviderIndex, adapter, context);
                delayedFocus(contentProviderIndex, adapter);
                return;
            }
        }
    }

    private static void delayedFocus(int contentProviderIndex, SurveyViewAdapter adapter) {
        // The no-argument Handler uses the calling thread's Looper, so this must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyAboutFocusChange(contentProviderIndex, true);
            }
        }, FOCUS_DELAY);
    }

    public static void scrollToContentProviderAtIndex(int contentProviderIndex, SurveyViewAdapter adapter, Activity context) {
        if (contentProviderIndex < 0 || adapter == null || context == null) {
            return;
        }
        // The range holds the adapter positions covered by the provider, and scrolling targets
        // range.location, the provider's first position.
        SurveyViewAdapter.ContentProviderRange range = adapter.getContentProviderAtIndex(contentProviderIndex);
        if (range == null) {
            return;
        }
        RecyclerView recyclerView = context.findViewById(R.id.survey_recycler_view);
        recyclerView.smoothScrollToPosition(range.range.location);
    }

    public static void scrollToTop(Activity context) {
        scrollToViewAtPosition(context, 0);
    }

    public static void scrollToViewAtPosition(final Activity context, final int position) {
        // Posted rather than run at once, so the view lookup and scroll happen after the current
        // message finishes; a missing RecyclerView is skipped.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = context.findViewById(R.id.survey_recycler_view);
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
    }

    public static void smoothScroll2Center(RecyclerView recyclerView, int position) {
        SurveyScroller.CenterSmoothScroller mySmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        mySmoothScroller.setTargetPosition(position);
        // The scroller is started on the list's own layout manager, so a RecyclerView without a
        // layout manager would throw here.
        recyclerView.getLayoutManager().startSmoothScroll(mySmoothScroller);
    }

    public static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Always aligns the view's center with the container's center
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // snapPreference is ignored. For example, with a view from 100 to 300 (center 200) and
            // a box from 0 to 1000 (center 500), the method returns 300, the distance that moves
            // the view's center onto the box's center.
            final int childCenter = viewStart + (viewEnd - viewStart) / 2;//视图中心点
            final int containerCenter = boxStart + (boxEnd - boxStart) / 2;//父容器中心点
            return containerCenter - childCenter;
        }
    }
}
