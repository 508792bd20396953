package de.dalvorio.mQuest.mese.types;

/**
 * File name helpers for media files.
 */
public final class MediaType {

	private MediaType() {
	}

	/**
	 * @return the name without the part from the last "." on
	 */
	public static String getFileNameWithoutExtension(String fileName) {
		int idx = fileName.lastIndexOf('.');
		return idx < 0 ? fileName : fileName.substring(0, idx);
	}

	/**
	 * @return the extension after the last "." in lower case, the text itself if it has no "."
	 */
	public static String getExtensionOfFileName(String fileName) {
		int idx = fileName.lastIndexOf('.');
		return (idx < 0 ? fileName : fileName.substring(idx + 1)).toLowerCase();
	}

	public static boolean isPdfFile(String fileName) {
		return fileName != null && "pdf".equals(getExtensionOfFileName(fileName));
	}
}
