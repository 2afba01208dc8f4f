/*
 * Robolectric tests drive the message centre from the mine tab against the test server's store.
 * They check the unread counts on the centre screen and that opening each list clears its count.
 * They also reply to, delete and open mentions and comments, and check that a push shows only
 * while push is switched on. Each test logs in, starts a screen through host, then reads results
 * from views or from server.store tables. host.tap returns the screen a tap leads to, and
 * host.follow is called after clicks made directly on views to reach what they open.
 */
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

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends HostTest {

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so a row can
     * be inspected and clicked whether or not the list has been measured.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the most recently stored comment, which is the one a reply just created; it throws
     * if the comments table is empty.
     */
    private JsonObject lastComment() {
        List<JsonObject> rows = server.store.table("comments");
        return rows.get(rows.size() - 1);
    }

    /** 我的 -> 消息 */
    private MessageAcCenter openCentre() throws Exception {
        host.start(MainAc.class, new Intent());
        // findLayout switches to the mine tab, and ll_a on that tab opens the centre, which the
        // cast expects to be MessageAcCenter.
        host.tap(R.id.findLayout);
        return (MessageAcCenter) host.tap(R.id.ll_a);
    }

    /**
     * A hidden badge reads as an empty string, so one assertEquals covers both "nothing unread"
     * and "count shown".
     */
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
        assertEquals("2", count(R.id.tv_notice_count)); // 系统消息 2；推送在私信的"推送消息"里

        // lists and rows are parallel arrays: tapping rows[i] must open lists[i]. Each screen is
        // finished and followed back to the centre before the next tap.
        Class<?>[] lists = {AtMineAc.class, CommentAcNew.class, ClickFavorateAc.class, PrivateMessageAc.class};
        int[] rows = {R.id.ll_at, R.id.ll_comment, R.id.ll_like, R.id.ll_private};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(lists[i], host.tap(rows[i]).getClass());
            host.top().finish();
            host.follow();
        }
        // Having opened each list marks its items read, so the at, comment and like badges are
        // gone; the private badge was already empty.
        assertEquals("", count(R.id.tv_at_count));
        assertEquals("", count(R.id.tv_comment_count));
        assertEquals("", count(R.id.tv_like_count));

        // 通知：服务器的系统消息，其中的链接打开它说的歌，返回时记为已读
        ListView news = host.tap(R.id.ll_notice).findViewById(R.id.lv_msg);
        assertEquals(2, news.getAdapter().getCount());
        row(news, 0).findViewById(R.id.tv_content).performClick(); // 作品《风起时》已通过审核，点击查看
        assertTrue(host.follow() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("112"));
        host.top().finish();
        host.follow();
        // Leaving the notice list with its back button is what stores checkRead=1 in newsRead for
        // user 1 and news 402.
        host.tap(R.id.ib_lefts);
        assertEquals("1", server.store.match("newsRead", "userId", "1", "systemNewsId", "402").get(0).get("checkRead").getAsString());
    }

    @Test
    public void mentionsAndCommentsAreRepliedToDeletedAndOpenTheirSong() throws Exception {
        Login.singer(host);
        AtMineAc at = host.start(AtMineAc.class, new Intent());
        assertFalse(at.findViewById(R.id.ll_a).isShown()); // 消息中心的两个页签不在这里
        ListView mentions = at.findViewById(R.id.lv_msg);
        // Clicking a mention opens an action dialog; host.follow is needed before Dialogs.tap
        // picks an action from it.
        mentions.performItemClick(row(mentions, 0), 0, 0); // 白露：@林夕 求伴奏
        host.follow();
        Dialogs.tap(host, "回复评论");
        ((EditText) at.findViewById(R.id.et_comment)).setText("马上出伴奏");
        host.tap(R.id.tv_send);
        // The new reply points at the clicked mention's comment, 302.
        assertEquals("302", lastComment().get("replyCommentId").getAsString());
        mentions.performItemClick(row(mentions, 0), 0, 0);
        host.follow();
        Dialogs.tap(host, "查看评论");
        assertEquals("101", ((CommentAc) host.top()).getIntent().getStringExtra("songId"));
        host.leave();

        // With type=received the screen holds two fragments: msgOneFm lists received comments and
        // msgTwoFm, reached by tapping ll_b, lists sent ones.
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
        // Deleting marks the stored row instead of removing it: the same JsonObject read before
        // now carries a deleted property.
        assertTrue(reply.has("deleted"));
        host.leave();

        ClickFavorateAc likes = host.start(ClickFavorateAc.class, new Intent());
        ListView likeList = likes.findViewById(R.id.lv_msg);
        likeList.performItemClick(row(likeList, 0), 0, 0); // 青山赞了 303
        assertEquals("101", host.follow().getIntent().getStringExtra("songId"));
    }

    @Test
    public void aPushIsShownOnlyWhilePushIsOn() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        openCentre().finish();
        host.follow();
        host.push("今日推荐单曲", server.pushed("404")); // 推送默认关着
        // A shown push would leave the toast "message : <title>" plus a newline; its absence shows
        // the push was dropped.
        assertNotEquals("message : 今日推荐单曲\n", Toasts.last());

        // ll_f opens settings and iv_c switches push on; finishing and following returns to main
        // before the second push arrives.
        host.tap(R.id.ll_f); // 设置：打开推送
        host.tap(R.id.iv_c);
        host.top().finish();
        host.follow();
        host.push("今日推荐单曲", server.pushed("404"));
        assertEquals("message : 今日推荐单曲\n", Toasts.last());
    }
}
