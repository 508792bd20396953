/*
 * Describes one sync GET against the service gateway and turns its HTTP reply into a SyncResponse.
 * Config.build reads the stored connection settings, Endpoint turns that Config into a SyncService
 * URL, Response.map converts the reply (or its absence) into a SyncResponse of the requested class
 * or into an error one, and Callback.Get reports the outcome. The Type codes travel with a request
 * and come back unchanged in the callback.
 */
package de.dalvorio.mQuestSurvey._mq.sync;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;

public class Sync {

    public static class Type {
        /**
         * Passed as syncType when a request starts and handed back to the Callback.Get methods, so
         * a single callback can tell requests apart.
         */
        public static final int GET_META_DATA = 101;
    }

    public static class Config {

        /**
         * Package-private, so Endpoint reads them directly.
         */
        String host;
        boolean https;
        String realm;
        int port;


        private Config(String host, boolean https, String realm, int port) {
            this.host = host;
            this.https = https;
            this.realm = realm;
            this.port = port;
        }

                    /**
                     * Reads host, protocol, realm and port from the stored configuration. HTTPS is used
                     * only when the protocol value is exactly "https"; any other value, null
                     * included, gives plain http.
                     */
                    public static Config build(Context context) {
                        IMQuestPropertiesDAO configurationDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
                        String host = Host.INSTANCE.get(context);
                        boolean https = "https".equals(configurationDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true));
                        String realm = configurationDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);
                        return new Config(host, https, realm, configurationDAO.getServiceGatewayPort());
                    }

    }

    public static class Endpoint {

                    /**
                     * Each endpoint starts from this builder. The scheme comes from config.https,
                     * followed by the host and port and the path segments ServiceGateway and
                     * SyncService; the endpoint then appends its own segment.
                     */
                    private static HttpUrl.Builder baseUrlBuilder(Config config) {
                        return new HttpUrl.Builder()
                                .scheme(config.https ? "https" : "http")
                                .host(config.host)
                                .port(config.port)
                                .addPathSegment("ServiceGateway")
                                .addPathSegment("SyncService");
                    }

                    /**
                     * Example: with https set to true, the result is an https URL on the
                     * configured host and port whose path is
                     * /ServiceGateway/SyncService/getServerMetadata.
                     */
                    public static HttpUrl metaData(Config config) {
                        return baseUrlBuilder(config).addPathSegment("getServerMetadata").build();
                    }

    }

    public static class Response {

                    /**
                     * A new mapper is made per call. Unknown JSON properties are skipped instead
                     * of failing, so extra fields in a reply do not become parse errors.
                     */
                    private static ObjectMapper mapper() {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        return mapper;
                    }

        /**
         * Statuses above 299 become a SyncResponse built from the status and message, without
         * reading the body. Any lower status, 1xx included, is parsed as JSON into type. Example:
         * a 404 gives build(404, 404, message), while a 200 whose body the mapper rejects gives
         * error 10005.
         */
        public static <T extends SyncResponse> SyncResponse map(okhttp3.Response response, Class<T> type) {

                        if (response == null) {
                            return SyncResponse.error(9999, "Received empty response");
                        }

                        int httpStatus = response.code();

                        if (httpStatus > 299) {
                            return SyncResponse.build(httpStatus, httpStatus, response.message());
                        }

                        try {

                            InputStream responseData = response.body().byteStream();
                            SyncResponse httpResponse = mapper().readValue(responseData, type);
                            // The parsed object carries the HTTP status, so later checks on the
                            // code, such as the 2xx test in SyncTask, can run.
                            httpResponse.setHttpCode(httpStatus);
                            return httpResponse;

                        } catch (JsonProcessingException e) {
                            // JsonProcessingException extends IOException, so its catch must
                            // precede the IOException one. The final Throwable catch turns
                            // anything else, runtime exceptions included, into error 10000.
                            return SyncResponse.error(10005, httpStatus, errorResponseDetails("Cannot parse response", response, e));
                        } catch (IOException e) {
                            return SyncResponse.error(10001, httpStatus, errorResponseDetails("I/O error", response, e));
                        } catch (Throwable throwable) {
                            return SyncResponse.error(10000, httpStatus, errorResponseDetails("Unknown error", response, throwable));
                        }
                    }

                    /**
                     * Produces text such as "I/O error(timeout) - HTTP (200): OK" from the label,
                     * the throwable's message and the response status. A null throwable message is
                     * appended as "null".
                     */
                    private static String errorResponseDetails(String message, okhttp3.Response response, Throwable throwable) {
                        StringBuilder b = new StringBuilder();
                        b.append(message).append("(").append(throwable.getMessage()).append(")");
                        b.append(" - ");
                        b.append("HTTP (").append(response.code()).append("): ").append(response.message());
                        return b.toString();
                    }

    }

    public static class Callback {

        public interface Get {
            /**
             * didGet receives successful replies and didGetFailed gets the rest. The context given
             * to didGetFailed can be null when SyncTask has lost its weak reference.
             */
            void didGet(Context context, SyncResponse response, int syncType, int requestContext);
            void didGetFailed(Context context, SyncResponse response, int syncType, int requestContext);
        }

    }
}
