/*
 * Shows the auth server's login page in a WebView and returns the resulting authorization code to
 * the activity that started it. onCreate inflates the layout into the root stub and reads the
 * "url" extra. It clears all cookies and only loads that URL once clearing has finished, with
 * JavaScript enabled. The custom WebViewClient checks each navigation: one that starts with the
 * app's redirect URI is not loaded, its "code" query parameter is extracted and the activity
 * finishes with RES_OIDC_LOGIN_OK. The back key instead finishes with result 517 and no data.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;

import okhttp3.HttpUrl;

public class AuthActivity extends AbstractAppCompatActivity implements IMQuestIntentCodes {

    public static final int RES_OIDC_LOGIN_OK = 522;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stub must be inflated here, before loadAuthentication looks up the web view by id;
        // otherwise that lookup finds nothing.
        ViewStub viewStub = (ViewStub) findViewById(R.id.mq_root_stub);
        viewStub.setLayoutResource(R.layout.activity_auth);
        viewStub.inflate();

        // Precondition: the starting intent must carry extras with a "url" string, because
        // getExtras() is dereferenced directly.
        String url = getIntent().getExtras().getString("url");
        clearCookiesAndLoadAuthForm(url);
    }

    private void clearCookiesAndLoadAuthForm(final String url) {
        CookieSyncManager.createInstance(this);
        // The page is loaded only from the completion callback, so the login form never starts
        // while cookies from an earlier session are still present.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                loadAuthentication(url);
            }
        });
    }

    private void loadAuthentication(String url) {
        WebView webView = (WebView) findViewById(R.id.auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(getKeyCloakAuthWebViewClient());

        webView.loadUrl(url);
    }

    private void returnToApp(String responseCode) {
        // The code goes back under the "code" extra and is null if the redirect had no code
        // parameter.
        Intent intent = new Intent().putExtra("code", responseCode);
        setResult(RES_OIDC_LOGIN_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This result differs from RES_OIDC_LOGIN_OK and carries no intent data, so the caller
            // can tell the two outcomes apart.
            setResult(517);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private WebViewClient getKeyCloakAuthWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                CookieManager.getInstance().setAcceptCookie(true);

                if (url != null && url.startsWith(AuthEndpoints.APP_REDIRECT_URI)) {
                    // Extract the response code.
                    String responseCode = HttpUrl
                            .parse(url.replace(BuildConfig.CONFIG_SCHEME, "http"))
                            .queryParameter("code");

                    // Return to the app with the extracted code.
                    returnToApp(responseCode);

                    // Indicate that we handled the URL.
                    return true;
                }

                // Returning false lets the WebView load every other URL itself, such as the login
                // form's own pages.
                return false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        };
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }
}
