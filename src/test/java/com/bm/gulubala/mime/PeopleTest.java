/*
 * Tests cover following users. A fan is followed back from the mine tab and a followed user is
 * dropped from the follow list. Another user's page is used to play a work, open a song list,
 * toggle the follow and start a private chat. follows() reads the server's follows table directly,
 * so each tap is judged by what was stored, and name() reads the nickname from a freshly built
 * row.
 */
package com.bm.gulubala.mime;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.testing.Dialogs;
import com.bm.testing.HostTest;
import com.bm.testing.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends HostTest {

    /**
     * True when the store holds at least one follows row from userId to targetId.
     */
    private boolean follows(String userId, String targetId) {
        return !server.store.match("follows", "userId", userId, "targetId", targetId).isEmpty();
    }

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(AdapterView<?> list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void followAFanBackFromTheMineTabThenUnfollowFromMyFollows() throws Exception {
        Login.as(host, "13800000003", "123456"); // 白露：关注了林夕，粉丝小满
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        MyFansAc fans = (MyFansAc) host.tap(R.id.ll_fensi);
        ListView fanList = fans.findViewById(R.id.lv_fans);
        assertEquals("小满", name(fanList, 0));
        // iv_select on a fan's row follows that fan back, so user 3 now follows user 5.
        row(fanList, 0).findViewById(R.id.iv_select).performClick();
        host.follow();
        assertTrue(follows("3", "5"));

        fans.finish();
        host.follow();
        AttentionAc mine = (AttentionAc) host.tap(R.id.ll_guanzhu);
        ListView followList = mine.findViewById(R.id.lv_attent);
        assertEquals(2, followList.getAdapter().getCount());
        // The two followed users may come in either order, so the row is picked by name.
        int linxi = "林夕".equals(name(followList, 0)) ? 0 : 1;
        row(followList, linxi).findViewById(R.id.iv_select).performClick();
        host.follow();
        // Unfollowing from the list must be confirmed in a dialog; afterwards the row leaves the
        // adapter.
        Dialogs.tap(host, "取消关注");
        assertFalse(follows("3", "1"));
        assertEquals(1, followList.getAdapter().getCount());
        assertEquals("小满", name(followList, 0));

        // 青山's page counts the lists 白露 may see: not his private one
        OthersPersonAc page = host.start(OthersPersonAc.class, new Intent().putExtra("targetUserId", "2"));
        // tv_b counts the song lists the viewer may see, which here is 1.
        assertEquals("歌单(1)", ((TextView) page.findViewById(R.id.tv_b)).getText().toString());
    }

    @Test
    public void anotherUsersPagePlaysAWorkOpensAListFollowsAndOpensAPrivateChat() throws Exception {
        Login.as(host, "13800000002", "abcdef"); // 青山 与 林夕 互相关注
        OthersPersonAc page = host.start(OthersPersonAc.class, new Intent().putExtra("targetUserId", "1"));
        assertEquals("林夕", ((TextView) page.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("歌曲(4)", ((TextView) page.findViewById(R.id.tv_a)).getText().toString());

        ListView works = page.findViewById(R.id.lv_info);
        // The first work on the page plays song 112.
        works.performItemClick(row(works, 0), 0, 0);
        assertTrue(host.follow() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("112"));
        host.top().finish();
        host.follow();

        // tv_b switches the page to its song lists, shown in lv_song.
        page.findViewById(R.id.tv_b).performClick();
        host.follow();
        ListView lists = page.findViewById(R.id.lv_song);
        lists.performItemClick(row(lists, 0), 0, 0);
        SongListAc list = (SongListAc) host.follow();
        assertEquals("201", list.getIntent().getStringExtra("songlistId"));
        list.finish();
        host.follow();

        // img_left toggles the follow. Because they already follow, the first tap asks to confirm
        // unfollowing; the second tap follows again with no dialog.
        host.tap(R.id.img_left);
        Dialogs.tap(host, "取消关注");
        assertFalse(follows("2", "1"));
        host.tap(R.id.img_left);
        assertTrue(follows("2", "1"));

        PrivateMessageDetailAc chat = (PrivateMessageDetailAc) host.tap(R.id.iv_privatem);
        assertEquals("林夕", ((TextView) chat.findViewById(R.id.base_title)).getText().toString());
    }
}
