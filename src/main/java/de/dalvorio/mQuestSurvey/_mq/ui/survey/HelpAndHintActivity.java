/*
 * Shows a hint text, optionally followed by a stored legacy image, in a WebView. onCreate reads
 * the title, questionnaire name, text and image id from the intent extras and wraps the text in
 * the HTML template. It loads the result with the questionnaire's attachment folder as base URL,
 * so relative image paths in the text resolve to local files. The view stays invisible behind a
 * progress indicator until the WebViewClient reports the page finished, then fades in and the wait
 * screen is hidden. Links with http or https open outside the app.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;
import de.dalvorio.mQuestSurvey.utils.AnimationProvider;

public class HelpAndHintActivity extends AbstractAppCompatActivity {

    public static final String LEGACY_IMAGE_ID = "legacy-image-data";
    public static final String QUESTIONNAIRE_NAME = "questionnaire-name";
    public static final String SCREEN_TITLE = "screen-title";
    public static final String TEXT_CONTENT = "text";

    /**
     * String.format turns %% into a single % for the width rule and puts the hint HTML at %s;
     * because the text is an argument, percent signs inside it are not read as format codes.
     */
    private static final String html_template = "<html><head>"
            + "<style type=\"text/css\">img{max-width: 100%%;}</style>"
            + "</head><body style=\"margin: 0; padding: 8px; word-wrap:break-word;\">%s</body></html>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress(i18n("CHOICE_DIALOG_DOWNLOADING_ACTION_STRING") + "...");
        ViewStub lImportStub = findViewById(R.id.mq_root_stub);
        lImportStub.setLayoutResource(R.layout.mq_webview);
        lImportStub.inflate();

        Object[] lHtmlArgs = new Object[1];

        final Bundle lBundle = getIntent().getExtras();
        setTitle(lBundle.getString(SCREEN_TITLE));

        final WebView lWebView = findViewById(R.id.mq_webview_content);
        // Kept invisible until onPageFinished fades it in, so a half-loaded page is not shown.
        lWebView.setVisibility(View.INVISIBLE);
        lWebView.setWebViewClient(webViewClient());
        ViewTools.muteLongClick(lWebView);

        // set font size, cache confuration, ...
        lWebView.getSettings().setDefaultFontSize(FontUtils.getFontSize(this));
        lWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        lWebView.getSettings().setBuiltInZoomControls(false);
        lWebView.getSettings().setLoadWithOverviewMode(false);
        lWebView.getSettings().setUseWideViewPort(false);

        final String lQnnaireName = lBundle.getString(QUESTIONNAIRE_NAME);
        String lImageBase = attachmentBaseUrl(lQnnaireName);

        //images are safe for now, only replace possible critical html like script-tags
        String lHintText = ViewTools.replaceNewLines(lBundle.getString(TEXT_CONTENT));
        //force show legacy image reference
        lHintText = prepareLegacyImage(lHintText, lQnnaireName);

        lHtmlArgs[0] = lHintText;
        // The legacy image is appended before the critical-part replacement, so the replacement
        // runs over the whole document, image tag included; the final empty string is the history
        // URL.
        lWebView.loadDataWithBaseURL(
                lImageBase,
                ViewTools.replaceCriticalHTMLParts(
                        String.format(html_template, lHtmlArgs)),
                "text/html",
                "utf-8", "");
    }

    private String attachmentBaseUrl(String pQnnaireName) {
        return "file:///" + MediaAttachmentController.getQuestionnaireAttachmentBasePath(pQnnaireName);
    }

    private WebViewClient webViewClient() {

        return new WebViewClient() {
            // Returning true after handing the URL to an ACTION_VIEW intent keeps the WebView from
            // loading it itself; every other URL returns false and loads inside the view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(lIntent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AnimationProvider.fadeIn(view);
                hideWaitScreen();
            }
        };
    }

    // Appends the legacy image, if one is given, as an inline base64 PNG
    private String prepareLegacyImage(String pHintText, String pQnnaireName) {
        final Bundle lBundle = getIntent().getExtras();
        // An absent extra yields the default -1, which means no legacy image, so the text comes
        // back unchanged.
        long lImageId = lBundle.getLong(LEGACY_IMAGE_ID, -1L);
        if (lImageId == -1L) {
            return pHintText;
        }

        String lImgData;
        byte[] lImageData = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO()
                .loadLegacyImage(pQnnaireName, lImageId);
        lImgData = Base64.encodeToString(lImageData, Base64.DEFAULT);
        // The encoded bytes are always labelled image/png and placed after two line breaks.
        String lHtmlImgText = "<br><br><img src=\"data:image/png;base64," + lImgData + "\"/>";
        return pHintText + lHtmlImgText;
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }
}
