package de.dalvorio.mQuestSurvey.survey.text;

import android.content.Context;

import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentDao;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for text parsing and checking that is related to Html parts and rich text in the survey.
 * 
 *
 */
public class SurveyText {

public static final String MQ_ATTACHMENT_URI_PATH="mq-attachment";
/**
 * MQ_IMAGE_URI starts with CONTENT_URI_PREFIX. Callers testing both must check MQ_IMAGE_URI first.
 */
public static final String MQ_ATTACHMENT_URI="content://de.dalvorio.mQuest.audit.mediarefprovider/"+MQ_ATTACHMENT_URI_PATH;
public static final String MQ_IMAGE_URI=MQ_ATTACHMENT_URI+"/image";
public static final String CHAPTER_TAG="chapter";
public static final String PRESET_TAG="preset";
public static final String ITERATION_TAG="iteration";
public static final String TICKET_ATTACHMENT_TAG="mta";
public static final String AUDIO_TAG="audio";
public static final String VIDEO_TAG="video";
public static final String FILE_TAG="file";

/** image attachment tags, the source may have the prefix mq/ */
public static final Pattern IMG_TAG_PATTERN = Pattern.compile("<img\\s+src=\"(mq/)?([^\"/><]*)\"\\s*(/>|></img>)");
/**
 * Matches only opening tags, each up to its first '>'.
 */
public static final Pattern AUDIO_FILE_VIDEO_PATTERN = Pattern.compile("<audio.*?>|<video.*?>|<img.*?>|<file.*?>|<mta.*?>|<chapter.*?>");
/**
 * The reference id runs up to the first slash or whitespace.
 */
private static final Pattern IMAGE_RESPSONE_REF_PATTERN=Pattern.compile("img-ref://([^/\\s]+)");
public static final String CONTENT_URI_PREFIX = "content://";

//the values without the quotes are groups 1 and 2
private static final Pattern CHAPTER_TAG_PATTERN = Pattern.compile("<"+CHAPTER_TAG+" property=\"([^\">]*)\">([^\"<]*)</chapter>");

private static final Pattern PRESET_TAG_PATTERN = Pattern.compile("<"+PRESET_TAG+" parent=\"([^\">]*)\" parameter=\"([^\">]*)\">([^\"<]*)</preset>");

private static final Pattern ITERATION_TAG_PATTERN = Pattern.compile("<"+ITERATION_TAG+" parent=\"([^\">]*)\" index=\"(\\d+)\">([^\"<]*)</iteration>");

private static final Pattern TICKET_ATTACHMENT_TAG_PATTERN = Pattern.compile("<"+TICKET_ATTACHMENT_TAG+" src=\"([^\">]*)\">([^\"<]*)</mta>");

/** //1 tag, 2 file name, 3 text 
 *  match all, the tag will change depending on the text before the file name*/
private static final Pattern AUDIO_VIDEO_FILE_TAG_PATTERN = Pattern.compile("<(audio|video|file).+?src=\"(.*?)\">(.*?)</\\1>");

/**
 * prepares answer html with image responses: if there are image references in the html, the references
 * are replaced with image content uris.
 * Also, image attachment tags are replaced with content uris and get a width attribute scaled by the screen density.
 * @param html
 * @param taskId
 * @param qnnaireName
 * @param referenceType 
 * @return html prepared with image reference uris and media uris for image responses
 */
public static String prepareImageReferences(Context ctx, String html,String taskId, String qnnaireName, int referenceType) {
	// Attachment tags are rewritten before the img-ref placeholders are replaced.
	html=prepareImageAttachmentTags(ctx, html, taskId, qnnaireName);
	html=prepareImageResponseReferences(html, referenceType);
return html;
}

/**
 * Parses the html for image attachment tags: I.e. there are coded in html as &lt;img src="img_name"&gt;&lt;\img&gt;.
 * There, the image_name will have to be replaced with the content URI of that image, which is passed down to the web view.
 * there, is an image content provider to convert that URI into a bitmap.
 * Tags whose image file cannot be found are left unchanged.
 * @param ctx the expecting context
 * @param html the String with HTML contents
 * @param taskId the taskId
 * @param qnnaireName the questionnaire name
 * @return String the html with image attachment tags replaced by content URIs
 */
private static String prepareImageAttachmentTags(Context ctx, String html, String taskId, String qnnaireName) {
	
	Matcher m=IMG_TAG_PATTERN.matcher(html);
	int findStartIndex=0;
	float deviceDensity = Screen.getDensity(ctx);
	// image widths are divided by the density, but never enlarged
	float densityScaling = Math.max(1.0f, deviceDensity);
	
	// The search resumes at findStartIndex. Unresolved tags are stepped over, so each is visited
	// once.
	while(m.find(findStartIndex)) {
			String tagName = m.group(2);
			File imageFile = AttachmentDao.Companion.getInstance().attachmentFile(ctx, taskId, qnnaireName, tagName);
			
			if (imageFile==null) {
				// no image found: keep the tag unchanged and continue behind it
				findStartIndex=m.end();
				continue;
				
			} else {
				// image file exists: the tag refers to the image by its content URI
				String imagePath=imageFile.getAbsolutePath();
				String imageFileName=imageFile.getName();
				int imageWidth =  BitmapUtils.decodeBitmapBounds(imagePath).outWidth;
				
				// The density factor is at least 1, so widths only shrink. Example: 900 px at
				// density 3 gives width="300", and at density 0.75 it stays 900.
				imageWidth = (int)(imageWidth / densityScaling);
				String widthAttribute = " width=\"" + imageWidth + "\"";
				String imageURI = MQ_IMAGE_URI + "/"+MQuestTaskBL.replaced_taskId(taskId)
						+ "/"+ qnnaireName + "/" + imageFileName + "\"" + widthAttribute + "/>";
				// The search restarts at the rewritten tag. Its new src contains '/', which the
				// src group excludes, so it cannot match again and the loop ends.
				findStartIndex = m.start();
				// String.replace rewrites every identical occurrence of this tag at once.
				html = html.replace(m.group(), "<img src=\"" + imageURI);
				//notify the matcher for resetting the loops position within the string
				m.reset(html);
			}
	}
	
	return html;
}

/**
 * replaces the image response placeholders in html with media content uris.
 * @return the new adjusted html
 */
private static String prepareImageResponseReferences(String html, int referenceType) {
	StringBuffer sb=new StringBuffer();
  	Matcher m=IMAGE_RESPSONE_REF_PATTERN.matcher(html);
  	
	while(m.find()) {
		String replacement="content://de.dalvorio.mQuest.audit.mediarefprovider";
		if (referenceType==9) {
			replacement+="/history/$1";
		} else { 
			replacement+="/media/$1";
		}
		m.appendReplacement(sb, replacement);
	}
	m.appendTail(sb);
	html=sb.toString();
	
	return html;
}

public static String prepareAttachmentTags(String html, String taskId, String qnnaireName) {
	StringBuffer sb=new StringBuffer();
  	Matcher m=AUDIO_VIDEO_FILE_TAG_PATTERN.matcher(html);
	while(m.find()) {
		// The tag name ($1) is used both as the tag and as the type path segment that the provider
		// reads.
		String replacement="<$1 src=\"content://de.dalvorio.mQuest.audit.mediarefprovider/";
		replacement+="mq-attachment/$1/"+MQuestTaskBL.replaced_taskId(taskId)+"/" // add the type for the provider
				+qnnaireName + "/$2\">$3</$1>";
		m.appendReplacement(sb, replacement);
	}
	m.appendTail(sb);
	html=sb.toString();
	
	return html;
}

/**
 * @param html
 * @param taskID important to find out if we have attachments for a task of for a questionnaire.
 * @return
 */
// links point to the task attachment base path or the questionnaire attachment base path, depending on whether the first file is found on the task level
public static String replaceAttachmentTags(String html, String taskID, String qnnaireName) {
  	Matcher m=AUDIO_VIDEO_FILE_TAG_PATTERN.matcher(html);
  	
	// Only the first tag decides the base path. replaceAll then applies that path to every tag.
	if(m.find()) {
		String file = m.group(2);
		String basePath = MediaAttachmentController.getTaskAttachmentBasePath(taskID, qnnaireName);
		File taskFile = new File(basePath + File.separator + file);
		
		if (!taskFile.exists()) {
		basePath = MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName);
		}
		
		String replacement="<a href=\"$1:///"+basePath+"$2\">$3</a>";
		html=m.replaceAll(replacement);		
	}
	
