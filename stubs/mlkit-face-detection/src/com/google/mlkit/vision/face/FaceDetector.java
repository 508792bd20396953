// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection is not served here, and the
// OpenCV jar on the class path ships no face cascade). It finds faces by a plain rule of its own:
// a compact, roughly face-shaped region of skin-coloured pixels at least the minimum face size wide.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Detects faces in images, off the calling thread.
 */
public class FaceDetector {

	private static final Executor executor = Executors.newSingleThreadExecutor();
	/** Images are examined at this width at most. */
	private static final int GRID_WIDTH = 160;
	/** Regions narrower than this (grid pixels) are noise. */
	private static final int MIN_GRID_SIZE = 4;

	private final FaceDetectorOptions options;

	FaceDetector(FaceDetectorOptions options) {
		this.options = options;
	}

	/**
	 * @return a task that yields the faces found in the image (an empty list when none)
	 */
	public Task<List<Face>> process(final InputImage image) {
		return Tasks.call(executor, () -> detect(image.getBitmapInternal(), options.getMinFaceSize()));
	}

	private static List<Face> detect(Bitmap bitmap, float minFaceSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = Math.min(1f, GRID_WIDTH / (float) width);
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		Bitmap grid = (w == width && h == height) ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		grid.getPixels(pixels, 0, w, 0, 0, w, h);

		boolean[] skin = new boolean[w * h];
		for (int i = 0; i < pixels.length; i++) {
			skin[i] = isSkin(pixels[i]);
		}
		List<Face> faces = new ArrayList<>();
		boolean[] seen = new boolean[w * h];
		int[] stack = new int[w * h];
		for (int start = 0; start < skin.length; start++) {
			if (!skin[start] || seen[start]) {
				continue;
			}
			// Flood fill of the 4-connected skin region, tracking its size and bounds.
			int count = 0, minX = w, minY = h, maxX = -1, maxY = -1, top = 0;
			stack[top++] = start;
			seen[start] = true;
			while (top > 0) {
				int p = stack[--top];
				int x = p % w, y = p / w;
				count++;
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
				for (int n : next) {
					if (n >= 0 && skin[n] && !seen[n]) {
						seen[n] = true;
						stack[top++] = n;
					}
				}
			}
			int bw = maxX - minX + 1;
			int bh = maxY - minY + 1;
			// A face: wide enough, upright oval-ish (height 0.8 to 2 times the width), mostly filled.
			if (bw >= MIN_GRID_SIZE && bw >= minFaceSize * w && bh >= 0.8f * bw && bh <= 2f * bw
					&& count >= 0.5f * bw * bh) {
				faces.add(new Face(new Rect(
						Math.round(minX / scale), Math.round(minY / scale),
						Math.min(width, Math.round((maxX + 1) / scale)), Math.min(height, Math.round((maxY + 1) / scale)))));
			}
		}
		return faces;
	}

	/** Skin tone by its chroma (YCbCr, ITU-R BT.601). */
	private static boolean isSkin(int argb) {
		int r = Color.red(argb), g = Color.green(argb), b = Color.blue(argb);
		double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
		double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
		return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
	}
}
