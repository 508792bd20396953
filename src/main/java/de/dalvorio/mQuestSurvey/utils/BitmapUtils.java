/*
 * Static helpers for loading, measuring, rotating, watermarking and re-saving Android bitmaps.
 * Loading runs in two passes: a bounds-only decode fills BitmapFactory.Options,
 * calculateInSampleSize picks a power-of-two subsampling for the requested size, and a second
 * decode with the same options yields the bitmap; byte array, file path and file descriptor each
 * have their own overload chain. Orientation comes from the EXIF tag and is applied by rotating
 * pixels, and the bounds swap width and height for 90 and 270 degrees. The writers re-encode the
 * file in place as JPEG and, when present, write back EXIF data read before the overwrite.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    protected static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(BitmapUtils.class.getName());

    /**
     * Placement of the watermark text. map compares constant names case-insensitively, so
     * "bottom_right" gives BOTTOM_RIGHT, while null or any unknown string gives CENTER.
     */
    private static enum MarkPosition {
        CENTER, BOTTOM_RIGHT;

        static MarkPosition map(String position) {
            for (MarkPosition markPosition : MarkPosition.values()) {
                if (markPosition.toString().equalsIgnoreCase(position))
                    return markPosition;
            }
            return CENTER;
        }
    }
	// Memory related stuff
	public static int getBytesPerPixel(Bitmap.Config config) {
	    // Bytes per pixel for the common configs; any other config, including null, counts as 1.
	    if (config == Bitmap.Config.ARGB_8888) {
	        return 4;
	    }
	    else if (config == Bitmap.Config.RGB_565) {
	        return 2;
	    } else if (config == Bitmap.Config.ARGB_4444) {
	        return 2;
	    } else if (config == Bitmap.Config.ALPHA_8) {
	        return 1;
	    }
	    return 1;
	}

	/**
	 * Decodes with a power-of-two sample size, so the result is only roughly width by height; null
	 * data yields null.
	 */
	public static Bitmap loadFromData(byte[] data, int width, int height) {
		return loadBitmap(data,width, height);
	}

	/**
	 * Only the three rotation tags change the image; normal, flipped and transposed orientations
	 * return the source. When the tag is a rotation, a new bitmap is returned. If EXIF cannot be
	 * read, the error is logged and the source comes back unchanged.
	 */
	public static Bitmap correctBitmapOrientation(String photoDescr, Bitmap source) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(photoDescr);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int deg = 0;
			Bitmap bmp = source;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					deg = 90;
					bmp = rotate(source, deg);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					deg = 180;
					bmp = rotate(source, deg);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					deg = 270;
					bmp = rotate(source, deg);
					break;
			}
			return bmp;
		} catch (IOException e) {
			// Thrown by new ExifInterface(photoDescription) only
			log.error("Error loading image (EXIF) data!",e);
		}
		return source;
	}

	/**
	 * A null orientation always matches, and a null path never does. Bounds are
	 * rotation-corrected, so a 4000x3000 file tagged ROTATE_90 counts as 3000x4000 and matches
	 * "portrait". Square images match any request. A non-square image does not match a string
	 * other than "portrait" or "landscape".
	 */
	public static boolean photoMatchesRequestedOrientation(String photoDescr, String orientation) {
		if (orientation==null)
			return true;
		if (photoDescr==null)
			return false;
		Point point = getPhotoFileBounds(photoDescr, true);
		if(point.x == point.y) return true;
		boolean portrait = (point.x < point.y);
		return ("portrait".equalsIgnoreCase(orientation) && portrait) || ("landscape".equalsIgnoreCase(orientation) && !portrait);
	}

	/**
	 * Rotation happens after the subsampled decode, so width and height are compared against the
	 * unrotated file dimensions.
	 */
	public static Bitmap loadFromFile(String photoDescr, int width, int height, boolean correctOri) {
		Bitmap bmp = loadFromFile(photoDescr, width, height);
		if (correctOri)
			return correctBitmapOrientation(photoDescr, bmp);
		else
			return bmp;
	}

	public static Bitmap loadFromFile(String photoDescr, int width, int height) {
		return loadBitmap(photoDescr, width, height);
	}

	public static Bitmap loadFromFileDescriptor(FileDescriptor descriptor, int width, int height) {
		return loadBitmap(descriptor, width, height);
	}

	/**
	 * The file must decode, since createScaledBitmap needs a bitmap. Subsampling keeps the decoded
	 * image near the target, then filtered scaling forces the exact size without keeping the
	 * aspect ratio.
	 */
	public static Bitmap loadWithExactSize(String filePath, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(loadFromFile(filePath, width, height), width, height, true);
		return scaled;
	}

	public static Bitmap loadWithExactSize(byte[] buf, int size) {
		Bitmap scaled = Bitmap.createScaledBitmap(loadFromData(buf, size, size), size, size, true);
		return scaled;
	}

    public static Bitmap loadWithExactSize(FileDescriptor descriptor, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(loadFromFileDescriptor(descriptor, width, height), width, height, true);
        return scaled;
    }

	public static Point getPhotoFileBounds(String photoDesc) {
		return getPhotoFileBounds(photoDesc, false);
	}

	/**
	 * A null path gives (0,0). Only ROTATE_90 and ROTATE_270 swap the values, because 180 keeps
	 * the dimensions; a 4000x3000 file tagged ROTATE_270 yields (3000,4000). An unreadable EXIF
	 * block is logged and the unswapped bounds are returned.
	 */
	public static Point getPhotoFileBounds(String photoDesc, boolean correctRotation) {
        if (photoDesc==null) return new Point(0,0);
		// Load EXIF-data for image
		ExifInterface exif;
		Point point;
		BitmapFactory.Options opt = decodeBitmapBounds(photoDesc);
		point = new Point(opt.outWidth, opt.outHeight);
		if (correctRotation) {
			try {
				exif = new ExifInterface(photoDesc);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int deg = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						deg = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						deg = 270;
						break;

				}
				if (deg==90 || deg==270) {
					// swap dimension
					point = new Point(opt.outHeight, opt.outWidth);
				}
			} catch (IOException e) {
				// Thrown by new ExifInterface(photoDescription) only
				log.error("Error loading image (EXIF) data!",e);
			}
		}
		return point;
	}

	/**
	 * Passing the full bounds makes the sample size 1, even with swapped bounds. For a 4000x3000
	 * file tagged ROTATE_90 the request is 3000x4000: width 4000 exceeds 3000, but halfHeight 1500
	 * is not above 4000, so the loop never doubles.
	 */
	public static Bitmap loadOriginalPhoto(String photoDesc, boolean correctRotation) {
		Point point = getPhotoFileBounds(photoDesc, correctRotation);
		return BitmapUtils.loadFromFile(photoDesc, point.x, point.y, correctRotation);
	}

	//**Utilities **//

	public static BitmapFactory.Options decodeBitmapBounds(byte[] data) {
		// Decode image size
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only mode fills outWidth and outHeight without allocating pixels. With null data
		// both keep their initial 0, which later gives a sample size of 1.
		opt.inJustDecodeBounds = true;
		if (data!=null)
			BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		return opt;
	}

	public static BitmapFactory.Options decodeBitmapBounds(String photoDesc) {
		// Decode image size
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		if (photoDesc!=null)
			BitmapFactory.decodeFile(photoDesc, opt);
		return opt;
	}

    public static BitmapFactory.Options decodeBitmapBounds(FileDescriptor descriptor) {
        // Decode image size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        if (descriptor != null)
            BitmapFactory.decodeFileDescriptor(descriptor, null, opt);
        return opt;
    }

    /**
     * Opens a read-only descriptor through the content resolver and closes it in finally. A failed
     * open is only logged, so the caller receives options whose out fields were never filled.
     */
    public static BitmapFactory.Options decodeBitmapBounds(Uri imageURI, Context mContext) {
        // Decode image size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        if (imageURI != null) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = mContext.getContentResolver().openFileDescriptor(imageURI, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    BitmapFactory.decodeFileDescriptor(fd, null, opt);
                }
            } catch (FileNotFoundException e) {
                Log.e("mQuest", "Error on open file descriptor for: " + imageURI.getPath());
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        Log.e("mQuest", "Error on close file descriptor for: " + imageURI.getPath());
                    }
                }
            }
        }
        return opt;
    }

	/**
	 * Measures first, then decodes with the computed sample size; the null check on data covers
	 * the second decode.
	 */
	private static Bitmap loadBitmap(byte[] data, int width, int height) {

		BitmapFactory.Options opt = getSampledBitmapOptions(data, width, height);

		// Decode image
		Bitmap result = null;
		if (data!=null)
			result = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		return result;
	}

	private static Bitmap loadBitmap(String photoDesc, int width, int height) {

		BitmapFactory.Options opt = getSampledBitmapOptions(photoDesc, width, height);

		// Decode image
		Bitmap result = null;
		if (photoDesc!=null)
			result = BitmapFactory.decodeFile(photoDesc, opt);

		return result;
	}

    private static Bitmap loadBitmap(FileDescriptor descriptor, int width, int height) {
        BitmapFactory.Options opt = getSampledBitmapOptions(descriptor, width, height);

        // Decode image
        Bitmap result = null;
        if (descriptor != null)
            result = BitmapFactory.decodeFileDescriptor(descriptor, null, opt);

        return result;
    }

	private static BitmapFactory.Options getSampledBitmapOptions(byte[] data, int width, int height) {
		BitmapFactory.Options opt = decodeBitmapBounds(data);
		return prepareSampledBitmapOptions(opt, width, height);
	}

	private static BitmapFactory.Options getSampledBitmapOptions(String photoDesc, int width, int height) {
		BitmapFactory.Options opt = decodeBitmapBounds(photoDesc);
		return prepareSampledBitmapOptions(opt, width, height);
	}

    private static BitmapFactory.Options getSampledBitmapOptions(FileDescriptor descriptor, int width, int height) {
        BitmapFactory.Options opt = decodeBitmapBounds(descriptor);
        return prepareSampledBitmapOptions(opt, width, height);
    }

	/**
	 * Clearing inJustDecodeBounds turns the same options object, still holding the measured size,
	 * into a real decode request.
	 */
	private static BitmapFactory.Options prepareSampledBitmapOptions(BitmapFactory.Options opt, int width, int height) {
		// Create options for loading
		opt.inSampleSize = calculateInSampleSize(opt, width, height);
		opt.inJustDecodeBounds = false;
		return opt;
	}

	/**
	 * Returns a power of two that keeps both decoded dimensions at or above the request. For a
	 * 4000x3000 image and a 1000x750 request, the halves are 2000x1500. Since 2000>1000 and
	 * 1500>750, the size doubles to 2; then 1000>1000 fails, so 2 is returned and the image
	 * decodes at 2000x1500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that fits within both requested dimensions gets 1, so decoding never enlarges.
		if (height > reqHeight || width> reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double the sample size while both halved dimensions stay above the requested size
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

		}
		
		return inSampleSize;
	}

	// Bitmap transformation stuff
	public static Bitmap rotate(Bitmap source, int angle) {
		// A null source gives null. Otherwise a new bitmap is rotated by angle without filtering;
		// createBitmap fits it to the rotated bounds, so 90 or 270 swaps width and height.
		if (source==null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.preRotate(angle);

		// display rotated browse-image
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,false);
	}

	/**
	 * Rotates bitmap if needed
	 * 
	 * @param source - might be unmodified source if rotation is not needed
	 *     
	 * @param filePath - from where to read the rotation information
	 * 
	 * @return Rotated bitmap or source if no operation needed
	 */
	public static Bitmap rotateBitmap(Bitmap source, String filePath){
		Bitmap bitmap;
		try {
			ExifInterface ei = new ExifInterface(filePath);
			int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			final int deg;
			// Flipped and normal orientations return the source itself. Unlike
			// correctBitmapOrientation, an IOException here is swallowed without logging.
			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				deg = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				deg = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				deg = 270;
				break;
			default:
					return source;
			}
			bitmap = rotate(source, deg);
		} catch (IOException e1) {
			// no EXIF support
			return source;
		}
		return bitmap;
	}
	
	/**
	 * Never upscales: for outWidth 2000, outHeight 1500 and width 500, the factor is 0.25 and the
	 * height becomes 375. Images no wider than width keep outHeight.
	 */
	public static float getHeightAccordingToWidth(BitmapFactory.Options opt, float width) {
		float height;
		if (opt.outWidth>width) {
			// needs resizing, width must be scaled
			float widthFactor = width/opt.outWidth;
			height = opt.outHeight*widthFactor;	
		} else {
			height = opt.outHeight;
		}
		return height;
	}
	
	public static void setBitmap(ImageView view, Bitmap bitmap) {
		if (view==null) 
			return;
		// A recycled bitmap is skipped, because an ImageView cannot draw it; null still reaches
		// setImageBitmap and clears the image.
		if (bitmap==null || (bitmap!=null && !bitmap.isRecycled()))
			view.setImageBitmap(bitmap);
	}
	
	/**
	 * Re-save the given file with a different quality.
	 *
	 * @param filePath
	 *            absolute path of the saved picture
	 * @param optimalQuality
	 *            optimal jpeg quality to save the picture (values between 0 and
	 *            100 are possible)
	 * @return <tt>true</tt> if it was successful, <tt>false</tt> otherwise
	 */
	public static boolean changeQualityOfPicture(String filePath, int maxWidth, int optimalQuality) {
		if (filePath==null) {
			return false;
		}
		if (!new File(filePath).exists()) {
			log.error("Trying to change the photo-quality of a non-existing file: " + filePath);
			return false;
		}
		// Returns early when there is no positive maxWidth and the quality lies outside 1..99; for
		// example maxWidth 0 with quality 100 leaves the file untouched.
		if (maxWidth <= 0 && (optimalQuality <= 0 || optimalQuality >= 100))
			return true; // nothing to do
		// EXIF is read before the file is overwritten, because compress writes a fresh JPEG
		// without the old metadata; it is written back afterwards.
		ExifInterface exif = ExifUtils.getExifData(filePath);
		// Full-resolution ARGB_8888 decode at 4 bytes per pixel, so a 4000x3000 photo needs about
		// 48 MB.
		Bitmap bitmap = getOriginalBitmap(filePath);
		if (bitmap == null) {
			log.error("Trying to change the photo-quality but cannot create bitmap from file: " + filePath);
			return false;
		}
		if (maxWidth > 0) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// Only the width is tested against maxWidth, but the factor divides by the longer
			// side. A 3000x4000 portrait with maxWidth 1000 gets factor 1000/4000 = 0.25 and
			// becomes 750x1000; a 4000x3000 landscape gets 0.25 too and becomes 1000x750.
			if (bitmapWidth > maxWidth) {
				float factor = scaleFactorForTargetSize(bitmapHeight, bitmapWidth, (float) maxWidth);
				int scaledHeight = Math.round(bitmapHeight * factor);
				int scaledWidth = Math.round(bitmapWidth * factor);
				bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
			}
		}
		// Overwrites the original file. The method returns true even if this write fails, because
		// writeBitmapToOutStream only logs.
		writeBitmapToOutStream(new File(filePath), bitmap, optimalQuality, Bitmap.CompressFormat.JPEG);
		if (exif != null) {
			ExifUtils.writeExifData(exif, filePath);
		}

		return true;
	}
	
	/**
	 * Reads EXIF and resolves the mark text, decodes the full image, then applies the EXIF
	 * rotation to the pixels. It draws the mark, overwrites the file as quality-100 JPEG and
	 * restores the EXIF data.
	 */
	public static void markBitmap(String viewFile, String markTxt, String markPos, float widthFactor, int colorMark, int colorBg) {
		ExifInterface exif = ExifUtils.getExifData(viewFile);
		markTxt = prepareWatermarkText(markTxt, exif);
		MarkPosition markPosition = MarkPosition.map(markPos);
		
		Bitmap bitmap = getOriginalBitmap(viewFile);
		Bitmap rotatedBitmap = correctBitmapOrientation(viewFile, bitmap);
		// The rotated bitmap differs from the decoded one only when correctBitmapOrientation
		// rotated it; the tag is then reset to NORMAL so viewers do not rotate the pixels a second
		// time.
		if(exif != null && !rotatedBitmap.equals(bitmap)) exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
		Bitmap markedBitmap = mark(rotatedBitmap, markTxt, widthFactor, markPosition, colorMark,colorBg);
		
		writeBitmapToOutStream(new File(viewFile), markedBitmap, 100, Bitmap.CompressFormat.JPEG);
		if (exif != null)
			ExifUtils.writeExifData(exif,viewFile);
	}
	
	/**
	 * Plain text is used as given, and null becomes "". Text starting with "exif." names an EXIF
	 * tag: its value is returned, and DateTime and DateTimeOriginal each fall back to the other.
	 * Without EXIF data, or without a value, the text becomes "Information not available".
	 */
	private static String prepareWatermarkText(String markTxt, ExifInterface exif) {
		if (markTxt==null)
			return "";
		if (!markTxt.startsWith("exif."))
			return markTxt;
		markTxt = markTxt.replace("exif.","");
		if (exif == null)
			return "Information not available";
		String result = exif.getAttribute(markTxt);
		if (result==null) {
			if (ExifInterface.TAG_DATETIME.equalsIgnoreCase(markTxt)) {
				result = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
				if (result!=null)
					return result;
			} else if (ExifInterface.TAG_DATETIME_ORIGINAL.equalsIgnoreCase(markTxt)) {
				result = exif.getAttribute(ExifInterface.TAG_DATETIME);
				if (result!=null)
					return result;				
			}
			return "Information not available";
		}
		return result;
	}

	/**
	 * Draws on a mutable ARGB_8888 copy, sizing the text so it spans widthFactor of the image
	 * width. The margin is 2.5% of the longer side: for 4000x3000 it is 100, so BOTTOM_RIGHT
	 * places the text's right edge at x 3900 and its baseline at y 2900.
	 */
	private static Bitmap mark(Bitmap original, String markString, float widthFactor, MarkPosition markPosition, int colorMark, int colorBg) {
		
		// Mutable copy of the original
		Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);        
		
		// Prepare canvas
		Canvas canvas = new Canvas(result);                                                   
		
		// Init bitmap
		canvas.drawBitmap(result, 0, 0, null);									
		
		// Prepare mark
		TextPaint paint = new TextPaint();
		paint.setColor(colorMark);
		paint.setAntiAlias(true);
		
		// Calculate mark-size
		int width = result.getWidth();
		int height = result.getHeight();
		int outer = Math.max(height, width);
		float textWidth = width * widthFactor;
		float textSize = MQuest2D.getTextSizeForWidth(markString, textWidth, paint);
		paint.setTextSize(textSize);
		
		Rect bounds = new Rect();
		paint.getTextBounds(markString, 0, markString.length(), bounds);

		// Draw string at requested position
		int xPos, yPos;	// Common use for all positions
		int marginBorder = (int) (0.025*outer);
		
		
		if (markPosition==MarkPosition.BOTTOM_RIGHT) {
			// Bottom right
			xPos = (width - marginBorder) - bounds.width();
			yPos = height - marginBorder;
		} else {
			// Default is center
			xPos = (width/2) - (bounds.width()/2);
			// yPos is the text baseline, so adding half the text height centres the glyph box
			// vertically.
			yPos = (height/2) + (bounds.height()/2);
		}
		
		// Draw a little background
		Paint bgPaint = new Paint();
		bgPaint.setColor(colorBg);
		int demanded = marginBorder/2;
		// Background box padded by half the margin on each side, measured from the text top down
		// to half a margin below the baseline, with corners rounded by a quarter of the margin.
		canvas.drawRoundRect(xPos -demanded, yPos-bounds.height()-demanded, xPos + bounds.width()+demanded, yPos+marginBorder/2, demanded/2, demanded/2, bgPaint);
		canvas.drawText(markString, xPos, yPos, paint);
		return result;
	}

    public static void saveBitmap(String photoDesc, Bitmap bmp, boolean removeEXIFOrientation) {
        saveBitmap(photoDesc, bmp, 100, removeEXIFOrientation);
    }

	/**
	 * EXIF is read before the overwrite and written back afterwards. removeEXIFOrientation resets
	 * the tag to NORMAL, which callers use once the pixels are already rotated.
	 */
	public static void saveBitmap(String photoDesc, Bitmap bmp, int quality, boolean removeEXIFOrientation) {
		// Copy object for exif-rewrite afterwards
		ExifInterface exif = ExifUtils.getExifData(photoDesc);
		
		// Write buffer to file
		writeBitmapToOutStream(new File(photoDesc), bmp, quality, Bitmap.CompressFormat.JPEG);
		if (exif!=null) {
            if (removeEXIFOrientation) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            }
			ExifUtils.writeExifData(exif, photoDesc);
		}
	}

	/**
	 * Saves bitmap to file.
	 *  @param file
	 *            the file
	 * @param bitmap
	 *            the bitmap to be compressed
	 * @param quality
	 *            quality that should be used for the encoder
	 * @param format
	 */
	public static void writeBitmapToOutStream(File file, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
		// Out-of-range quality is replaced rather than rejected; for example -1 or 150 becomes
		// 100.
		if (quality<0 || quality>100) {
		    quality = 100;
		}
		FileOutputStream outputStream = null;
		try {
			// Only a failed open is caught and logged; compress's boolean result is ignored, and
			// the stream is closed quietly on every path.
			outputStream = new FileOutputStream(file);
			bitmap.compress(format, quality, outputStream);
		} catch (FileNotFoundException e) {
			log.error("Could not write response file for Media-File: " + file, e);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}
	
	/**
	 * Full-size decode with no sampling; an undecodable file yields null.
	 */
	private static Bitmap getOriginalBitmap(String filePath) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, op);
		return bitmap;
	}

	/**
	 * Unlike getPhotoFileBounds, the size is left unswapped and the raw EXIF orientation is
	 * returned beside it; the orientation is -1 when EXIF cannot be read.
	 */
	public static BitmapDimensions getDimensions(String photoDesc) {
		BitmapFactory.Options opt = decodeBitmapBounds(photoDesc);
		int width = opt.outWidth;
		int height = opt.outHeight;
		int orientation = -1;
		try {
			ExifInterface exif = new ExifInterface(photoDesc);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			// Thrown by new ExifInterface(photoDescription) only
			log.error("Error loading image (EXIF) data!",e);
		}
		return new BitmapDimensions(new Point(width, height), orientation);
	}
	
	static public int getOptimalQuality(Context context) {
		ManagementControl mc = ManagementControl.instance();
		// Configured values below 80 are raised, so 60 gives 80 and 95 stays 95.
		return Math.max(80, mc.get(context,MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE,80));
	}
	
	/**
	 * Divides the target by the longer side, so a square image scales by the width.
	 */
	private static float scaleFactorForTargetSize(float height, float width,
			float targetSize) {
		// targetSize = width || height
		if (height > width) {
			// portrait
			return targetSize / height;
		} else {
			// landscape or square
			return targetSize / width;
		}
	}
}
