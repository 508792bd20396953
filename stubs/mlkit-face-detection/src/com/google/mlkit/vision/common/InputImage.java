// Stand-in for ML Kit's InputImage (com.google.mlkit:face-detection is not served here): holds the
// bitmap for the stand-in face detector.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * An image handed to a detector.
 */
public class InputImage {

	private final Bitmap bitmap;

	private InputImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param rotationDegrees clockwise rotation that makes the bitmap upright; the stand-in
	 *                        detector reads upright bitmaps only (the app passes 0)
	 */
	public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
		return new InputImage(bitmap);
	}

	public Bitmap getBitmapInternal() {
		return bitmap;
	}
}
