/*
 * Posts byte payloads with a protobuf content type to a URL over OkHttp. sendBlocking runs the
 * request on the calling thread with a per-call timeout. sendAsync queues it and reports the
 * outcome through a Callback. Both share one client built with connection-failure retry. A missing
 * URL is handled before any request is built: a null return in one case, an error callback in the
 * other.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.logger.MediationLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpSender implements HttpCallbacks {

    /**
     * Shared by both send paths. Clients derived with newBuilder reuse its connection pool and
     * dispatcher, so they keep its retry setting.
     */
    public final OkHttpClient _httpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();

    // Sends synchronously on a copy of the shared client using the given timeout; returns null when the url is missing.
    public Response sendBlocking(byte[] body, String url, final int numRetries, long timeoutMs) throws IOException {
        // Callers must handle the null return, which means no request was made.
        if (url == null || url.isEmpty()) {
            MediationLogger.logError("Diagnostic url is null or missing for sending request.");
            return null;
        }

        final RequestBody requestBody = RequestBody.create(body, MediaType.get("application/protobuf; charset=utf-8"));

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody).build();

        // callTimeout bounds the whole call, including connect, redirects and reading the body.
        // Deriving a client applies it to this call only and leaves the shared client unchanged.
        OkHttpClient clientWithRetries = _httpClient.newBuilder()
                .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        Call httpCall = clientWithRetries.newCall(request);
        // Blocks until a response or failure. A timeout or network error surfaces as IOException,
        // and the caller owns the returned Response and must close it.
        return httpCall.execute();
    }

    /*
     * possible exceptions could occur making our Http call that is caught and returned in a callback
     */
    public void sendAsync(byte[] body, String url, final Callback callback) {
        // The error callback runs synchronously on the caller's thread here, before anything is
        // queued.
        if (url == null || url.isEmpty() || url.equals("")) {
            MediationLogger.logWarning("Url is missing in HttpClient.");
            callback.onError(new IllegalArgumentException("Url is missing in HttpClient."));
            return;
        }

        final RequestBody requestBody = RequestBody.create(body, MediaType.get("application/protobuf; charset=utf-8"));

        // Request.Builder.url throws IllegalArgumentException for a malformed URL, which the catch
        // below routes to onError.
        try {
            final Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody).build();

            Call httpCall = _httpClient.newCall(request);
            // enqueue returns at once, and the callbacks below run later on OkHttp's dispatcher
            // threads, not on the caller's thread.
            httpCall.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The response is passed on unclosed, so the Callback receiving it must
                        // close it.
                        callback.onResponse(response);
                    }
            });
        } catch (IllegalArgumentException exception) {
            callback.onError(exception);
            MediationLogger.logInfo("Url is invalid for sending event. " + exception);
        }
    }
}
