/*
 * Shows a text passed in the intent extras inside a WebView and lets the user share it. onCreate
 * inflates the WebView layout into the root stub. onStart then reads the title, text, zoom scale
 * and display type from the extras, HTML-escapes the text and loads it into a pre element.
 * onResume shows the floating button and wires it to a send chooser, which reuses the same title
 * and text through screenTitle and getText.
 */
package de.dalvorio.mQuestSurvey._mq.ui.generic

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.webkit.WebSettings
import android.webkit.WebView

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration

class StaticTextWebViewActivity : AbstractAppCompatActivity() {
    /**
     * The first %s receives the escaped display type as the pre element's id; the second receives
     * the escaped text.
     */
    private val html_template =
        "<html><head></head><body style=\"margin: 8; padding: 8\"><pre id=\"%s\">%s</pre></body></html>"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated here so that onStart can find the WebView by id.
        val vs = findViewById<ViewStub>(R.id.mq_root_stub)
        vs.layoutResource = R.layout.mq_webview
        vs.inflate()
    }

    /**
     * Returns null when the intent has no extras or no text extra, but logs only the second case;
     * both onStart and shareIntent read the text through here.
     */
    fun getText(): String? {
        val extras = intent.extras ?: return null

        val text = extras.getString(EXTRA_TEXT)
        if (text == null) {
            Log.i("CX", "No text to display!")
        }

        return text
    }

    private fun screenTitle(): String {
        val defaultTitle = MQuestBrandingConfiguration.mQuestClientAboutDescription
        // Falls back to the branding about description when there are no extras or no title extra.
        return intent?.extras?.getString(EXTRA_SCREEN_TITLE, defaultTitle) ?: defaultTitle
    }

    override fun onStart() {
        super.onStart()

        title = screenTitle()

        val text = this.getText()

        var webView = findViewById<View>(R.id.mq_webview_content) as WebView
        // Caching is switched off, and pinch zoom stays active without the on-screen zoom buttons.
        webView.getSettings().cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        // The value is a percentage, and it defaults to 200 when the extra or the whole extras
        // bundle is missing.
        webView.setInitialScale(intent.extras?.getInt(EXTRA_INITIAL_ZOOM_SCALE, 200) ?: 200)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        // The display type defaults to "text" and is escaped because it lands inside an HTML
        // attribute.
        val sourceType = intent.extras?.getString(EXTRA_DISPLAY_TYPE, "text") ?: "text"
        // Escaping runs before the newline replacement, so "a<b\nc" becomes "a&lt;b<br>c"; in the
        // other order the inserted <br> tags would be escaped too.
        val data = html_template.format(
            TextUtils.htmlEncode(sourceType),
            text?.let { TextUtils.htmlEncode(it) }?.replace("\n", "<br>")
        )

        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "")

    }

    override fun getFabDrawableId(): Int {
        return R.drawable.baseline_ios_share_24
    }

    override fun onResume() {
        setFabVisibilty(true)
        // The click listener is attached again on every resume, so the button always shares the
        // text currently held in the intent.
        getFab().setOnClickListener({ shareIntent() })
        super.onResume()
    }

    private fun shareIntent() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, screenTitle())
            // A fixed placeholder is shared when the intent carries no text.
            putExtra(Intent.EXTRA_TEXT, this@StaticTextWebViewActivity.getText() ?: "No text available!")
        }

        startActivity(Intent.createChooser(sendIntent, "Share"))

    }

    /**
     * Callers must set these keys as extras on the intent that starts this activity.
     */
    companion object {
        const val EXTRA_TEXT = "extra_text"
        const val EXTRA_INITIAL_ZOOM_SCALE = "extra_initial_zoom"
        const val EXTRA_DISPLAY_TYPE = "extra_display_type"
        const val EXTRA_SCREEN_TITLE = "extra_screen_title"
    }
}
