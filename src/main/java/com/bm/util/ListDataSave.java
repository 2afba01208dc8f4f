/*
 * Saves a list as Gson JSON under a tag in a private preferences file, and returns the stored JSON
 * for the caller to parse.
 */
package com.bm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * 把列表以 JSON 存在一个偏好文件里（离线时显示上次的数据）。
 */
public class ListDataSave {

    private SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        // A null list leaves any stored value untouched.
        if (datalist == null) {
            return;
        }
        // apply writes to disk in the background.
        preferences.edit().putString(tag, new Gson().toJson(datalist)).apply();
    }

    /** 存下的 JSON，没有时为 null */
    public String getDataList(String tag) {
        return preferences.getString(tag, null);
    }
}
