// Part of the networking client replacement: one GET request. The builder's cache options are
// accepted as such: this client never caches.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 10000;
    private static final List<ANRequest> PENDING = new CopyOnWriteArrayList<>();
    private final String url;
    private final Object tag;

    private ANRequest(String url, Object tag) {
        this.url = url;
        this.tag = tag;
    }

    // Called on the main thread, where answers are delivered, so a cancelled request never answers.
    public static void cancel(Object tag) {
        PENDING.removeIf(request -> request.tag == tag);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        PENDING.add(this);
        EXECUTOR.execute(() -> {
            try {
                JSONObject response = new JSONObject(fetch());
                main.post(() -> {
                    if (PENDING.remove(this)) listener.onResponse(response);
                });
            } catch (Exception e) {
                ANError error = e instanceof ANError ? (ANError) e : new ANError(e);
                main.post(() -> {
                    if (PENDING.remove(this)) listener.onError(error);
                });
            }
        });
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        try {
            int code = connection.getResponseCode();
            // A failed status gives an ANError holding only this message, unlike the library's,
            // whose getErrorCode and getErrorBody report the status and body.
            if (code / 100 != 2) throw new ANError("HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class GetRequestBuilder {
        private final String url;
        private Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public GetRequestBuilder doNotCacheResponse() {
            return this;
        }

        public GetRequestBuilder getResponseOnlyFromNetwork() {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag);
        }
    }
}
