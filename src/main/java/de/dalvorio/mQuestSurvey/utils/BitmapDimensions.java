package de.dalvorio.mQuestSurvey.utils;

import android.graphics.Point;

/**
 * Pixel size of a photo file and its EXIF orientation (-1 when the EXIF data could not be read).
 */
public class BitmapDimensions {

	public final Point size;
	public final int orientation;

	public BitmapDimensions(Point size, int orientation) {
		this.size = size;
		this.orientation = orientation;
	}
}
