/*
 * Runs sync GET requests off the main thread and reports the outcome back on it. loadMetaData
 * assembles an Input from the stored configuration and starts a Get task. doInBackground makes the
 * blocking OkHttp call and maps the reply through Sync.Response.map; onPostExecute then picks
 * which Sync.Callback.Get method to call. Context and callback are held only weakly, so a pending
 * request does not keep a finished screen alive, and a lost callback means the result is only
 * logged.
 */
package de.dalvorio.mQuestSurvey._mq.sync;

import android.content.Context;
import android.os.AsyncTask;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.sync.response.MetaData;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SyncTask {

                public static void loadMetaData(Context context, Sync.Callback.Get callback, int requestContext) {
                    // Sends no extra headers and expects MetaData. The task runs asynchronously,
                    // so this returns before any callback fires.
                    Input in = Input.build(
                            Sync.Endpoint.metaData(Sync.Config.build(context)),
                            Collections.<String, String>emptyMap(),
                            MetaData.class);
                    new Get(context, callback, Sync.Type.GET_META_DATA, requestContext).execute(in);
                }

    public static class Input {

                    HttpUrl url;
                    Map<String, String> header;
                    Class responseClass;
                    /**
                     * Public, and set to 10 seconds by build, so a caller can change it before
                     * execute. header must be non-null because doInBackground iterates it, and
                     * responseClass must be a SyncResponse subtype for Sync.Response.map.
                     */
                    public Long readTimeoutSeconds;

                    public static Input build(HttpUrl url, Map<String, String> header, Class responseClass) {
                        Input in = new Input();
                        in.url = url;
                        in.header = header;
                        in.responseClass = responseClass;
                        in.readTimeoutSeconds = 10L;
                        return in;
                    }
                }

                public static class Get extends AsyncTask<Input, Void, SyncResponse> {

                    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
                            .getLoggingAdaptor(Get.class.getSimpleName());

                    private final int syncType;
                    private final int requestContext;
                    private final WeakReference<Context> contextRef;
                    private final WeakReference<Sync.Callback.Get> callbackRef;

                    public Get(Context context, Sync.Callback.Get callback, int syncType, int requestContext) {
                        this.contextRef = new WeakReference<>(context);
                        this.callbackRef = new WeakReference<>(callback);
                        this.syncType = syncType;
                        this.requestContext = requestContext;
                    }

                    @Override
                    protected SyncResponse doInBackground(Input... inputs) {

                        // Checked before any network work, so no request is sent once the context
                        // is gone.
                        if (contextRef.get() == null) {
                            return SyncResponse.illegalStateError("Context reference got lost.");
                        }

                        // Only the first Input is used; any further ones are ignored.
                        Input in = inputs[0];
                        Response response = null;

                        try {

                            // A new client per request lets each Input's read timeout apply to its
                            // own call only.
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .readTimeout(in.readTimeoutSeconds, TimeUnit.SECONDS)
                                    .build();

                            Request.Builder b = new Request.Builder()
                                    .url(in.url)
                                    .get();

                            for (Map.Entry<String, String> p : in.header.entrySet()) {
                                b.addHeader(p.getKey(), p.getValue());
                            }

                            // execute blocks, which is acceptable here because doInBackground runs
                            // on a worker thread.
                            response = client.newCall(b.build()).execute();

                            return Sync.Response.map(response, in.responseClass);

                        } catch (SSLHandshakeException e) {
                            // SSLHandshakeException is an IOException, so it is caught first to be
                            // reported as an encryption error. Other I/O failures become
                            // connection errors.
                            return SyncResponse.encryptionError("Cannot establish an encrypted (SSL) connection: " + e.getMessage());
                        } catch (IOException e) {
                            return SyncResponse.connectionError("I/O-error while making/reading request: " + e.getMessage());
                        } finally {
                            // Runs after map has produced the return value and releases the
                            // connection whether or not mapping succeeded.
                            if (response != null) {
                                response.close();
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(SyncResponse syncResponse) {

                        // Runs on the main thread. Without a callback there is nobody to notify,
                        // so the outcome is only logged.
                        Sync.Callback.Get callback = callbackRef.get();
                        if (callback == null) {
                            log.error(String.format(
                                    "Sync HTTP GET (sync-type: %s | context: %s) callback reference got lost.",
                                    syncType, requestContext));
                            return;
                        }

                        Context context = contextRef.get();
                        // A cleared context overrides whatever the background step produced, so
                        // the callback receives an illegal-state error together with a null
                        // context.
                        if (context == null) {
                            syncResponse = SyncResponse.illegalStateError("Context reference got lost.");
                        }

                        if (syncResponse == null) {
                            syncResponse = SyncResponse.responseError("Received an invalid/empty response.");
                        }

                        // Error responses fail first; otherwise only HTTP codes 200 to 299 count
                        // as success. Example: a response built for status 304 goes to
                        // didGetFailed even when isError is false.
                        if (syncResponse.isError()) {
                            callback.didGetFailed(context, syncResponse, syncType, requestContext);
                        } else if (syncResponse.getHttpCode() >= 200 && syncResponse.getHttpCode() < 300) {
                            callback.didGet(context, syncResponse, syncType, requestContext);
                        } else {
                            callback.didGetFailed(context, syncResponse, syncType, requestContext);
                        }
                    }

                }


}
