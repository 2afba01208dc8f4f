/*
 * Stand-in for zhy okhttputils' StringCallback, which no registry serves: the body of a request
 * made through OkHttpUtils, as text, on the main thread; id is the request's id (always 0 here).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Only onError and onResponse exist here; the library's Callback also has onBefore, onAfter and
 * inProgress, which this never calls.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
