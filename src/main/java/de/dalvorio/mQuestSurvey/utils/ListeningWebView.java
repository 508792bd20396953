/*
 * Wraps a WebView so that, once the view gets a positive height, the question activity set through
 * setQnContext is told to stop its wait screen about 100 ms later. The activity is held through a
 * weak reference, so this view does not keep it from being collected, and nothing is posted when
 * no activity was set or it is already gone.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;

import java.lang.ref.WeakReference;

public class ListeningWebView extends WebView {
	private WeakReference<AbstractQuestionTypeActivity> questionContextReference;

	public void setQnContext(final AbstractQuestionTypeActivity context) {
		questionContextReference = new WeakReference<AbstractQuestionTypeActivity>(context);
	}

	public ListeningWebView(Context context) {
		super(context);
	}

	public ListeningWebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int ow, final int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (h > 0) {
			final AbstractQuestionTypeActivity questionContext = getQuestionContext();
			if (questionContext != null) {
				// The Handler posts to the looper of the thread running the size callback, so
				// stopWaitScreen runs there.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						questionContext.stopWaitScreen();
					}
				}, 100);
			}
		}
	}

	private AbstractQuestionTypeActivity getQuestionContext() {
		if (questionContextReference != null) {
			return questionContextReference.get();
		}
		return null;
	}
}
