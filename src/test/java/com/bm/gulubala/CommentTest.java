/*
 * Runs the comment screen, CommentAc, for a song and for a song list through HostTest's host and
 * checks the results against rows in server.store. The tests post a comment, refuse an empty one,
 * insert an @mention from the follow list, like and unlike, reply to a quoted parent and delete.
 * They also show that sending while logged out opens the log-in screen instead. host.follow() lets
 * the app finish pending work and returns the screen on top, so it follows each tap that starts
 * something.
 */
package com.bm.gulubala;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.gulubala.mime.AttentionFrAtoAc;
import com.bm.gulubala.mime.LoginMainAc;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.gulubala.mime.SongListAc;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends HostTest {

    /** 像播放页（LayoutHome）那样打开一首歌的评论：长安忆 101，热门 301、303，最新 303、302、301 */
    private CommentAc openSong() throws Exception {
        // These are the same extras the play page passes when it opens a song's comments.
        SongEntity song = new SongEntity();
        song.songId = "101";
        song.songTitle = "长安忆";
        song.songSinger = "林夕";
        Intent intent = new Intent().putExtra("songEntitySer", song).putExtra("pageType", "Sing").putExtra("songId", "101");
        return host.start(CommentAc.class, intent);
    }

    private static ListAdapter newest(CommentAc ac) {
        // The newest list has header or footer views, so its HeaderViewListAdapter is unwrapped to
        // reach the rows.
        return ((HeaderViewListAdapter) ((ListView) ac.findViewById(R.id.flv_new)).getAdapter()).getWrappedAdapter();
    }

    private static View row(ListAdapter rows, int position) {
        // A fresh row is built on each call, with no recycled view, so it shows the adapter's
        // current data.
        return rows.getView(position, null, null);
    }

    private JsonObject last(String table) {
        // The last row of a table is the one inserted most recently.
        List<JsonObject> rows = server.store.table(table);
        return rows.get(rows.size() - 1);
    }

    @Test
    public void postARefusedEmptyCommentThenOneMentioningAFollowLikeItAndDeleteIt() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD); // 青山，关注了林夕
        OthersPersonAc linxi = host.start(OthersPersonAc.class, new Intent().putExtra("targetUserId", "1"));
        ListView works = linxi.findViewById(R.id.lv_info);
        // Row 3 of 林夕's works is 长安忆; clicking it opens the play page, whose ll_comment opens the
        // comments.
        works.performItemClick(works.getAdapter().getView(3, null, works), 3, 0); // 长安忆，进播放页
        host.follow();
        CommentAc ac = (CommentAc) host.tap(R.id.ll_comment);
        // There are two hot and three newest comments, as openSong's note lists.
        assertEquals("热门评论(2)", ((TextView) ac.findViewById(R.id.tv_hot)).getText().toString());
        assertEquals(3, newest(ac).getCount());

        host.tap(R.id.tv_send);
        assertEquals("请输入评论内容", Toasts.last());
        // The empty send inserts nothing: the table still holds its five comments.
        assertEquals(5, server.store.table("comments").size());

        EditText et = ac.findViewById(R.id.et_comment);
        et.append("好歌 @");
        // Typing @ opens the follow list; picking its first row, 林夕, writes the name and a space
        // after the @.
        ListView follows = host.follow().findViewById(R.id.lv_attent);
        assertTrue(host.top() instanceof AttentionFrAtoAc);
        follows.performItemClick(follows.getAdapter().getView(0, null, follows), 0, 0);
        host.follow();
        assertEquals("好歌 @林夕 ", et.getText().toString());
        host.tap(R.id.tv_send);
        assertEquals("评论成功,积分+2", Toasts.last());
        JsonObject mine = last("comments");
        assertEquals("好歌 @林夕 ", mine.get("content").getAsString());
        // Posting writes the comment and a mentions row that ties its commentId to the mentioned
        // user, id 1.
        assertEquals(mine.get("commentId").getAsString(), last("mentions").get("commentId").getAsString());
        assertEquals("1", last("mentions").get("atUserId").getAsString());
        assertEquals(4, newest(ac).getCount());

        // Each like tap is read back through a fresh row: the count reads 1, and a second tap
        // brings it back to 0.
        row(newest(ac), 0).findViewById(R.id.tv_dz).performClick();
        host.follow();
        assertEquals("1", ((TextView) row(newest(ac), 0).findViewById(R.id.tv_dz)).getText().toString());
        row(newest(ac), 0).findViewById(R.id.tv_dz).performClick();
        host.follow();
        assertEquals("0", ((TextView) row(newest(ac), 0).findViewById(R.id.tv_dz)).getText().toString());

        // Tapping one's own comment opens a menu with 删除评论, and then a confirm dialog.
        row(newest(ac), 0).findViewById(R.id.tv_content).performClick();
        host.follow();
        Dialogs.tap(host, "删除评论");
        Dialogs.tap(host, "删除");
        // The store keeps the row with a deleted mark, so the held object sees it, and the newest
        // list drops back to three.
        assertTrue(mine.has("deleted"));
        assertEquals(3, newest(ac).getCount());
    }

    @Test
    public void aHotRowsQuotedParentIsRepliedToAndAHotRowDeletesItsOwnComment() throws Exception {
        Login.as(host, "13800000003", "123456"); // 白露
        CommentAc ac = openSong();
        ListView hot = ac.findViewById(R.id.flv_hot);
        // 热门第二行是林夕对青山的回复 303，点它引用的青山的评论 301
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.tv_plname_content).performClick();
        host.follow();
        Dialogs.tap(host, "回复评论");
        // The hint names the author of the quoted comment, not the author of the tapped row.
        assertEquals("回复青山:", ((EditText) ac.findViewById(R.id.et_comment)).getHint().toString());
        ((EditText) ac.findViewById(R.id.et_comment)).setText("同感");
        host.tap(R.id.tv_send);
        // The reply is filed under 301, the quoted parent, not under 303.
        assertEquals("301", last("comments").get("replyCommentId").getAsString());

        Login.singer(host); // 林夕删自己在热门里的回复 303
        ac = openSong();
        hot = ac.findViewById(R.id.flv_hot);
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.tv_content).performClick();
        host.follow();
        Dialogs.tap(host, "删除评论");
        Dialogs.tap(host, "删除");
        // Only 303 is marked; 302 stays, and the hot list drops from two rows to one.
        assertTrue(server.store.find("comments", "commentId", "303").has("deleted"));
        assertFalse(server.store.find("comments", "commentId", "302").has("deleted"));
        assertEquals(1, hot.getAdapter().getCount());
    }

    @Test
    public void aSongListsCommentsTakeAReplyAndSendingLoggedOutOpensLogIn() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        // songlistId 201 opens the list page, whose tv_comment opens comments for the list rather
        // than for a song.
        SongListAc list = host.start(SongListAc.class, new Intent().putExtra("songlistId", "201").putExtra("pageTag", "MusicListFiveFm"));
        CommentAc ac = (CommentAc) host.tap(R.id.tv_comment);
        assertEquals("古风精选", ((TextView) ac.findViewById(R.id.tv_song_list_name)).getText().toString());
        row(newest(ac), 0).findViewById(R.id.tv_content).performClick(); // 南风：歌单收藏了
        host.follow();
        Dialogs.tap(host, "回复评论");
        ((EditText) ac.findViewById(R.id.et_comment)).setText("谢谢收藏");
        host.tap(R.id.tv_send);
        JsonObject reply = last("comments");
        // A reply on a list is stored with kind songlist and points at 304, the tapped comment.
        assertEquals("songlist", reply.get("kind").getAsString());
        assertEquals("304", reply.get("replyCommentId").getAsString());
        assertEquals(2, newest(ac).getCount());

        ac.finish();
        list.finish();
        host.follow();
        // With no user set, tapping send opens LoginMainAc instead of posting.
        com.bm.app.App.getInstance().setUser(null);
        openSong();
        assertTrue(host.tap(R.id.tv_send) instanceof LoginMainAc);
    }
}
