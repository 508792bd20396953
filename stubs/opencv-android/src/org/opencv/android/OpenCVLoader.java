// Stand-in for OpenCV's Android loader (org.opencv:opencv AAR): on the JVM it loads the native
// library that org.openpnp:opencv ships for the host platform.
package org.opencv.android;

/**
 * Loads the OpenCV native library.
 */
public class OpenCVLoader {

	/**
	 * Loads the native library bundled with the OpenCV jar.
	 *
	 * @return true when the library is loaded
	 */
	public static boolean initLocal() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
