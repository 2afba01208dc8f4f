/*
 * Blocking GET helpers that return the response body parsed as a JSON object, or null on any
 * failure.
 */
package com.bm.music.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的 GET 请求（不能在主线程调用），返回的 JSON；失败返回 null。
 */
public class HttpUtil {

    public static JsonObject getResposeJsonObject(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Non-200 answers return null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // A body that is not a JSON object throws inside the try and also ends as null.
            return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 同上；不做缓存，context 与 forceCache 不影响请求 */
    public static JsonObject getResposeJsonObject(String url, Context context, boolean forceCache) {
        return getResposeJsonObject(url);
    }
}
