/*
 * Stand-in for Baidu mobstat's StatService, which no registry serves: records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setOn(Context context, int flags) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
    }
}
