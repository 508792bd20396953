package de.dalvorio.mQuestSurvey.utils;

import android.media.ExifInterface;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.io.IOException;

/**
 * Reads the EXIF data of a photo file and writes it back after the file has been re-encoded
 * (compressing a bitmap writes no EXIF data).
 */
public class ExifUtils {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ExifUtils.class.getName());

	/** Tags carried over to the re-encoded file; sizes and offsets belong to the new encoding. */
	private static final String[] TAGS = {
			ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
			ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_SUBSEC_TIME, ExifInterface.TAG_MAKE,
			ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT,
			ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_USER_COMMENT, ExifInterface.TAG_FLASH,
			ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
			ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
			ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
			ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
			ExifInterface.TAG_GPS_PROCESSING_METHOD
	};

	/**
	 * @return the EXIF data of the file, or null when it cannot be read
	 */
	public static ExifInterface getExifData(String filePath) {
		if (filePath == null) {
			return null;
		}
		try {
			return new ExifInterface(filePath);
		} catch (IOException e) {
			log.error("Cannot read EXIF data of " + filePath, e);
			return null;
		}
	}

	/**
	 * Writes the tags of the given EXIF data into the file.
	 */
	public static void writeExifData(ExifInterface exif, String filePath) {
		try {
			ExifInterface target = new ExifInterface(filePath);
			for (String tag : TAGS) {
				String value = exif.getAttribute(tag);
				if (value != null) {
					target.setAttribute(tag, value);
				}
			}
			target.saveAttributes();
		} catch (IOException e) {
			log.error("Cannot write EXIF data to " + filePath, e);
		}
	}
}
