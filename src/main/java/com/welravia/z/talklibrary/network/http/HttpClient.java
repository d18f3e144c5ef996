/*
 * A singleton wrapper around one OkHttpClient and a main-looper Handler. request builds a form
 * POST from HttpParams, tags the call with its url and enqueues it. OkHttp's callbacks, which
 * arrive on its own threads, are relayed through the handler to the main thread. cancel finds
 * calls by tag prefix in the dispatcher's queued and running lists.
 */
package com.welravia.z.talklibrary.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms with OkHttp and reports on the main thread.
 */
public class HttpClient {

    private static HttpClient instance;
    /**
     * One client shares a single dispatcher across all requests, which cancel depends on to find
     * calls.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Posts params as a form to url; the url is the call's tag. A transport error is reported as
     * code -1.
     */
    public static void request(String url, HttpParams params, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // TreeMap iteration adds the fields in name order.
        for (Map.Entry<String, String> entry : params.params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        final HttpClient http = getInstance();
        // Using the url as the tag lets cancel match calls by url prefix.
        Request request = new Request.Builder().url(url).tag(url).post(form.build()).build();
        http.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                http.handler.post(new Runnable() {
                    public void run() {
                        // Transport failures, including calls canceled through cancel, arrive here
                        // as code -1 with the exception message.
                        callback.onFailure(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // Read on OkHttp's thread, because the body can be read only once and reading it
                // here keeps network I/O off the main thread.
                final String body = response.body().string();
                http.handler.post(new Runnable() {
                    public void run() {
                        // Only exactly 200 counts as success; 201 or 204, for example, go to
                        // onFailure with their code and body.
                        if (code == 200) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(code, body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels the queued and running calls whose url starts with tag.
     */
    public void cancel(String tag) {
        // Queued calls are canceled before they run; running calls are canceled in flight.
        for (Call call : client.dispatcher().queuedCalls()) {
            // Passing a base url cancels every call whose url starts with it.
            if (String.valueOf(call.request().tag()).startsWith(tag)) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (String.valueOf(call.request().tag()).startsWith(tag)) call.cancel();
        }
    }
}
