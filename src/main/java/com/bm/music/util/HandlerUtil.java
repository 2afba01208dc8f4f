/*
 * Lazily creates one Handler bound to the main looper and returns that same instance to every
 * caller, so posted and delayed work runs on the UI thread.
 */
package com.bm.music.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 主线程的 Handler（全局一个），用于 post / postDelayed。
 */
public class HandlerUtil {

    private static Handler sHandler;

    public static synchronized Handler getInstance(Context context) {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
