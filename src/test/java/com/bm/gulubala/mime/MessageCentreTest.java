package com.bm.gulubala.mime;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.gulubala.CommentAc;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.fm.HCommWebAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.testing.Dialogs;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends HostTest {

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private JsonObject lastComment() {
        List<JsonObject> rows = server.store.table("comments");
        return rows.get(rows.size() - 1);
    }

    /** 我的 -> 消息 */
    private MessageAcCenter openCentre() throws Exception {
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        return (MessageAcCenter) host.tap(R.id.ll_a);
    }

    private String count(int id) {
        TextView tv = host.top().findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    @Test
    public void theCentreShowsTheUnreadCountsAndOpensEachListWhichReadsThem() throws Exception {
        Login.singer(host);
        openCentre();
        assertEquals("1", count(R.id.tv_at_count));
        assertEquals("4", count(R.id.tv_comment_count));
        assertEquals("1", count(R.id.tv_like_count));
        assertEquals("", count(R.id.tv_private_count));
        assertEquals("5", count(R.id.tv_notice_count)); // 系统 2 + 推送 3

        Class<?>[] lists = {AtMineAc.class, CommentAcNew.class, ClickFavorateAc.class, PrivateMessageAc.class, MessageAc.class};
        int[] rows = {R.id.ll_at, R.id.ll_comment, R.id.ll_like, R.id.ll_private, R.id.ll_notice};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(lists[i], host.tap(rows[i]).getClass());
            host.top().finish();
            host.follow();
        }
        assertEquals("", count(R.id.tv_at_count));
        assertEquals("", count(R.id.tv_comment_count));
        assertEquals("", count(R.id.tv_like_count));
        assertEquals("3", count(R.id.tv_notice_count)); // 打开的是系统消息页，推送仍未读
    }

    @Test
    public void mentionsAndCommentsAreRepliedToDeletedAndOpenTheirSong() throws Exception {
        Login.singer(host);
        AtMineAc at = host.start(AtMineAc.class, new Intent());
        assertFalse(at.findViewById(R.id.ll_a).isShown()); // 消息中心的两个页签不在这里
        ListView mentions = at.findViewById(R.id.lv_msg);
        mentions.performItemClick(row(mentions, 0), 0, 0); // 白露：@林夕 求伴奏
        host.follow();
        Dialogs.tap(host, "回复评论");
        ((EditText) at.findViewById(R.id.et_comment)).setText("马上出伴奏");
        host.tap(R.id.tv_send);
        assertEquals("302", lastComment().get("replyCommentId").getAsString());
        mentions.performItemClick(row(mentions, 0), 0, 0);
        host.follow();
        Dialogs.tap(host, "查看评论");
        assertEquals("101", ((CommentAc) host.top()).getIntent().getStringExtra("songId"));
        host.leave();

        CommentAcNew comments = host.start(CommentAcNew.class, new Intent().putExtra("type", "received"));
        ListView received = comments.msgOneFm.findViewById(R.id.lv_msg);
        received.performItemClick(row(received, 0), 0, 0); // 小满：前奏一响就爱了（305）
        host.follow();
        Dialogs.tap(host, "回复评论");
        ((EditText) comments.msgOneFm.findViewById(R.id.et_comment)).setText("谢谢");
        comments.msgOneFm.findViewById(R.id.tv_send).performClick();
        host.follow();
        JsonObject reply = lastComment();
        assertEquals("305", reply.get("replyCommentId").getAsString());

        host.tap(R.id.ll_b);
        ListView sent = comments.msgTwoFm.findViewById(R.id.lv_msg);
        assertEquals("谢谢", ((TextView) row(sent, 0).findViewById(R.id.tv_content)).getText().toString());
        sent.performItemClick(row(sent, 0), 0, 0);
        host.follow();
        Dialogs.tap(host, "删除评论");
        Dialogs.tap(host, "删除");
        assertTrue(reply.has("deleted"));
        host.leave();

        ClickFavorateAc likes = host.start(ClickFavorateAc.class, new Intent());
        ListView likeList = likes.findViewById(R.id.lv_msg);
        likeList.performItemClick(row(likeList, 0), 0, 0); // 青山赞了 303
        assertEquals("101", host.follow().getIntent().getStringExtra("songId"));
    }

    @Test
    public void aPushReachesTheMessageCentreOnlyWhilePushIsOnAndOpensWhatItNames() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        openCentre().finish();
        host.follow();
        host.push("今日推荐单曲", server.pushed("404")); // 推送默认关着
        assertNotEquals("message : 今日推荐单曲\n", Toasts.last());

        host.tap(R.id.ll_f); // 设置：打开推送
        host.tap(R.id.iv_c);
        host.top().finish();
        host.follow();
        for (String id : new String[]{"403", "404", "405"}) host.push("推送", server.pushed(id));
        assertEquals("message : 推送\n", Toasts.last());

        host.tap(R.id.ll_a);
        MessageAc centre = (MessageAc) host.tap(R.id.ll_notice);
        host.tap(R.id.ll_b);
        ListView pushes = centre.msgTwoFm.findViewById(R.id.lv_msg);
        assertEquals(3, pushes.getAdapter().getCount());
        pushes.performItemClick(row(pushes, 0), 0, 0); // 本周推荐歌单
        assertEquals("201", host.follow().getIntent().getStringExtra("songlistId"));
        host.top().finish();
        pushes.performItemClick(row(pushes, 1), 1, 0); // 今日推荐单曲：晚风
        assertTrue(host.follow() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("108"));
        host.top().finish();
        pushes.performItemClick(row(pushes, 2), 2, 0); // 原创音乐大赛的网页
        assertTrue(host.follow() instanceof HCommWebAc);
        host.top().finish();
        host.follow();

        host.tap(R.id.ib_right_one);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_b).performClick(); // 清空消息
        host.follow();
        assertEquals(0, centre.msgTwoFm.getDataSize());
        assertEquals("2", server.store.match("newsRead", "userId", "2", "systemNewsId", "404").get(0).get("checkRead").getAsString());
    }
}
