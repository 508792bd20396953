// Stand-in for ML Kit's Face (com.google.mlkit:face-detection is not served here): a detected
// face, as far as the app reads it.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * A face found in an image.
 */
public class Face {

	private final Rect boundingBox;

	public Face(Rect boundingBox) {
		this.boundingBox = boundingBox;
	}

	/**
	 * @return the face's bounds in the pixels of the processed image
	 */
	public Rect getBoundingBox() {
		return boundingBox;
	}
}
