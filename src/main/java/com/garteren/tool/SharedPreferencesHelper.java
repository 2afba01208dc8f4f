/*
 * Static wrapper over one private preferences file. init must run before any other method, since
 * they all read sp. Every save writes with commit, which blocks the calling thread until the write
 * is done. Each getter returns a fixed default for a missing key.
 */
package com.garteren.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 应用的偏好设置，App 启动时调用 init。
 */
public class SharedPreferencesHelper {

    private static SharedPreferences sp;

    public static void init(Context context) {
        // Using the application context keeps the static field from holding an activity.
        sp = context.getApplicationContext().getSharedPreferences("gulubala", Context.MODE_PRIVATE);
    }

    public static boolean contain(String key) {
        return sp.contains(key);
    }

    public static void remove(String key) {
        sp.edit().remove(key).commit();
    }

    public static void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false here, null from getString and 0 from getInt and getLong.
        return sp.getBoolean(key, false);
    }

    public static void saveString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return sp.getString(key, null);
    }

    public static void saveInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static void saveLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public static long getLong(String key) {
        return sp.getLong(key, 0);
    }

    /** 以 JSON 保存对象；null 删除该项。 */
    public static void saveJSON(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            // The JSON is stored as an ordinary string and can be read back with getString.
            saveString(key, new Gson().toJson(value));
        }
    }
}
