// Stand-in for okhttputils' OkHttpUtils (library not served by any registry): posts a string
// body with one shared okhttp3 client, asynchronously, and reports to a Callback on the main
// thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    /**
     * Every body is sent as JSON here. okhttputils posts postString bodies as text/plain by
     * default and lets mediaType() change that.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content = "";

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** The request body; null is sent as an empty body. */
        public PostStringBuilder content(String content) {
            this.content = content == null ? "" : content;
            return this;
        }

        /** Throws (e.g. IllegalArgumentException, NullPointerException) for a bad or missing url. */
        public RequestCall build() {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON_TYPE, content))
                    .build();
            return new RequestCall(request);
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Enqueues the request and returns at once. parseNetworkResponse runs on the HTTP thread;
         * onResponse and onError are then called on the main thread, as the library does. A 2xx
         * response goes to onResponse; a network failure, a non-2xx code or an exception from
         * parseNetworkResponse goes to onError.
         */
        public void execute(final Callback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    Object result;
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " for " + request.url());
                        }
                        result = callback.parseNetworkResponse(response);
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e));
                        return;
                    } finally {
                        response.close();
                    }
                    final Object parsed = result;
                    main.post(() -> callback.onResponse(parsed));
                }
            });
        }
    }
}
