/*
 * Stand-in for zhy okhttputils' OkHttpUtils, which no registry serves: the chain
 * get().url(..).build().execute(StringCallback), handed on to OkHttp 3; the callback runs on the
 * main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Only onError or onResponse is called here. The library's callbacks also get onBefore and
         * onAfter around the request, and this StringCallback does not declare either.
         */
        public void execute(final StringCallback callback) {
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final String body = response.body().string();
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body, 0);
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
