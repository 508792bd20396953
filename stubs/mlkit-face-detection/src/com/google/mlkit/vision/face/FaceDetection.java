// Stand-in for ML Kit's FaceDetection entry point (com.google.mlkit:face-detection is not served
// here): hands out the stand-in detector.
package com.google.mlkit.vision.face;

/**
 * Creates face detectors.
 */
public class FaceDetection {

	public static FaceDetector getClient(FaceDetectorOptions options) {
		return new FaceDetector(options);
	}
}
