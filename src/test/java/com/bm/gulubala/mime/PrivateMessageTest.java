/*
 * Tests cover private messages: sending from another user's page into PrivateMessageDetailAc and
 * the conversation list in PrivateMessageAc with its push entry. They also cover resending after a
 * network failure and refusing a recipient the server cannot match. Results are checked both in
 * the privateMessages, closed and newsRead tables and in the chat's RecyclerView. Net.stop cuts
 * the connection and Net.start restores it, after which server is reassigned.
 */
package com.bm.gulubala.mime;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.gulubala.R;
import com.bm.gulubala.SystemMessageAc;
import com.bm.testing.Dialogs;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Net;
import com.bm.testing.Toasts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest extends HostTest {

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(AdapterView<?> list, int position) {
        // Conversation rows show their title in tv_song_list_name.
        return ((TextView) row(list, position).findViewById(R.id.tv_song_list_name)).getText().toString();
    }

    /** 白露在林夕的主页点私信 */
    private PrivateMessageDetailAc chatWithLinxi() throws Exception {
        Login.as(host, "13800000003", "123456");
        host.start(OthersPersonAc.class, new Intent().putExtra("targetUserId", "1"));
        return (PrivateMessageDetailAc) host.tap(R.id.iv_privatem);
    }

    private void send(PrivateMessageDetailAc chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_comment)).setText(text);
        host.tap(R.id.tv_send);
    }

    @Test
    public void aMessageIsSentShownInTheConversationsAndTheConversationClosed() throws Exception {
        PrivateMessageDetailAc chat = chatWithLinxi();
        send(chat, "你好林夕");
        send(chat, "在吗");
        // The first stored message is the first one sent, addressed to user 1.
        JsonObject sent = server.store.table("privateMessages").get(0);
        assertEquals("1", sent.get("toUserId").getAsString());
        assertEquals("你好林夕", sent.get("content").getAsString());
        RecyclerView messages = chat.findViewById(R.id.flv_new);
        assertEquals(2, messages.getAdapter().getItemCount());
        // getChildCount checks that both messages are laid out, not merely counted by the adapter.
        assertEquals("both rows are shown", 2, messages.getChildCount());
        host.leave();

        PrivateMessageAc conversations = host.start(PrivateMessageAc.class, new Intent());
        ListView list = conversations.findViewById(R.id.list_collection);
        // The push entry comes first and conversations follow.
        assertEquals("推送消息", name(list, 0));
        assertEquals("林夕", name(list, 1));
        // iv_sc asks to delete the conversation; confirming records it as closed for user 3 and
        // leaves only the push entry.
        row(list, 1).findViewById(R.id.iv_sc).performClick();
        host.follow();
        Dialogs.tap(host, "删除");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.store.match("closed", "conversationId", sent.get("conversationId").getAsString(), "userId", "3").size());

        server.store.find("news", "systemNewsId", "403").remove("imgPath"); // 一条没有配图的网页推送
        row(list, 0).findViewById(R.id.real_ll).performClick(); // 推送消息 -> 推送列表
        SystemMessageAc pushes = (SystemMessageAc) host.follow();
        ListView pushList = pushes.findViewById(R.id.lv_msg);
        // All three pushes are listed, including the one whose image was just removed.
        assertEquals(3, pushList.getAdapter().getCount());
        assertEquals("原创音乐大赛开始报名", ((TextView) row(pushList, 2).findViewById(R.id.tv_title)).getText().toString());
        pushList.performItemClick(row(pushList, 0), 0, 0); // 本周推荐歌单
        assertEquals("201", host.follow().getIntent().getStringExtra("songlistId"));
        host.top().finish();
        host.follow();
        host.tap(R.id.ib_lefts); // 返回时记为已读
        assertEquals("1", server.store.match("newsRead", "userId", "3", "systemNewsId", "405").get(0).get("checkRead").getAsString());
    }

    @Test
    public void aSendThatFailsIsShownAndResent() throws Exception {
        Login.singer(host);
        PrivateMessageAc conversations = host.start(PrivateMessageAc.class, new Intent());
        ListView list = conversations.findViewById(R.id.list_collection);
        // For the singer, row 1 is the conversation with all fans.
        assertEquals("全体粉丝", name(list, 1));
        row(list, 1).findViewById(R.id.real_ll).performClick();
        PrivateMessageDetailAc chat = (PrivateMessageDetailAc) host.follow();

        // With the network down the send fails, and the first chat row shows the failure icon.
        Net.stop();
        send(chat, "新歌周五上线");
        RecyclerView messages = chat.findViewById(R.id.flv_new);
        View fail = messages.getChildAt(0).findViewById(R.id.img_send_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());

        // server is replaced by the restarted one, so later store reads see what the resend wrote.
        server = Net.start();
        fail.performClick();
        host.follow();
        List<JsonObject> sent = server.store.where("privateMessages", "content", "新歌周五上线");
        assertEquals(4, sent.size()); // 全体粉丝一行，三位粉丝各一行
        assertEquals(View.GONE, messages.getChildAt(0).findViewById(R.id.img_send_fail).getVisibility());
    }

    @Test
    public void aUserWhoMayNotReceiveIsRefused() throws Exception {
        PrivateMessageDetailAc chat = chatWithLinxi();
        server.store.user("1").addProperty("userNickname", "林夕夕"); // 对方改了昵称，会话里的名字已找不到人
        send(chat, "在吗");
        assertEquals("用户不存在！", Toasts.last());
        // A refused send stores nothing and adds no row to the chat.
        assertTrue(server.store.table("privateMessages").isEmpty());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.flv_new)).getAdapter().getItemCount());
    }
}
