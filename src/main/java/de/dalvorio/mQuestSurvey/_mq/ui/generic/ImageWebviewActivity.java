/*
 * Shows a single image, given as a Uri in the intent extras, inside a WebView. onCreate inflates
 * the webview layout into the base activity's stub. onStart then reads the title, the Uri and an
 * optional zoom flag, configures zooming and loads a minimal HTML page whose only element is the
 * image. With the zoom flag set, the initial scale is chosen so the image width matches the screen
 * width.
 */
package de.dalvorio.mQuestSurvey._mq.ui.generic;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

public class ImageWebviewActivity extends AbstractAppCompatActivity {

    /*
     * Static tags
     */

    public static final String  SCREEN_TITLE =  "screen-title";
    public static final String  IMAGE_URI =     "image-uri";

    public static final String  APPLY_OPTIMAL_ZOOM =    "optimal-zoom";

    /*
     * Overriden methods
     */
    final private String html_template = "<html><head></head><body style=\"margin: 0; padding: 0\"><img src=\"%s\"></body></html>";

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // inflate webview into mq_root_stub
        ViewStub stub = (ViewStub) findViewById(R.id.mq_root_stub);
        // The layout resource must be set before inflate. Inflating in onCreate makes
        // mq_webview_content exist by the time onStart looks it up.
        stub.setLayoutResource(R.layout.mq_webview);

        stub.inflate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the page stays empty and the default title remains.
        if (extras == null) {
            return;
        }

        // title
        final String    screenTitle = extras.getString(SCREEN_TITLE, "");
        if (!TextUtils.isEmpty(screenTitle)) {
            setTitle(screenTitle);
        }

        // attachment
        Uri     imageUri = (Uri) extras.getParcelable(IMAGE_URI);
        if (imageUri == null) {
            Log.i("CX", "No image to display!");
            return;
        }

        WebView webview = findViewById(R.id.mq_webview_content);
        // Caching is disabled, so each start loads the image afresh from its Uri.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        
        // zoom to optimal page size (if wanted)
        final boolean   applyOptimalZoom = extras.getBoolean(APPLY_OPTIMAL_ZOOM, false);
        if (applyOptimalZoom) {
            int scale = getInitialScaleForImageWidth(imageUri);
            webview.setInitialScale(scale);
        }

        // htmlEncode escapes quotes and ampersands in the Uri so they cannot break the src
        // attribute of the template.
        String html = String.format(html_template, TextUtils.htmlEncode(imageUri.toString()));
        webview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }
    
    /*
     * helpers
     */

    private int getInitialScaleForImageWidth(Uri imageUri) {
        BitmapFactory.Options  opts = BitmapUtils.decodeBitmapBounds(imageUri, this);

        // If the bounds decode yields no width, 100 means the page starts unscaled at 100 percent.
        if (opts.outWidth <= 0) return 100;

        // Scale is a percentage. For example, a 1080-pixel screen showing a 2160-pixel-wide image
        // gives 1080 * 100 / 2160 = 50, so the page starts at half size. The fractional part is
        // truncated.
        return (int) (Screen.getWidth(this) * 100f / opts.outWidth);
    }
}
