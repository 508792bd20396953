// Stand-in for OpenCV's Android helpers (org.opencv:opencv AAR): converts an android.graphics.Bitmap
// into an org.opencv.core.Mat of org.openpnp:opencv.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Conversions between Android bitmaps and OpenCV matrices.
 */
public class Utils {

	/**
	 * Copies the pixels of a bitmap into an 8-bit RGBA matrix (CV_8UC4), as OpenCV for Android does.
	 *
	 * @param bmp the bitmap to read
	 * @param mat the matrix to fill; it is reallocated to the bitmap's size
	 */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			rgba[i * 4] = (byte) (p >> 16);
			rgba[i * 4 + 1] = (byte) (p >> 8);
			rgba[i * 4 + 2] = (byte) p;
			rgba[i * 4 + 3] = (byte) (p >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}
}
