package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures and the grid of photo previews: up to 3 previews a row in portrait, up to 5 in
 * landscape; a preview is as wide as its share of the screen width.
 */
public class Screen {

	private static final int MAX_COLUMNS_PORTRAIT = 3;
	private static final int MAX_COLUMNS_LANDSCAPE = 5;

	/** A size scaled to fit the screen width. */
	public static class ScaledFit {
		public final float factor;
		public final int width;
		public final int height;

		ScaledFit(float factor, int width, int height) {
			this.factor = factor;
			this.width = width;
			this.height = height;
		}
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float getDensity(Context context) {
		return metrics(context).density;
	}

	/**
	 * @return width and height of the screen in pixels
	 */
	public static Point getDisplaySize(Context context) {
		return new Point(metrics(context).widthPixels, metrics(context).heightPixels);
	}

	public static float dpToPixel(float dp, Context context) {
		return dp * getDensity(context);
	}

	/**
	 * @return the screen width in pixels
	 */
	public static int getWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static float getWidthInDp(Context context) {
		return metrics(context).widthPixels / getDensity(context);
	}

	private static int maxColumns(int orientation) {
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? MAX_COLUMNS_LANDSCAPE : MAX_COLUMNS_PORTRAIT;
	}

	/**
	 * @return the number of preview columns for the number of photos (at least 1)
	 */
	public static int getColumns(Context context, int photoCount) {
		return Math.max(1, Math.min(photoCount, maxColumns(context.getResources().getConfiguration().orientation)));
	}

	public static int getRows(Context context, int photoCount) {
		return getRowsForOrientation(context, photoCount, context.getResources().getConfiguration().orientation);
	}

	/**
	 * @return the number of preview rows the photos need in the orientation
	 */
	public static int getRowsForOrientation(Context context, int photoCount, int orientation) {
		int columns = Math.max(1, Math.min(photoCount, maxColumns(orientation)));
		return (photoCount + columns - 1) / columns;
	}

	/**
	 * @return the width of one preview in pixels
	 */
	public static int getPreviewWidth(Context context, int photoCount) {
		return getPreviewWidth(context, photoCount, (int) dpToPixel(16, context));
	}

	/**
	 * @param margin the space in pixels left free beside the previews
	 */
	public static int getPreviewWidth(Context context, int photoCount, int margin) {
		return (getWidth(context) - margin) / getColumns(context, photoCount);
	}

	/**
	 * @return the factor and size that fit a picture of the size into the screen width
	 */
	public static ScaledFit scaleToFit(int width, int height, Context context) {
		float factor = width > 0 ? getWidth(context) / (float) width : 1f;
		return new ScaledFit(factor, Math.round(width * factor), Math.round(height * factor));
	}
}
