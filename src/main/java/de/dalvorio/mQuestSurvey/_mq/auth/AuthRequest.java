/*
 * Runs the token exchange, token refresh and logout calls on AsyncTask background threads and
 * reports results through callbacks on the main thread. Input.build gathers the server URL, realm,
 * username, identity-provider hint, scope and prompt from the stored properties. Each task builds
 * its request with AuthEndpoints on a fresh OkHttpClient. It copies status, message and body into
 * a ResponseTo, and turns SSL and I/O exceptions into codes above 10000. The success callback
 * fires only for HTTP 200; every other code goes to the failure callback. Logout reports nothing
 * back.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class AuthRequest {

    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(AuthRequest.class.getName());

    /**
     * As an AsyncTask, this must be started from the main thread. requestCode is passed through
     * unchanged to didGetToken so the caller can match the reply to its request.
     */
    public static void loadToken(GetTokenCallback callback, int requestCode, Input input, String code) {
        GetToken getToken = new GetToken(callback, code, requestCode);
        getToken.execute(input);
    }

    public static void refreshToken(RefreshTokenCallback callback, int requestCode, Input input, String refreshToken) {
        RefreshToken refreshTokenRequest = new RefreshToken(callback, refreshToken, requestCode);
        refreshTokenRequest.execute(input);
    }

    /**
     * Fire-and-forget: the outcome is only logged.
     */
    public static void logout(Input input, String refreshToken) {
        new Logout(refreshToken).execute(input);
    }

    /**
     * Holds either a real HTTP result or a made-up error. The made-up codes 10001–10003 lie
     * outside the HTTP status range, so they can never be mistaken for 200 in onPostExecute.
     */
    private static class ResponseTo {
        int statusCode;
        String message;
        String bodyText;

        public static ResponseTo connectionError(String message) {
            return ResponseTo.build(10_001, message);
        }

        public static ResponseTo encryptionError(String message) {
            return ResponseTo.build(10_002, message);
        }

        public static ResponseTo responseError(String message) {
            return ResponseTo.build(10_003, message);
        }

        /**
         * bodyText stays null for made-up errors, so the failure log prints "null" for the body.
         */
        private static ResponseTo build(int statusCode, String message) {
            ResponseTo response = new ResponseTo();
            response.statusCode = statusCode;
            response.message = message;
            return response;
        }
    }


    public static class Input {
        String authUrl;
        String realm;
        String username;
        String idProvider;
        String scope;
        String prompt;

        private Input(String authUrl, String realm, String username, String idProvider, String scope, String prompt) {
            this.authUrl = authUrl;
            this.realm = realm;
            this.username = username;
            this.idProvider = idProvider;
            this.scope = scope;
            this.prompt = prompt;
        }

        /**
         * Example: if "auth_oidc_scope_cfg" holds "email profile", the scope becomes "openid email
         * profile"; an empty setting leaves just "openid".
         */
        public static Input build(Context context) {
            IMQuestPropertiesDAO dao = MQuest.getInstance(context)
                    .getBaseFactory()
                    .getMQuestPropertiesDAO();


            String authUrl = dao.getUTF("auth_server_url_cache", true, true);
            // Locale.ROOT makes the lower-casing of the realm independent of the device language.
            String realm = dao.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true).toLowerCase(Locale.ROOT);
            String username = dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
            String idProvider = dao.getUTF("auth_oidc_kc_idp_hint", true, true);
            String scope = "openid";
            String optionalScope = dao.getUTF("auth_oidc_scope_cfg", true, true);
            if (!TextUtils.isEmpty(optionalScope)) {
                scope += " " + optionalScope;
            }
            String prompt = dao.getUTF("auth_oidc_prompt_cfg", true, true);

            return new Input(authUrl, realm, username, idProvider, scope, prompt);
        }

        @Deprecated
        public static String buildAuthUrlForKeycloakRunningWithQuestServer(Context context) {
            IMQuestPropertiesDAO dao = MQuest.getInstance(context)
                    .getBaseFactory()
                    .getMQuestPropertiesDAO();

            String host = dao.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);
            String prot = dao.getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true);

            return String.format("%s://%s/auth", prot, host);
        }

    }

    public interface RefreshTokenCallback {
        void didRefreshToken(int statusCode, int requestCode, String responseBody);
        void didRefreshTokenFailed(int statusCode, String errorMessage);
    }

    /**
     * Unlike GetToken, the callback is held strongly, so it stays reachable until the task has
     * delivered its result.
     */
    private static class RefreshToken extends AsyncTask<Input, Void, ResponseTo> {

        private final RefreshTokenCallback callback;
        private final String refreshToken;
        private final int requestCode;

        public RefreshToken(RefreshTokenCallback callback, String refreshToken, int requestCode) {
            this.callback = callback;
            this.refreshToken = refreshToken;
            this.requestCode = requestCode;
        }

        @Override
        protected ResponseTo doInBackground(Input... inputs) {
            Response response = null;
            ResponseTo responseTo;
            // Only the first Input is used; any others passed to execute are ignored.
            Input input = inputs[0];

            try {
                // Each call builds its own client, so no connection pool or settings are shared
                // between requests.
                OkHttpClient client = new OkHttpClient();

                response = client.newCall(AuthEndpoints.refreshRequest(input, refreshToken)).execute();

                if (response == null) {
                    responseTo = ResponseTo.responseError("Received an invalid response.");

                } else {
                    responseTo = new ResponseTo();
                    responseTo.statusCode = response.code();
                    responseTo.message = response.message();
                    // The body is read fully into a string here, because the finally block closes
                    // it before onPostExecute runs.
                    responseTo.bodyText = response.body().string();
                }
            } catch (SSLHandshakeException e) {
                responseTo = ResponseTo.encryptionError("Cannot establish an encrypted (SSL) connection: " + e.getMessage());
            } catch (IOException e) {
                responseTo = ResponseTo.connectionError("I/O-error while making/reading request: " + e.getMessage());
            } finally {
                // Closing in finally releases the connection even when reading the body threw.
                if (response != null) {
                    response.body().close();
                }
            }

            return responseTo;
        }

        @Override
        protected void onPostExecute(ResponseTo responseTo) {
            // Only exactly 200 counts as success; any other status, such as 204 or a redirect,
            // goes to the failure callback.
            if (responseTo.statusCode == HttpURLConnection.HTTP_OK) {
                callback.didRefreshToken(responseTo.statusCode, requestCode, responseTo.bodyText);
            } else {
                log.error(String.format("Refresh token request failed (%s): %s --- %s", responseTo.statusCode, responseTo.message, responseTo.bodyText));
                callback.didRefreshTokenFailed(responseTo.statusCode, responseTo.message);
            }
        }
    }


    public interface GetTokenCallback {
        void didGetToken(int statusCode, int requestCode, String responseBody);

        void didGetTokenFailed(int statusCode, String errorMessage);
    }

    private static class GetToken extends AsyncTask<Input, Void, ResponseTo> {
        /**
         * The weak reference lets the callback object be garbage-collected while the request runs;
         * the result is then dropped and only logged.
         */
        private final WeakReference<GetTokenCallback> mCallback;
        private final String code;
        private final int requestCode;

        public GetToken(GetTokenCallback callback, String code, int requestCode) {
            super();
            mCallback = new WeakReference<>(callback);
            this.code = code;
            this.requestCode = requestCode;
        }

        @Override
        protected ResponseTo doInBackground(Input... inputs) {
            Response response = null;
            ResponseTo responseTo;
            Input input = inputs[0];

            try {
                OkHttpClient client = new OkHttpClient();

                response = client.newCall(AuthEndpoints.tokenRequest(input, code)).execute();

                if (response == null) {
                    responseTo = ResponseTo.responseError("Received an invalid response.");

                } else {
                    responseTo = new ResponseTo();
                    responseTo.statusCode = response.code();
                    responseTo.message = response.message();
                    responseTo.bodyText = response.body().string();
                }
            } catch (SSLHandshakeException e) {
                responseTo = ResponseTo.encryptionError("Cannot establish an encrypted (SSL) connection: " + e.getMessage());
            } catch (IOException e) {
                responseTo = ResponseTo.connectionError("I/O-error while making/reading request: " + e.getMessage());
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }

            return responseTo;
        }


        @Override
        protected void onPostExecute(ResponseTo responseTo) {
            GetTokenCallback callback = mCallback.get();

            if (callback == null) {
                log.error("Keycloak token request call back reference got lost!");
                return;
            }

            if (responseTo.statusCode == HttpURLConnection.HTTP_OK) {
                callback.didGetToken(responseTo.statusCode, requestCode, responseTo.bodyText);
            } else {
                log.error(String.format("Token request failed (%s): %s - %s", responseTo.statusCode, responseTo.message, responseTo.bodyText));
                callback.didGetTokenFailed(responseTo.statusCode, responseTo.message);
            }
        }
    }

    /**
     * Logout never notifies anyone. SSL and other I/O failures are both caught as IOException and
     * only logged.
     */
    private static class Logout extends AsyncTask<Input, Void, Void> {

        private final String refreshToken;

        public Logout(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        @Override
        protected Void doInBackground(Input... inputs) {
            Response response = null;
            Input input = inputs[0];

            try {
                OkHttpClient client = new OkHttpClient();

                response = client.newCall(AuthEndpoints.logoutRequest(input, refreshToken)).execute();

                if (response != null) {
                    Log.d("mQuest", "Logout response code: " + response.code());
                }
            } catch (IOException e) {
                log.error("Error while making the keycloak logout request", e);
            } finally {
                if (response != null) {
                    response.body().close();
                }
            }

            return null;
        }
    }
}
