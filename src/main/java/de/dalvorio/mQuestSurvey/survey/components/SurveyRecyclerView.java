/*
 * A RecyclerView that reports each touch-down to the shared SurveyClickIntercepter before normal
 * dispatch and controls the navigation bar's scroll indicator. The indicator stays visible until
 * the last item has once been fully visible. That is checked 700 ms after applyScrollIndicator is
 * called, and a size change resets the record so the check starts over.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.views.ScrollingIndicatorHelper;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;

/**
 * Custom RecyclerView, notifies the SurveyClickIntercepter on touch down
 * and toggles the scroll indicator of the navigation bar.
 */
public class SurveyRecyclerView extends RecyclerView {

    /**
     * Latches to true once the last item has been fully visible and is cleared only by
     * applyScrollIndicator(true).
     */
    private boolean didSeeLastItem = false;

    public SurveyRecyclerView(Context context) {
        super(context);
    }

    public SurveyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // After a size change the last item may come into or out of view, so the record is reset
        // and checked again.
        applyScrollIndicator(true);
    }

    public void applyScrollIndicator(boolean reset) {
        if (reset) {
            this.didSeeLastItem = false;
        }
        // Once the last item has been seen, later calls without reset do nothing, so the indicator
        // stays hidden.
        if (this.didSeeLastItem) {
            return;
        }

        // Runs 700 ms later on the view's message queue; any exception thrown during the check is
        // swallowed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean didSeeLastItem = SurveyRecyclerView.this.didSeeLastItem || isLastItemVisible();
                    SurveyRecyclerView.this.didSeeLastItem = didSeeLastItem;
                    applyScrollIndicatorVisibility(!didSeeLastItem);
                } catch (Exception ignored) {
                    // updating the indicator is best effort
                }
            }
        }, 700);
    }

    public boolean isLastItemVisible() {
        LayoutManager layoutManager = this.getLayoutManager();
        Adapter adapter = this.getAdapter();
        if (layoutManager == null || adapter == null) {
            return false;
        }

        // Assumes a LinearLayoutManager. With zero items, both sides are -1, since -1 means no
        // fully visible item, so an empty list counts as fully seen and the indicator is hidden.
        int lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        return lastItem == (adapter.getItemCount() - 1);
    }

    public void applyScrollIndicatorVisibility(boolean show) {
        View rootView = this.getRootView();
        if (rootView == null) {
            return;
        }
        // Looks for the bar from the window's root view and silently does nothing if the view is
        // not attached to one that contains the bar.
        rootView = rootView.findViewById(R.id.mquest_questioning_navigation_bar);
        if (rootView == null) {
            return;
        }
        ScrollingIndicatorHelper.applyScrollIndicatorVisibility(rootView, show);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking removes the pointer index, so only the first finger's ACTION_DOWN notifies the
        // intercepter; additional fingers arrive as ACTION_POINTER_DOWN.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            SurveyClickIntercepter.getInstance().intercept();
        }
        return super.dispatchTouchEvent(event);
    }
}
