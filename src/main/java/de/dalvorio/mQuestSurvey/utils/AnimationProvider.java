package de.dalvorio.mQuestSurvey.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Fades views in and out with a short alpha animation.
 */
public class AnimationProvider {

	private static final long DURATION_MS = 250;

	/**
	 * Makes the view visible and fades it from transparent to opaque. A fade-out still running on
	 * the view is cancelled without hiding it.
	 */
	public static void fadeIn(View view) {
		view.animate().setListener(null).cancel();
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).setDuration(DURATION_MS);
	}

	/**
	 * Shows the bitmap in the image view and fades the view in.
	 */
	public static void fadeIn(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		fadeIn(view);
	}

	/**
	 * Fades the view out and then gives it the visibility (View.INVISIBLE or View.GONE). Its alpha
	 * is restored, so a later setVisibility(View.VISIBLE) shows it again.
	 */
	public static void fadeOut(final View view, final int visibilityAfter) {
		view.animate().setListener(null).cancel();
		view.animate().alpha(0f).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.animate().setListener(null);
				view.setVisibility(visibilityAfter);
				view.setAlpha(1f);
			}
		});
	}
}
