/*
 * Builds and configures the HTTP plumbing shared by the sync service. The constructor fixes the
 * base address, tenant and user agent, and creates one OkHttpClient with a timeout, certificate
 * pins for the known server hosts and an interceptor that adds the Authorization header. For each
 * call, getRequestBuilderForHttpClient combines the base address, a relative path, the realm
 * parameter and extra query parameters into a URL. It also attaches headers describing the app,
 * the OS, the device, the language and the time zone. Callers add the method and body and run the
 * request on getOkHttpClient().
 */
package de.dalvorio.mQuestSurvey.sync;

import android.os.Build;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.security.MQuestCertificate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RestSyncClient {

    /**
     * Ordered key/value pair for a query string; a list may hold the same key more than once,
     * which yields repeated parameters.
     */
    public static class QueryParam {
        public String key;
        public String value;

        public QueryParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain");
    public static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Used for every JSON POST body of the sync service.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Ends with "/SyncService/", so relative paths are appended directly without a leading
     * separator.
     */
    private String serverAddress;
    private String userAgentValue;
    private OkHttpClient okHttpClient;
    /**
     * The mandator is sent twice per request: as the realm query parameter and as the x-tenant
     * header.
     */
    private String tenant;

    /**
     * The timeout is in milliseconds and is applied to both connect and read; OkHttp treats 0 as
     * no timeout. The write timeout keeps OkHttp's default.
     */
    public RestSyncClient(
        int timeout,
        String serverAddress,
        String managedUserName,
        String managedUserMandator,
        String managedUserPassword,
        String selectedProfile,
        String openIdConnectAccessToken
    ){
        // configure and store server address:
        this.serverAddress = serverAddress + "/SyncService/";

        this.userAgentValue = SyncProxyControl.getUserAgentHeader();
        this.tenant = managedUserMandator;

        // auth interceptor adding basic auth or the OpenID Connect token
        Interceptor authInterceptor = getAuthInterceptor(selectedProfile, managedUserMandator, managedUserName, managedUserPassword, openIdConnectAccessToken);

        // Every pin gets the "sha256/" prefix that CertificatePinner expects for a SHA-256 hash of
        // the public key.
        List<String> pins = new ArrayList<>();
        for(String pin: MQuestCertificate.Pin.ALL){
            pins.add("sha256/" + pin);
        }
        String[] pinArray = pins.toArray(new String[0]);
        // Every listed host accepts the same pin set, and a TLS connection to one of them fails
        // unless its chain contains a key matching one of the pins. Hosts not listed here are not
        // pinned.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
            .add("qs3.survey-server.example", pinArray)
            .add("qs5.sync-vendor.example", pinArray)
            .add("qs9.survey-server.example", pinArray)
            .add("manager.survey-server.example", pinArray)
            .add("staging.manager.survey-server.example", pinArray)
            .build();


        // The auth interceptor is an application interceptor, so it adds the Authorization header
        // once per call before the request reaches the network.
        okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .certificatePinner(certificatePinner)
            .addInterceptor(authInterceptor)
            .build();
    }

    /**
     * Convenience overload that adds no query parameters beyond the realm.
     */
    public Request.Builder getRequestBuilderForHttpClient(String partialUrl){
        return getRequestBuilderForHttpClient(partialUrl, Collections.<QueryParam>emptyList());
    }

    public Request.Builder getRequestBuilderForHttpClient(String partialUrl, List<QueryParam> queryParams) {
        // The realm is written into the string before parsing, and further parameters are appended
        // after it. HttpUrl.parse returns null for an unparseable address, which would make
        // newBuilder throw.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverAddress + partialUrl + "?realm=" + tenant).newBuilder();

        if (!queryParams.isEmpty()) {
            for(QueryParam param : queryParams){
                urlBuilder.addQueryParameter(param.key, param.value);
            }
        }

        // Both values are read from the global factory on every request, so it must be initialised
        // before any request is built.
        String acceptedLanguages = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage();
        String deviceId =  AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId();

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneID = timeZone.getID();
        // getOffset includes daylight saving time at the current instant; for example, 7 200 000
        // ms at UTC+2 gives 7200.
        long utcOffsetInSeconds = (timeZone.getOffset(new Date().getTime()) / 1000L);

        // OkHttp rejects null header values, so the language, device id, user agent and tenant
        // must all be non-null here.
        Request.Builder requestBuilder = new Request.Builder().
            addHeader("X-App-Version", "25.4.0").
            addHeader("X-App-Build-Number", String.valueOf(250400)).
            addHeader("X-Bundle-Id", "de.dalvorio.mQuest.audit").
            addHeader("Accept-Language", acceptedLanguages).
            addHeader("X-Op-Sys", "android").
            addHeader("X-Op-Sys-Version", Build.VERSION.RELEASE).
            addHeader("X-Device-Id", deviceId).
            addHeader("X-Utc-Offset", String.valueOf(utcOffsetInSeconds)).
            addHeader("X-Zone-Id", timeZoneID).
            addHeader("User-Agent", this.userAgentValue).
            addHeader("x-tenant", this.tenant).
            url(urlBuilder.build());

        return requestBuilder;
    }

    /**
     * The credentials are captured when the client is built, so a new token or password takes
     * effect only with a new RestSyncClient.
     */
    private Interceptor getAuthInterceptor(final String selectedProfile, final String mandator, final String userName, final String password, final String openIdConnectAccessToken) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder;

                // For the "oidc" profile the token string becomes the header value exactly as
                // passed, and no scheme prefix is added here.
                if("oidc".equals(selectedProfile)){
                    builder = chain.request().newBuilder().addHeader("Authorization", openIdConnectAccessToken);
                }else{
                    // '@' inside user name and mandator is escaped, since an unescaped '@' joins the two
                    String credential = Credentials.basic(SyncProxyControl.escapeAtCharacter(userName) + "@" + SyncProxyControl.escapeAtCharacter(mandator), password, StandardCharsets.UTF_8);
                    builder = chain.request().newBuilder().addHeader("Authorization", credential);
                }

                // Only the copy with the added header continues down the chain; the original
                // request object stays unchanged.
                return chain.proceed(builder.build());
            }
        };
    }

    /**
     * The one client shared by every request of this instance, including its connection pool.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
