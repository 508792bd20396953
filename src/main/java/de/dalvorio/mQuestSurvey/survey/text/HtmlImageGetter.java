package de.dalvorio.mQuestSurvey.survey.text;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Html;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.provider.MediaRefProvider;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Image Getter for parsed images in Html.
 */
public class HtmlImageGetter implements Html.ImageGetter{
	
/**
 * Pixels added above and below each image.
 */
private static final int IMAGE_INSET=15;
private AbstractMQuestBaseActivity context;
private String qnnaireName;
/**
 * This defaults to true, so images are height-limited unless a caller turns it off.
 */
private boolean isListItemText=true;

/**
 * Constructor
 * @param context {@link AbstractMQuestBaseActivity} The context from which the image might be loaded.
 * @param qnnaireName The name of the questionnaire we are currently working on/for
 */
public HtmlImageGetter(AbstractMQuestBaseActivity context, String qnnaireName) {
	this.context = context;
	this.qnnaireName = qnnaireName;

}

/**
 * Defines which size of images we are loading. For list items, the image height is limited to a quarter
 * of the display height, making sure that there's enough space for line wrapping.
 * @param isListItem true if we display images in preview lists
 */
public void setIsListItemText(boolean isListItem) {
	this.isListItemText = isListItem;
}

public Drawable getDrawable(String uriString) {
	Drawable imageDrawable=null;
	try {
		if (!StringUtil.isNullOrEmptyString(uriString)) {
		
			if (uriString.startsWith(SurveyText.MQ_IMAGE_URI)) {
				//image attachment from content resolver
				imageDrawable=imageAttachmentFromContentResolver(uriString);
			} else if (uriString.startsWith(SurveyText.CONTENT_URI_PREFIX)) {
				//image response from content resolver
				imageDrawable=imageResponseFromContentResolver(uriString, true);
			} else if (new File(uriString).exists()) {
				//image response from file system
				imageDrawable=fromPath(uriString);
			} else {
				// file attachment from attachment directory
				imageDrawable = fromAttachmentPath(uriString);
			}
		}
		
	} catch (Throwable th) {
		context.log.error(String.format("Error while creating/getting image drawable from [%s]: [%s] ", new Object[]{uriString,th.getMessage()}));
	}

	if (imageDrawable==null) {
		//show me that there was an attempt to load an image from the html
		imageDrawable =context.getResources().getDrawable(R.drawable.img_no_pic);
	}
	
	// Html needs bounds on the drawable. Intrinsic size is used for both bitmaps and the
	// placeholder.
	imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
	//add image inset to make the image distinguishable easier.
    return getInsetDrawable(imageDrawable);
	
}

/**
 * Loads an image from content resolver.
 * 
 * @return Drawable the loaded drawable
 * @throws FileNotFoundException - if the provided URI could not be opened
 */
private Drawable imageAttachmentFromContentResolver(String uriString) throws FileNotFoundException {
	return imageResponseFromContentResolver(uriString, false);
}

/**
 *  Loads an image from content resolver.
 *  When loading images from image responses, we want to ensure that the image is shown in the
 *  correct orientation. And we don't need to do this for image attachments
 * @param uriString the URI to use to find the image resource
 * @param rotate true if the bitmap orientation is read from the exifinterface and the bitmap is rotated accordingly. 
 * Set true for image response URIs
 */
private Drawable imageResponseFromContentResolver(String uriString, boolean rotate) throws FileNotFoundException {
	Uri mediaURI =Uri.parse(uriString);
	ContentResolver cr = context.getContentResolver();
	// Opened read-only. If it cannot be opened, this throws FileNotFoundException, which
	// getDrawable turns into the placeholder.
	ParcelFileDescriptor imageFileDescriptor = cr.openFileDescriptor(mediaURI,"r");
	
	if (imageFileDescriptor == null) {
		// media URI not resolvable, cannot return image drawable 
		return null;
	}
	
	try {
	// Only the bounds are decoded first, so the full bitmap is loaded once, already at the target
	// size.
	BitmapFactory.Options options = BitmapUtils.decodeBitmapBounds(imageFileDescriptor.getFileDescriptor());
	Point optimalImageSize = getOptimalImageSize(options.outWidth, options.outHeight);
	Bitmap imageBitmap = BitmapUtils.loadWithExactSize(imageFileDescriptor.getFileDescriptor(), optimalImageSize.x, optimalImageSize.y);
	
	if (rotate) {
		// rotate the bitmap if needed
		String file= MediaRefProvider.getMediaResponseFileFromUri(context, mediaURI);
		imageBitmap = BitmapUtils.rotateBitmap(imageBitmap,file);
	}
	
	return new BitmapDrawable(context.getResources(), imageBitmap);
	} finally {
		try {
			imageFileDescriptor.close();
		} catch (IOException e) {
			context.log.error(String.format("Error while closing image file descriptor for [%s]: [%s] ", new Object[]{uriString,e.getMessage()}));
		}
	}
}

private Drawable fromPath(String imagePath){
	 BitmapFactory.Options options = BitmapUtils.decodeBitmapBounds(imagePath);
	 Point optimalImageSize = getOptimalImageSize(options.outWidth, options.outHeight);
	 Bitmap imageBitmap = BitmapUtils.loadWithExactSize(imagePath, optimalImageSize.x, optimalImageSize.y);
	 
	Drawable imageDrawable = new BitmapDrawable(context.getResources(), imageBitmap);   		
	return imageDrawable;
}

/**
 * A bare name is resolved against the questionnaire attachment directory, never the task
 * directory.
 */
private Drawable fromAttachmentPath(String imageName){
	
	String imagePath = MediaAttachmentController.getQuestionnaireAttachmentBasePath(this.qnnaireName)
				+ File.separator + imageName;
	
	Drawable imageDrawable = fromPath(imagePath);
	return imageDrawable;
}

/**
 * calculates the bitmap point for a desired image width (in pixels). The new point
 * has the same aspect ratio as the given width and height, but does not exceed the display size
 * @param width the desired image pixel width
 * @param height the desired image pixel height
 */
private Point getOptimalImageSize( int width, int height) {
	Point displaySize = Screen.getDisplaySize(context);
	// The scale is at most 1, so images are shrunk to the display width but never enlarged.
	// Example: on a 1080x1920 display, a 2160x1440 image gets scale 0.5 and becomes 1080x720.
	double scale = Math.min(displaySize.x, width) / (double)width;
	int newWidth = (int)(width * scale);
	int newHeight = (int)(height * scale);
	
	if (isListItemText) {
		// we want to make sure that line wrapping will still work with images
		int limitedHeight = Math.min(displaySize.y/4, newHeight);
		scale = (double) limitedHeight / newHeight;
		newWidth = (int)(newWidth * scale);
		newHeight = limitedHeight;
	}
	
	return new Point(newWidth, newHeight);
}

/**
 * add image inset to make the image distinguishable easier.
 * @param drawable the original image drawable
 * @return Drawable a new drawable with inset
 */
 private Drawable getInsetDrawable(Drawable drawable) {
    // The inset adds 2 * 15 = 30 px to the intrinsic height. Bounds are reset so the layout
    // reserves that space.
    InsetDrawable result = new InsetDrawable(drawable, 0, IMAGE_INSET, 0, IMAGE_INSET);
    result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());   
    
    return result;
 }
 
}
