/*
 * Handles JPush custom-message broadcasts and ignores every other action. The extras JSON is
 * parsed into a MessageEntity, and its fields are copied into a new message_info row marked unread
 * and tagged with the current user. The original message and raw extras are then rebroadcast under
 * MainAc's action.
 */
package com.bm.gulubala;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.bm.app.App;
import com.bm.entity.MessageEntity;
import com.bm.music.provider.MyDatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息：附加字段是一条系统/推送消息（MessageEntity），存入本地表 message_info，再转给 MainAc，
 * 由它弹出提示。读这张表的只有 MessageAc 的列表，而消息中心的“通知”打开的是 SystemMessageAc，没有界面启动 MessageAc。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        Gson gson = new Gson();
        // The round trip through MessageEntity keeps only the fields that class declares and names
        // the columns after them. Gson leaves out null fields, so absent values get no column.
        JsonObject msg = gson.toJsonTree(gson.fromJson(extras, MessageEntity.class)).getAsJsonObject();
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, JsonElement> e : msg.entrySet()) {
            cv.put(e.getKey(), e.getValue().getAsString());
        }
        cv.put("checkRead", "0");
        // A userId of "0" marks a message received while nobody was logged in.
        cv.put("userId", App.getInstance().getUser_2() == null ? "0" : App.getInstance().getUser_2().userId);
        MyDatabaseHelper.getDBInstance(context).getWritableDatabase().insert("message_info", null, cv);

        Intent forward = new Intent(MainAc.MESSAGE_RECEIVED_ACTION);
        forward.putExtra(MainAc.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        forward.putExtra(MainAc.KEY_EXTRAS, extras);
        context.sendBroadcast(forward);
    }
}
