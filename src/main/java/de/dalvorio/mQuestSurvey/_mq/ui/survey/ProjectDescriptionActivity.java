/*
 * Shows a project description in a WebView and offers a details action that opens the project data
 * dialog. The layout is inflated once in onCreate. onStart reads the extras and reloads the HTML
 * each time the activity becomes visible, with the questionnaire's attachment folder as base URL
 * so relative image paths resolve. The wait screen is hidden right after the load is started, not
 * when the page has finished. The questionnaire name extra serves both the base URL and the
 * details lookup.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.attachment.SurveyViewControl;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

public class ProjectDescriptionActivity extends AbstractAppCompatActivity {

    public static final String DESCRIPTION_TEXT = "description-text";
    public static final String QUESTIONNAIRE_NAME = "questionnaire-name";
    public static final String SCREEN_TITLE = "screen-title";
    public static final String SHOW_DETAILS_MENU = "show-details-menu";

    private final int MENU_DETAILS = 101;

    /**
     * String.format turns %% into a literal % for the width rule and places the description at %s;
     * percent signs in the description are not parsed because it is an argument.
     */
    private final String html_template = "<html><head>"
            + "<style type=\"text/css\">img{max-width: 100%%;}</style>"
            + "</head><body style=\"margin: 0; padding: 8px; word-wrap:break-word;\">%s</body></html>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress("");
        ViewStub lImportStub = findViewById(R.id.mq_root_stub);
        lImportStub.setLayoutResource(R.layout.mq_webview);
        lImportStub.inflate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Object[] lHtmlArgs = new Object[1];
        final Bundle lBundle = getIntent().getExtras();
        setTitle(lBundle.getString(SCREEN_TITLE));

        final WebView lWebView = findViewById(R.id.mq_webview_content);
        ViewTools.muteLongClick(lWebView);

        // set font size, cache confuration, ...
        lWebView.getSettings().setDefaultFontSize(FontUtils.getFontSize(this));
        lWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        lWebView.getSettings().setBuiltInZoomControls(false);
        lWebView.getSettings().setLoadWithOverviewMode(false);
        lWebView.getSettings().setUseWideViewPort(false);

        String lImageBase = attachmentBaseUrl(lBundle.getString(QUESTIONNAIRE_NAME));
        lHtmlArgs[0] = ViewTools.replaceNewLines(lBundle.getString(DESCRIPTION_TEXT));
        // Critical parts are replaced after the description is inserted, so the replacement covers
        // the full document.
        lWebView.loadDataWithBaseURL(
                lImageBase,
                ViewTools.replaceCriticalHTMLParts(
                        String.format(html_template, lHtmlArgs)),
                "text/html",
                "utf-8", "");
        hideWaitScreen();
    }

    private String attachmentBaseUrl(String pQnnaireName) {
        return "file:///" + MediaAttachmentController.getQuestionnaireAttachmentBasePath(pQnnaireName);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        final Bundle lBundle = getIntent().getExtras();
        // An absent extra defaults to true, so the details item appears unless the caller passes
        // false explicitly.
        if (lBundle.getBoolean(SHOW_DETAILS_MENU, true)) {
            MenuItem menuDetails = menu.add(Menu.NONE, MENU_DETAILS, Menu.NONE, i18n("GENERIC_DETAILS"));
            menuDetails.setIcon(R.drawable.outline_info_black_36);
            menuDetails.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only MENU_DETAILS is handled here; every other id goes to the superclass.
        switch (item.getItemId()) {
            case MENU_DETAILS:
                showProjectDataDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProjectDataDialog() {
        final Bundle lBundle = getIntent().getExtras();
        String lQnnaireName = lBundle.getString(QUESTIONNAIRE_NAME);
        // The questionnaire is looked up by the name from the extras with an empty second
        // argument, and the result goes to the dialog together with false.
        IBQuestionnaire qning = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO()
                .getQuestionnaire(lQnnaireName, "");
        SurveyViewControl.instance().presentProjectDataDialog(qning, this, false);
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }
}
