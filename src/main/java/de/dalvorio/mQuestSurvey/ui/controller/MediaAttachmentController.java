/*
 * Finds attachment files under a per-questionnaire directory, preferring a per-task subdirectory,
 * and makes media tags in survey text clickable. getSpannableText wraps the text in a root element
 * and collects each media tag's src value in order. It then renders through Html.fromHtml with an
 * image getter and a tag handler. Both callbacks advance the shared tagIndex, which is reset
 * before each render; the tag handler uses it to pick the src value for each closing media tag.
 * Clicks on "mta" tags open ticket attachments; others open a file by name according to its
 * detected type.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.control.AttachmentControl;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController;
import de.dalvorio.mQuestSurvey.survey.text.HtmlImageGetter;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.xml.sax.XMLReader;

public class MediaAttachmentController {

	public static final String MQ_ATTACH_SUB_DIR = "mqAttach";

	/**
	 * The length of the src=" prefix that is cut off before the value.
	 */
	private static final int SOURCE_PARAMETER_LENGTH = 5;

	private final AbstractMQuestBaseActivity context;
	private final IQuestionTypeController controller;
	/**
	 * Shared by the image getter and tag handler of the current render; getSpannableText resets it
	 * to zero before each render.
	 */
	private int tagIndex = 0;

	public MediaAttachmentController(AbstractMQuestBaseActivity context2,
			IQuestionTypeController control) {
		this.context = context2;
		this.controller = control;
	}

	/**
	 * Task ids pass through replaced_taskId before naming the folder. The task folder's copy is
	 * used when it exists, otherwise the questionnaire folder's. The returned file may not exist
	 * at all.
	 */
	public static File getAttachmentFile(String attacheName, String taskId,
			String qnnaireName) {

		String qnnaireAttachmnetBasePath = getQuestionnaireAttachmentBasePath(qnnaireName);
		File attachDir = new File(qnnaireAttachmnetBasePath);

		String task = MQuestTaskBL.replaced_taskId(taskId);
		File taskLocalAttachDir = new File(attachDir, task);

		File taskLocalFile = new File(taskLocalAttachDir, attacheName);
		if (!taskLocalFile.exists()) {
			taskLocalFile = new File(attachDir, attacheName);
		}

		return taskLocalFile;
	}

	/**
	 * Always resolves inside the task folder's "mta" subdirectory, creating the directories as
	 * needed; the file itself is not checked or created.
	 */
	public static File getTicketAttachmentFile(String attacheName,
			String taskId, String qnnaireName) {
		String qnnaireAttachmnetBasePath = getQuestionnaireAttachmentBasePath(qnnaireName);
		File attachDir = new File(qnnaireAttachmnetBasePath);
		String task = MQuestTaskBL.replaced_taskId(taskId);
		File taskLocalAttachDir = new File(attachDir, task);
		File subDir = new File(taskLocalAttachDir, "mta");
		subDir.mkdirs(); // if not already exist
		File ticketFile = new File(subDir, attacheName);
		return ticketFile;
	}

	public static String getQuestionnaireAttachmentBasePath(String qnnaireName) {

		String sysFileSep = java.io.File.separator;
		String rootString = AbstractEnvAdaptorFactory
				.getAttachmentFileAdaptor().getAttachmentFileBase();
		// Example: root "/data" and questionnaire "Q1" give "/data/mqAttach/Q1/" on a system using
		// "/"; the result always ends with a separator.
		String qnnaireAttachAbsolutePath = rootString + sysFileSep
				+ MQ_ATTACH_SUB_DIR + sysFileSep + qnnaireName + sysFileSep;

		return qnnaireAttachAbsolutePath;
	}

	public static String getTaskAttachmentBasePath(String taskId,
			String questionnaireName) {

		String sysFileSep = java.io.File.separator;

		String friendlyTaskId = MQuestTaskBL.replaced_taskId(taskId);

		String qnnaireAttAbsolutePath = getQuestionnaireAttachmentBasePath(questionnaireName)
				+ sysFileSep + friendlyTaskId + sysFileSep;

		return qnnaireAttAbsolutePath;
	}

	/**
	 * click handler for media tags: ticket attachments are opened as ticket
	 * link, all others are presented as attachment file
	 * 
	 * @param url
	 */
	public void handleClick(String tag, String url, Activity a) {

		// For ticket tags the src value is turned back into a URL under the "mta" scheme.
		if ("mta".equals(tag)) {
			String type = tag;
			String html = type + "://" + url;
			handleTicketAttachmentLink(html);

		} else {
			File file = new File(url);
			String name = file.getName();
			presentAttachmentFile(name, a);
		}

	}

	public boolean handleTicketAttachmentLink(String html) {
		String http = html.replaceFirst("^mta", "http");
		HttpUrl url = HttpUrl.parse(http);
		String name = url.pathSegments().get(url.pathSize()-1);
		File file = getTicketAttachmentFile(name, this.controller.getTaskId(), this.controller.getQnnaireName());
		AttachmentController attachmentController = AttachmentController.getInstance();
		attachmentController.presentTicketAttachment(html, file, this.context);
		return true;
	}

	/**
	 * Only the file name of the src value is used, so any directory part is dropped before the
	 * lookup through getAttachmentFile.
	 */
	public void presentAttachmentFile(String attachName, Activity a) {
		File attachmentFile = getAttachmentFile(attachName,
				controller.getTaskId(), controller.getQnnaireName());
		FilePersistence fileHelper = new FilePersistence();
		AttachmentController attachController = AttachmentController
				.getInstance();

		// Any type outside the four listed cases is handed to the generic AttachmentControl
		// presenter.
		switch (fileHelper.getFileType(attachmentFile)) {

		case 102: // image
			attachController.presentPicture(attachmentFile, a);
			break;
		case 103: // audio
			attachController.presentAudio(attachmentFile, a);
			break;
		case 104: // pdf
			attachController.presentPdf(attachmentFile, a);
			break;
		case 105: // video
			attachController.presentVideo(attachmentFile, a);
			break;
		default:
			AttachmentControl control = AttachmentControl.Companion
					.getInstance();
			control.presentFile(attachmentFile, a);
		}

	}

	public Spannable getSpannableText(String text2present) {
		return getSpannableText(text2present, true);
	}

	/**
	 * Newlines are turned into <br/> because Html.fromHtml treats raw newlines as whitespace. On
	 * any exception the error is logged, and whatever toPresent holds at that point is rendered
	 * without getter or handler, so no spans become clickable.
	 */
	public Spannable getSpannableText(final String text2present,
			boolean listItemText) {

		Spannable spannable;
		String toPresent = text2present;
		try {

			String qnnaire = controller.getQnnaireName();
			String root_open = "<root>";
			String root_close = "</root>";
			toPresent = root_open + text2present + root_close;
			toPresent = toPresent.replace("\n", "<br/>");

			List<String> srcPath = getSrcParameter(toPresent);

			Html.ImageGetter ig = getHtmlImageGetter(qnnaire, listItemText);
			Html.TagHandler handler = getHtmlTagHandler(srcPath);
			// Reset just before parsing, so the index counts from zero for this text only.
			tagIndex = 0;
			spannable = (Spannable) Html.fromHtml(toPresent, ig, handler);

		} catch (Exception e) {
			context.log.error("Error during init spanned: ", e);
			spannable = (Spannable) Html.fromHtml(toPresent);
		}
		return spannable;
	}

	private Html.ImageGetter getHtmlImageGetter(String qnnaire,
			boolean listItemText) {
		final AbstractMQuestBaseActivity activity = context;
		final HtmlImageGetter imageGetterDelegate = new HtmlImageGetter(
				activity, qnnaire);
		imageGetterDelegate.setIsListItemText(listItemText);

		return new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = imageGetterDelegate.getDrawable(source);
				// Each image request also advances the shared index.
				tagIndex++;

				return drawable;
			}
		};
	}

	private Html.TagHandler getHtmlTagHandler(final List<String> srcPathList) {
		Html.TagHandler handler = new Html.TagHandler() {

			// The opening tag records the output length here, and the matching closing tag spans
			// from it to the length at that point.
			private int startIndex = 0;
			private int endIndex = 0;

			@Override
			public void handleTag(boolean opening, final String tag,
				Editable output, XMLReader xmlReader) {

				// Only these five tag names get click spans; all other tags are ignored.
				if (tag.equals("audio") || tag.equals("video")
						|| tag.equals("file") || tag.equals("chapter") || tag.equals("mta")) {

					if (opening) {
						startIndex = output.length();
					} else {
						endIndex = output.length();

						// The index is still advanced when there are no src values, so later tags
						// keep their positions.
						if (srcPathList == null || srcPathList.isEmpty()) {
							tagIndex++;
							return;
						}
						// get the src value of the current tag from the list
						final String srcParam = srcPathList.get(tagIndex);

						// An empty value, such as the placeholder for a tag without src, gets no
						// span but still uses up its index.
						if (StringUtil.isNullOrEmptyString(srcParam)) {
							tagIndex++;
							return;
						}

						// clickable offset
						ClickableSpan span = new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								handleClick(tag, srcParam, context);
							}
						};

						// The exclusive flags keep text inserted at either edge outside the span.
						output.setSpan(span, startIndex, endIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tagIndex++;

					}
				}
			}
		};

		return handler;
	}

	/**
	 * Returns the src value of each media-tag match in match order. Only the first src="..."
	 * inside a match is taken, ending at the first following quote. Example: <audio src="a.mp3">
	 * yields src="a.mp3", cut to a.mp3.
	 */
	private List<String> getSrcParameter(String content) {
		List<String> toResult = new ArrayList<String>();
		// find all media tags in the content
		Matcher match = SurveyText.AUDIO_FILE_VIDEO_PATTERN.matcher(content);

		// if we have a match then find the src parameter and the value
		while (match.find()) {
			String group = match.group();

			Matcher hrefMatcher = Pattern.compile("src=\".*?\"").matcher(
					group);

			if (hrefMatcher.find()) {
				String src = hrefMatcher.group();
				String pure = src.substring(SOURCE_PARAMETER_LENGTH,
						src.length() - 1);
				toResult.add(pure);
			} else {
				// empty placeholder keeps the list aligned with the tag index
				toResult.add("");
			}
		}

		return toResult;
	}

}
