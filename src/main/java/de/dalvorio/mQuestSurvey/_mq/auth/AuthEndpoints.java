/*
 * Builds the OpenID Connect URLs and form POST requests used against the auth server. These cover
 * the login page URL, the authorization-code exchange, token refresh and logout. Every endpoint
 * shares the base path authUrl/realms/{realm}/protocol/openid-connect and the fixed client id. The
 * redirect URI sent with the login URL is sent again in the token exchange.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.text.TextUtils;

import de.dalvorio.mQuestSurvey.BuildConfig;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AuthEndpoints {

    /**
     * AuthActivity intercepts any navigation that starts with this prefix. The same value must
     * appear in both the login URL and the token request.
     */
    public static final String APP_REDIRECT_URI = BuildConfig.CONFIG_SCHEME + "://auth";
    private static final String KC_CLIENT_ID = "mobile-app";

    private static HttpUrl.Builder baseUrlBuilder(String authUrl, String realm) {
        return HttpUrl.parse(authUrl).newBuilder()
                .addPathSegment("realms")
                .addPathSegment(realm)
                .addPathSegment("protocol")
                .addPathSegment("openid-connect");
    }

    /**
     * Scope and prompt are always added, while login_hint and kc_idp_hint are added only when
     * their values are non-empty, so blank settings leave them out of the URL.
     */
    public static HttpUrl login(AuthRequest.Input input) {
        HttpUrl.Builder urlBuilder = baseUrlBuilder(input.authUrl, input.realm)
                .addPathSegment("auth")
                .addQueryParameter("response_type", "code")
                .addQueryParameter("client_id", KC_CLIENT_ID)
                .addQueryParameter("redirect_uri", APP_REDIRECT_URI)
                .addQueryParameter("scope", input.scope)
                .addQueryParameter("prompt", input.prompt)
                .addQueryParameter("smartclientrequest", "true");

        if (!TextUtils.isEmpty(input.username)) {
            urlBuilder.addQueryParameter("login_hint", input.username);
        }

        if (!TextUtils.isEmpty(input.idProvider)) {
            urlBuilder.addQueryParameter("kc_idp_hint", input.idProvider);
        }

        return urlBuilder.build();
    }

    private static HttpUrl token(AuthRequest.Input input) {
        return baseUrlBuilder(input.authUrl, input.realm).addPathSegment("token").build();
    }

    /**
     * Exchanges the authorization code returned by AuthActivity; redirect_uri must repeat the
     * login URL's value.
     */
    public static Request tokenRequest(AuthRequest.Input input, String code) {
        RequestBody body = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", APP_REDIRECT_URI)
                .build();

        return request(token(input), body);
    }

    public static Request refreshRequest(AuthRequest.Input input, String refreshToken) {
        RequestBody body = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build();

        return request(token(input), body);
    }

    private static HttpUrl logout(AuthRequest.Input input) {
        return baseUrlBuilder(input.authUrl, input.realm).addPathSegment("logout").build();
    }

    /**
     * Logout sends the refresh token and client id with no grant_type field.
     */
    public static Request logoutRequest(AuthRequest.Input input, String refreshToken) {
        RequestBody body = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("refresh_token", refreshToken)
                .build();

        return request(logout(input), body);
    }

    /**
     * All three POST requests go through here, so each one targets a URL under the realm's base
     * path and carries a form-encoded body.
     */
    private static Request request(HttpUrl url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(body)
                .build();
    }
}
