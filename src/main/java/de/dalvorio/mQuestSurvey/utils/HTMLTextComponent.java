/*
 * Fills a survey text view with question text, either as HTML in a ListeningWebView or as a
 * spannable TextView with auto-linked URLs, e-mail and map addresses. Before either path it
 * rewrites image and chapter references through SurveyText. The WebView path estimates a minimum
 * height from the text, picks a font size, sets the text direction and loads the markup. Its
 * WebViewClient sends custom link schemes (chapter, preset, iteration, mta, audio/video/file) to
 * the hosting activity as commands or to MediaAttachmentController, and opens http/https links in
 * another app. The activity, controller, task id and questionnaire name are fixed in the
 * constructor and shared by every call.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.regex.Matcher;

import okhttp3.HttpUrl;

public class HTMLTextComponent {

	/**
	 * Extra height added to the measured text before scaling by screen density.
	 */
	public static final int QUESTION_TEXT_PADDING = 30;
	
	private final AbstractMQuestBaseActivity context;
	private final IQuestionTypeController	controller;
	private final String					taskId;
	private final String					qnnaireName;
	
	private final MediaAttachmentController attachmentController;
	

	/**
	 * Font sizes used only when no positive font size is stored in the properties.
	 */
	private static final int	DEFAULT_FONT_SIZE_HIGH_DENSITY	= 15;
	private static final int	DEFAULT_FONT_SIZE_LOW_DENSITY	= 18;


	public HTMLTextComponent(AbstractMQuestBaseActivity context, IQuestionTypeController controller) {
		this.context = context;
		this.controller = controller;
		this.taskId = controller.getTaskId();
		this.qnnaireName = controller.getQnnaireName();
		// One attachment controller is built per component and reused for every text it renders.
		this.attachmentController = new MediaAttachmentController(context, controller);
	}
	
	public void initializeQuestionTextHtmlComponent(String text, SurveyElementTextViewHolder holder) {
		final boolean hasHTML = holder.type == SurveyElementTextViewHolder.SurveyElementTextType.HTML;
		this.initializeSurveyTextHtmlView(text, holder.itemView, hasHTML);
	}

	public void initializeQuestionTextHtmlComponent(String text, View view) {
		// HTML is used unless MQuestAppSummary.isAndroid3HoneycombDevice() reports true.
		final boolean hasHTML = !MQuestAppSummary.isAndroid3HoneycombDevice();
		this.initializeSurveyTextHtmlView(text, view, hasHTML);
	}
	
	private void initializeSurveyTextHtmlView(String text, View view, boolean hasHtml) {
		// apply image and chapter reference replacing:
		final String s = SurveyText.replaceChapterLinks(SurveyText.prepareImageReferences(this.context, text, this.taskId, this.qnnaireName, this.controller.getDataSetStatus()));
		
		// The HTML path turns attachment tags and ticket attachment references into links for the
		// WebView client, while the plain path only prepares the tags so the attachment controller
		// can build spans from them.
		if (hasHtml) {
			final String textSimpleAtt = SurveyText.replaceAttachmentTags(s, this.taskId, this.qnnaireName);
			final String textFullAtt = SurveyText.replaceTicketAttachmentLinks(textSimpleAtt);
			this.initializeQuestionWebviewComponent(textFullAtt, view, this.attachmentController);
		} else {
			final String textSimpleAtt = SurveyText.prepareAttachmentTags(s, this.taskId, this.qnnaireName);
			this.initializeTextViewComponent(textSimpleAtt, view, this.attachmentController);
		}
	}
	
	public void initializeTrafficTextHtmlComponent(String text, View view) {
		this.initializeTextViewComponent(text, view, null);
	}
	
	/**
	 * With a null controller, as in the traffic text path, the text is shown as a plain spannable;
	 * otherwise the controller builds the spans.
	 */
	private void initializeTextViewComponent(String text, View view, MediaAttachmentController controller) {
		Spannable sp = new SpannableString(text);
		final TextView tv = (TextView) view.findViewById(R.id.survey_element_text_view);
		tv.setTextColor(Color.BLACK);
		// The auto-link mask is set before setText so links are detected when the text is applied,
		// and LinkMovementMethod makes them clickable.
		tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText((controller != null) ? controller.getSpannableText(text, false) : sp, TextView.BufferType.SPANNABLE);
	}

	private static String prepareUrl(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://") && url.contains("www.")) {
			Matcher matcher = Patterns.WEB_URL.matcher(url);
			if (matcher.find()) {
				String urlUpdated = matcher.group();
				urlUpdated = "http://" + urlUpdated;
				url = urlUpdated;
			}
		}
		return url;
	}

	private void initializeQuestionWebviewComponent(String text, View view,
													final MediaAttachmentController mediaAttachmentController) {
		
		String textWithLinebreaksReplaced = ViewTools.replaceNewLines(text);
		
		final ListeningWebView webView = (ListeningWebView) view.findViewById(R.id.qntype_question_webview);
		// The view stays hidden until onPageFinished fades it in, so a half-laid-out page is not
		// shown.
		webView.setVisibility(View.GONE);
		
		WebSettings mWebviewSettings = webView.getSettings();
		mWebviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (this.context instanceof AbstractQuestionTypeActivity) {
			// Gives the view a weak handle on the activity so its size callback can end the wait
			// screen.
			webView.setQnContext((AbstractQuestionTypeActivity) context);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Prefixes are tested in this order, and a link that matches none of them falls
				// through to the http/https handling below. Returning false lets the WebView load
				// the URL itself; returning true means it was handled here.
				if (url.startsWith("chapter")) {
					return handleChapterLink(url);
				} else if (url.startsWith("preset")) {
					return handlePresetLink(url);
				} else if (url.startsWith("iteration")) {
					return handleIterationLink(url);
				} else if (url.startsWith("mta")) {
					return mediaAttachmentController.handleTicketAttachmentLink(url);
				} else if (url.startsWith("audio:///") || url.startsWith("video:///") || url.startsWith("file:///")) {
					int index = url.lastIndexOf('/');
					if (index != -1) {
						String fileUrl = url.substring(index + 1);
						mediaAttachmentController.presentAttachmentFile(fileUrl, context);
						return true;
					} else {
						Toast.makeText(context, "Invalid link!", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				
				url = prepareUrl(url);
				
				// Web links are handed to another app through ACTION_VIEW, and any other scheme
				// only brings up an information dialog. Both branches return true, so the WebView
				// never navigates away from the question text.
				if (url.startsWith("http://") ||
						url.startsWith("https://") ) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
					
				} else {
					
					DialogFactory.showConfirm(context, I18NTexts.getI18NText("CONDTION_VALIDATION_TITLE"), I18NTexts.getI18NText("UNKNOWN_HTML_URI"), I18NTexts.getI18NText("OK_COMMAND_LABEL"), null, false);
				}
				
				return true;
			}


			@Override 
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				AnimationProvider.fadeIn(view);
				
				// Cached data is cleared after every load, in line with the LOAD_NO_CACHE mode set
				// above.
				view.clearCache(true);

				// survey elements with an ACL are scrolled back to the top
				if (SurveyModel.isSurveyElementWithAcl(HTMLTextComponent.this.controller.getCurrentSurveyElement())) {
					SurveyScroller.scrollToTop(context);
				}
				// The wait screen is also ended by the visual-state callback below and by
				// ListeningWebView when its height becomes positive, so whichever comes first ends
				// it.
				LocalBroadcastUtils.stopWaitScreen(context);
			}

		});
		
		
		Integer storedFontSize = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getInt(MQuestConfigurationKeys.FONT_SIZE, false, false);

		// A stored size of null or 0 or less counts as unset. The density fallback then gives 18
		// on a screen with density 1.0 and 15 on one with density 2.0.
		if (storedFontSize != null && storedFontSize > 0) {
			mWebviewSettings.setDefaultFontSize(storedFontSize);

		} else {
			// no stored font size: choose the default by screen density
			float screenDensity = context.getResources().getDisplayMetrics().density;

			if (screenDensity < 1.5) {
				mWebviewSettings.setDefaultFontSize(DEFAULT_FONT_SIZE_LOW_DENSITY);
			} else {
				mWebviewSettings.setDefaultFontSize(DEFAULT_FONT_SIZE_HIGH_DENSITY);
			}
		}


		int usedFontSize = mWebviewSettings.getDefaultFontSize();

		float scale = context.getResources().getDisplayMetrics().density;

		int textHeight = getTextHeight(textWithLinebreaksReplaced, usedFontSize, Typeface.DEFAULT); // use standard font
		// Example: text measured at 60 px with density 2.0 gives (60 + 30) * 2 = 180 px of minimum
		// height, reserved before the page has loaded.
		int questionTextHeight = (int) ((textHeight + QUESTION_TEXT_PADDING) * scale);

		webView.setMinimumHeight(questionTextHeight);

		// A single column with no overview mode and no wide viewport keeps the text wrapped to the
		// view width instead of zoomed out.
		mWebviewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebviewSettings.setLoadWithOverviewMode(false);
		mWebviewSettings.setUseWideViewPort(false);

		boolean dirRTL = checkForRTLLanguage();
		String dirDiv = "";
		if (dirRTL) {
			dirDiv = "dir=\"rtl\" ";
		}

		String header = getQuestionTextWebViewHtmlHeader();

		// Using the questionnaire attachment directory as the base URL lets relative image and
		// attachment paths in the text resolve to local files.
		webView.loadDataWithBaseURL(
				"file:///" + MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName),
				ViewTools.replaceCriticalHTMLParts(new StringBuilder().append(header).append("<body ").append(dirDiv).append("style=\"word-wrap:break-word;\">").append(textWithLinebreaksReplaced).append("</body>").toString()),
				"text/html",
				"utf-8",
				null
		);

		ViewTools.muteLongClick(webView);
		webView.setContentDescription(textWithLinebreaksReplaced);

		webView.postVisualStateCallback(0L, new WebView.VisualStateCallback() {
			@Override
			public void onComplete(long requestId) {
				HTMLTextComponent.this.context.stopWaitScreen();
			}
		});

	}


	private boolean checkForRTLLanguage() {

		boolean dirRTL = false;
		String currentLanguage = controller.getQuestionnaire().getCurrentLanguage();
		String[] rtlLanguages = getSupportedRLTLanguages();
		if (rtlLanguages != null && rtlLanguages.length > 0) {
			// The loop stops at the first match. A language matches when it equals an entry or
			// starts with the entry plus "_", so "arx" does not match "ar".
			for (int i = 0; i < rtlLanguages.length && !dirRTL; i++) {
				// the currentLanguage and supportedRliLanguage differ in case of variation:
				// currentLanguage is ar_XE, supportedRliLanguage is ar
				dirRTL = (currentLanguage.equals(rtlLanguages[i]) || currentLanguage.startsWith(rtlLanguages[i] + "_"));
			}
		}
		
		return dirRTL;
	}
    
    private String[] getSupportedRLTLanguages() {
    	String suppRTLLngs = MQuestConfiguration.rtlLanguages;
    	// The configured languages are separated by spaces, and a null or empty setting means no
    	// RTL language at all.
    	if (suppRTLLngs != null && !suppRTLLngs.equals("")) {
    		String[] rtlLanguages = suppRTLLngs.split(" ");
    		return rtlLanguages;
    	}
    	return null;
    }
    
	/**
	 * Counts wrapped lines by letting breakText consume as many characters as fit in the screen
	 * width, one line per pass. Example: 120 characters with 50 fitting per line advance
	 * 0→50→100→120, giving 3 lines. The line count is then multiplied by the bounds height of a
	 * fixed sample word. Text of length 0 or 1 never enters the loop and gives a height of 0.
	 */
	private int getTextHeight(String text, float textSize, Typeface typeface) {

		int w = context.getResources().getDisplayMetrics().widthPixels;
		
		TextPaint textPaint = new TextPaint(TextPaint.SUBPIXEL_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		int lines = 0;
		int textLen = text.length();
		for (int len = 0; len < textLen - 1; lines++) {
			len += textPaint.breakText(text, len, textLen, true, w, null);
		}
		Rect textSizeRect = new Rect();
		String dummyText = "dummytext";
		textPaint.getTextBounds(dummyText, 0, dummyText.length(), textSizeRect);
		float textHeight = lines * textSizeRect.height();
		return (int)Math.floor(textHeight);
	}
    
	private String getQuestionTextWebViewHtmlHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append("<head>");
		sb.append(getImageMaxWidthCssStyleDefinition());
		sb.append("</head>");
		return sb.toString();
	}
	
	/**
	 * Caps images at the view width so large images do not force horizontal scrolling.
	 */
	private String getImageMaxWidthCssStyleDefinition() {
		StringBuffer sb = new StringBuffer();
		sb.append("<style type=\"text/css\">img{max-width: 100%;}</style>");
		return sb.toString();
	}
	
	// returns true, if link has been processed as command
	private boolean handleChapterLink(String rawLink) {
		String link = rawLink.replaceFirst("chapter", "http");
		
		HttpUrl parsedLink = HttpUrl.parse(link);
		if (parsedLink == null) {
			return false;
		}
		if (parsedLink.querySize() == 0) {
			return false;
		}
		Bundle params = new Bundle();
		String key = parsedLink.queryParameterName(0);
		params.putString("ep-key", key);
		params.putString("ep-value", parsedLink.queryParameter(key));
		return processCommand(44, params);
	}
	
	private boolean handlePresetLink(String rawLink) {
		String link = rawLink.replaceFirst("preset", "http");
		
		HttpUrl parsedLink = HttpUrl.parse(link);
		if (parsedLink == null) {
			return false;
		}
		Bundle params = new Bundle();
		// The host becomes the parent, but the link is still refused when it has no query.
		params.putString("parent", parsedLink.host());
		if (parsedLink.querySize() == 0) {
			return false;
		}
		String key = parsedLink.queryParameterName(0);
		params.putString("parameter-key", key);
		params.putString("parameter-value", parsedLink.queryParameter(key));
		return processCommand(46, params);
	}
	
	private boolean handleIterationLink(String rawLink) {
		String link = rawLink.replaceFirst("iteration", "http");
		
		HttpUrl parsedLink = HttpUrl.parse(link);
		if (parsedLink == null) {
			return false;
		}
		Bundle params = new Bundle();
		params.putString("parent", parsedLink.host());
		String index = parsedLink.queryParameter("index");
		try {
			index = index == null ? "x" : index;
			params.putInt("iteration-index", Integer.parseInt(index));
			return processCommand(45, params);
		}
		catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Commands only run when the hosting activity is a question-type activity; in any other
	 * activity the link counts as unhandled.
	 */
	private boolean processCommand(int commandId, Bundle commandParams) {
		if (context instanceof AbstractQuestionTypeActivity) {
			((AbstractQuestionTypeActivity) context).processCommand(commandId, commandParams);
			return true;
		}
		return false;
	}
	
}
