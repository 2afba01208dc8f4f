/*
 * Sends GET and POST requests on one shared OkHttp client and returns each reply to a
 * ServiceCallback on the main thread. enqueue reads the reply on OkHttp's worker thread and parses
 * it with Gson into the type the callback declares, which resultType finds. done is called only
 * when the HTTP status is a success and the parsed object is a BaseResult with status 0. Every
 * other outcome, including a failed connection, ends in one error call with the server's msg or a
 * fixed text.
 */
package com.garteren.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garteren.http.result.BaseResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：参数随请求发出，回复的 JSON 按回调声明的类型解析，结果在主线程交给回调。
 */
public class OkHttpHelp {

    private static final String NET_ERROR = "网络连接失败";

    private static OkHttpHelp instance;

    /**
     * Connecting waits up to 15 seconds, and each read up to 30.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();
    /**
     * Posts done and error calls onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpHelp getinstance() {
        if (instance == null) {
            instance = new OkHttpHelp();
        }
        return instance;
    }

    public <T> void httpGet(Context context, String url, HashMap<String, String> params, ServiceCallback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A malformed or non-HTTP address is reported as a network failure without sending a
        // request.
        if (httpUrl == null) {
            post(callback, NET_ERROR);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are sent as empty strings, and addQueryParameter encodes each name
                // and value.
                builder.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    public <T> void httpPost(Context context, String url, HashMap<String, String> params, String filePartName,
                             List<String> filePaths, ServiceCallback<T> callback) {
        RequestBody body;
        // Uses multipart only when a part name and at least one path are given. Otherwise the
        // params are sent as a URL-encoded form.
        if (filePartName != null && filePaths != null && !filePaths.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            for (String path : filePaths) {
                File file = new File(path);
                // Every file goes under the same part name, as raw bytes with its own file name.
                multipart.addFormDataPart(filePartName, file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            body = form.build();
        }
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private <T> void enqueue(Request request, final ServiceCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                final String text = response.body() == null ? "" : response.body().string();
                final T obj;
                try {
                    // An empty body parses to null, which then counts as a failed reply.
                    obj = gson.fromJson(text, resultType(callback));
                } catch (RuntimeException e) {
                    // Bad JSON on a 200 reply is reported as a parsing failure. On an error
                    // status, such as an HTML error page, it is reported as a network failure.
                    post(callback, response.isSuccessful() ? "数据解析失败" : NET_ERROR);
                    return;
                }
                final BaseResult base = obj instanceof BaseResult ? (BaseResult) obj : null;
                if (!response.isSuccessful() || base == null || base.status != 0) {
                    // A readable reply with a nonzero status passes the server's msg to error.
                    // Without a msg, the fixed network text is used.
                    post(callback, base != null && base.msg != null ? base.msg : NET_ERROR);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(base.status, obj, text);
                    }
                });
            }
        });
    }

    private void post(final ServiceCallback<?> callback, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.error(msg);
            }
        });
    }

    /** 回调所声明的结果类型，例如 CommonResult&lt;User&gt;。 */
    private static Type resultType(ServiceCallback<?> callback) {
        // Walks up from the callback's class through its superclasses, checking the interfaces
        // each class declares directly.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ServiceCallback.class) {
                    // Gson receives the full parameterized type, so a CommonResult's data is
                    // filled with its element type rather than left as maps.
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    Type declared = callback.getClass().getGenericSuperclass();
                    // 回调是泛型类的子类时，类型在子类声明的父类上
                    if (arg instanceof TypeVariable && declared instanceof ParameterizedType) {
                        // For example, a generic class Base<T> implementing ServiceCallback<T>,
                        // subclassed as Base<StringResult>, resolves to StringResult.
                        return ((ParameterizedType) declared).getActualTypeArguments()[0];
                    }
                    return arg;
                }
            }
        }
        // When no declared type is found, the reply is read as a bare BaseResult.
        return BaseResult.class;
    }
}
