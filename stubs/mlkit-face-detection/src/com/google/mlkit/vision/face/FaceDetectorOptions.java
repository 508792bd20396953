// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection is not served here):
// the options the app sets; the stand-in detector reads only the minimum face size.
package com.google.mlkit.vision.face;

/**
 * Settings of a face detector.
 */
public class FaceDetectorOptions {

	public static final int LANDMARK_MODE_NONE = 1;
	public static final int CONTOUR_MODE_NONE = 1;
	public static final int CLASSIFICATION_MODE_NONE = 1;
	public static final int PERFORMANCE_MODE_FAST = 1;

	private final float minFaceSize;

	private FaceDetectorOptions(float minFaceSize) {
		this.minFaceSize = minFaceSize;
	}

	/**
	 * @return the smallest face to find, as the ratio of the face width to the image width
	 */
	public float getMinFaceSize() {
		return minFaceSize;
	}

	/**
	 * Builds detector options.
	 */
	public static class Builder {

		private float minFaceSize = 0.1f;

		public Builder setLandmarkMode(int mode) {
			return this;
		}

		public Builder setContourMode(int mode) {
			return this;
		}

		public Builder setClassificationMode(int mode) {
			return this;
		}

		public Builder setPerformanceMode(int mode) {
			return this;
		}

		/**
		 * @param minFaceSize ratio of the face width to the image width (0..1)
		 */
		public Builder setMinFaceSize(float minFaceSize) {
			this.minFaceSize = minFaceSize;
			return this;
		}

		public FaceDetectorOptions build() {
			return new FaceDetectorOptions(minFaceSize);
		}
	}
}
