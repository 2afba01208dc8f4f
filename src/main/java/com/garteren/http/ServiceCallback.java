package com.garteren.http;

/**
 * 网络请求回调：done 收到服务器成功的回复（已按 T 解析），error 收到服务器的提示或请求失败的说明。
 * 两者都在主线程调用。
 */
public interface ServiceCallback<T> {

    /**
     * what is the reply's status, and res is the raw JSON text.
     */
    void done(int what, T obj, String res);

    void error(String msg);
}