	return html;
}

/**
 * replaces remains of &lt;chapter&gt;, &lt;preset&gt; and &lt;iteration&gt; tags with links
 * 	CHAPTER_TAG, e.g. <chapter property="exit_properties">Willst Du die Befragung beenden?</chapter>
 *  ITERATION_TAG, e.g. "<iteration parent="exit_ticket" index="4">" followed by "</iteration>".
 *   
 * @param html to check
 * @return
 */
public static String replaceChapterLinks(String html) {
	
	// handle literals for now  e.g. chapter
	Matcher matcher = CHAPTER_TAG_PATTERN.matcher(html);

	// Chapter, preset and iteration tags are replaced in that order, each pass working on the
	// previous result.
	StringBuffer resultBuffer = new StringBuffer();
	while (matcher.find()) {
		matcher.appendReplacement(resultBuffer, "<a href=\"chapter://property?$1\">$2</a>");
	}
	matcher.appendTail(resultBuffer);
	
	html=resultBuffer.toString();
	
	// preset
	matcher=PRESET_TAG_PATTERN.matcher(html);
	resultBuffer = new StringBuffer();
	while (matcher.find()) {
		matcher.appendReplacement(resultBuffer, "<a href=\"preset://$1/parameter?$2\">$3</a>");
	}
	matcher.appendTail(resultBuffer);
	
	html=resultBuffer.toString();
	
	// handle fragments  e.g. iteration
	matcher = ITERATION_TAG_PATTERN.matcher(html);
	resultBuffer = new StringBuffer();
	while (matcher.find()) {
		
		// Only digit indexes match. Tags with any other index are left unchanged.
		matcher.appendReplacement(resultBuffer, "<a href=\"iteration://$1?index=$2\">$3</a>");
	}
	matcher.appendTail(resultBuffer);
	html=resultBuffer.toString();
	
	return html;
}

/**
 * replaces remains of &lt;mta src=...file&gt; tags. 
 * @param html to check
 */
public static String replaceTicketAttachmentLinks(String html) {
	// handle ticket attachments  e.g. <mta>
	Matcher matcher=TICKET_ATTACHMENT_TAG_PATTERN.matcher(html);

	StringBuffer resultBuffer = new StringBuffer();
	while (matcher.find()) {
		matcher.appendReplacement(resultBuffer, "<a href=\"mta://$1\">$2</a>");
	}
	matcher.appendTail(resultBuffer);
	
	html=resultBuffer.toString();
	
	return html;
}



}
