/*
 * Stand-in for the JPush SDK's JPushInterface, which no registry serves: keeps whether push is on
 * (stopPush / resumePush) and delivers nothing, as no push server reaches this app. A custom
 * message reaches the app as JPush sends it, a broadcast of ACTION_MESSAGE_RECEIVED with the
 * message and its extras (the host sends it, see stubs/host Host.push).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static volatile boolean stopped;

    /**
     * Does nothing here; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
