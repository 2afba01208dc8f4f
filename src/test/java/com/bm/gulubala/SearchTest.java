/*
 * Tests the search screen reached from MainAc. Hot labels and typed text search on the pager's
 * song, user or song-list page, and the results can be played, added to a list, downloaded,
 * followed or opened. The search history is saved, reused and cleared. The helpers at the end turn
 * a user's steps into view calls: type presses the keyboard's send key and calls host.follow() so
 * results are loaded before asserting, and page finds a pager child by its view class because the
 * pages are views.
 */
package com.bm.gulubala;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.entity.SearchAutoData;
import com.bm.entity.SongEntity;
import com.bm.gulubala.fm.SeachDQFm;
import com.bm.gulubala.fm.SeachGDFm;
import com.bm.gulubala.fm.SeachYhFm;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Net;
import com.bm.testing.Songs;
import com.bm.util.SaveSearchHistory;
import com.google.gson.JsonArray;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HostTest {

    @Test
    public void fromTheMineTabAHotLabelOrTypedTextSearchesAndASongFoundPlays() throws Exception {
        SeachAc search = openSearch();
        TagFlowLayout labels = search.findViewById(R.id.id_flowlayout1);
        assertEquals(6, labels.getChildCount());
        labels.getChildAt(2).performClick(); // 林夕, a user label
        host.follow();
        // A user label moves the pager to page 1, the user results, and searches there.
        assertEquals(1, pager(search).getCurrentItem());
        assertEquals(Arrays.asList("林夕"), names(results(search, SeachYhFm.class)));

        pager(search).setCurrentItem(0); // the page's own search, for the label
        host.follow();
        type(search, "风");
        ListView songs = results(search, SeachDQFm.class);
        // These are the songs whose titles contain 风, in the order the server returns them.
        assertEquals(Arrays.asList("晚风", "城市灯火", "风起时"), titles(songs));
        songs.performItemClick(songs.getChildAt(2), 2, 2);
        // Clicking the third result opens the play page and makes song 112 current.
        assertTrue(host.follow() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("112"));
    }

    @Test
    public void aSongFoundIsAddedToAListAndDownloadedFromItsMoreDialog() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        SeachAc search = openSearch();
        type(search, "星之海");
        ListView songs = results(search, SeachDQFm.class);
        // iv_jia opens a dialog listing the user's song lists; row 1 is list 205, which then holds
        // song 105.
        songs.getChildAt(0).findViewById(R.id.iv_jia).performClick();
        host.follow();
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.list_song);
        lists.performItemClick(lists.getChildAt(1), 1, 1);
        host.follow();
        assertTrue(Songs.songsOf(server, "205").contains("105"));

        songs.getChildAt(0).findViewById(R.id.iv_dd).performClick();
        host.follow();
        // The more dialog's download item first asks about mobile data before it downloads.
        tapInDialog(R.id.tv_down);
        tapInDialog(R.id.base_dialog_right); // 手机网络：继续下载
        // Pumps the host until the download finishes and song 105 is listed as downloaded.
        Net.until(() -> {
            host.pump();
            return Songs.downloaded(host).contains("105");
        });
    }

    @Test
    public void aUserFoundIsFollowedUnfollowedAndOpened() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        SeachAc search = openSearch();
        pager(search).setCurrentItem(1);
        host.follow();
        type(search, "南风");
        ListView users = results(search, SeachYhFm.class);
        // On a user who is not yet followed, iv_dd follows at once: user 2 now follows user 4 and
        // the row's attention reads 1.
        users.getChildAt(0).findViewById(R.id.iv_dd).performClick();
        host.follow();
        assertEquals(1, server.store.match("follows", "userId", "2", "targetId", "4").size());
        assertEquals("1", ((SongEntity) users.getAdapter().getItem(0)).attention);
        // A second tap asks first; tv_1 confirms, which removes the follow and sets attention back
        // to 0.
        users.getChildAt(0).findViewById(R.id.iv_dd).performClick();
        host.follow();
        tapInDialog(R.id.tv_1); // 取消关注
        assertEquals(0, server.store.match("follows", "userId", "2", "targetId", "4").size());
        assertEquals("0", ((SongEntity) users.getAdapter().getItem(0)).attention);

        // Clicking the row opens that user's page with targetUserId 4.
        users.performItemClick(users.getChildAt(0), 0, 0);
        Activity page = host.follow();
        assertTrue(page instanceof OthersPersonAc);
        assertEquals("4", page.getIntent().getStringExtra("targetUserId"));
    }

    @Test
    public void aSongListFoundOpensAndAnEmptyListLeadsBackToSearch() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        // Emptying list 205's songs makes its page show the empty view, whose button leads back to
        // search.
        server.store.find("songlists", "songlistId", "205").add("songs", new JsonArray());
        SeachAc search = openSearch();
        pager(search).setCurrentItem(2);
        host.follow();
        type(search, "私藏");
        ListView lists = results(search, SeachGDFm.class);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        Activity list = host.follow();
        assertTrue(list instanceof SongListAc);
        assertEquals("205", list.getIntent().getStringExtra("songlistId"));
        assertTrue(host.tap(R.id.base_nodata_btn) instanceof SeachAc); // 去添加
    }

    @Test
    public void noResultShowsTheEmptyView() throws Exception {
        SeachAc search = openSearch();
        type(search, "没有这首歌");
        host.follow();
        // A key with no match leaves the song page on its empty view, labelled 搜索无结果, with the
        // result list hidden.
        View empty = page(search, SeachDQFm.class).findViewById(R.id.ll_notData);
        assertTrue(empty.isShown());
        assertEquals("搜索无结果", ((TextView) empty.findViewById(R.id.base_nodata_text)).getText().toString());
        assertFalse(results(search, SeachDQFm.class).isShown());
    }

    @Test
    public void theHistoryIsKeptReusedAndCleared() throws Exception {
        SeachAc search = openSearch();
        type(search, "风");
        // Each typed search is saved, newest first.
        type(search, "晚");
        search.finish();
        host.follow();

        // Reopening search shows the saved keys, newest first.
        search = (SeachAc) host.tap(R.id.iv_search);
        ListView history = search.findViewById(R.id.lv_his);
        assertEquals(Arrays.asList("晚", "风"), history(history));
        // Picking 风 fills the key and searches again, giving its three songs.
        history.performItemClick(history.getChildAt(1), 1, 1);
        host.follow();
        assertEquals("风", ((EditText) search.findViewById(R.id.et_key)).getText().toString());
        assertEquals(3, results(search, SeachDQFm.class).getAdapter().getCount());
        search.finish();
        host.follow();

        search = (SeachAc) host.tap(R.id.iv_search);
        history = search.findViewById(R.id.lv_his);
        // Reusing an entry did not move it, so the order is still 晚 then 风.
        assertEquals(Arrays.asList("晚", "风"), history(history));
        // iv_clear removes one entry; tv_clear asks first, then empties the list and hides itself.
        history.getChildAt(0).findViewById(R.id.iv_clear).performClick();
        assertEquals(Arrays.asList("风"), history(history));
        host.tap(R.id.tv_clear);
        tapInDialog(R.id.tv_1);
        assertEquals(0, history.getAdapter().getCount());
        assertFalse(search.findViewById(R.id.tv_clear).isShown());
    }

    @Test
    public void historyMovesARepeatToTheFrontAndKeepsTheTenNewest() {
        // Worked trace: saving 歌1 to 歌11 keeps the ten newest, 歌11 down to 歌2, so 歌1 drops out.
        // Saving 歌5 again moves it to the front instead of adding a copy, and the blank entry is
        // not saved. Slot 10 reads as an empty string because only ten entries are kept.
        EditText input = new EditText(host.app);
        for (int i = 1; i <= 11; i++) {
            input.setText("歌" + i);
            SaveSearchHistory.saveSearchHistory(input, host.app);
        }
        input.setText("歌5");
        SaveSearchHistory.saveSearchHistory(input, host.app);
        input.setText("  ");
        SaveSearchHistory.saveSearchHistory(input, host.app);
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < 11; i++) kept.add(SaveSearchHistory.getSeacherItem(host.app, i));
        assertEquals(Arrays.asList("歌5", "歌11", "歌10", "歌9", "歌8", "歌7", "歌6", "歌4", "歌3", "歌2", ""), kept);
    }

    // ---- the steps a user takes ----

    /** The search screen from the mine tab's search button. */
    private SeachAc openSearch() throws Exception {
        // The mine tab is findLayout, and its search button opens SeachAc.
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        return (SeachAc) host.tap(R.id.iv_search);
    }

    /** Types the text and presses the keyboard's send key. */
    private void type(SeachAc search, String text) throws Exception {
        EditText key = search.findViewById(R.id.et_key);
        key.setText(text);
        // IME_ACTION_SEND triggers the search the way the keyboard's send key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.follow();
    }

    private static ViewPager pager(SeachAc search) {
        // The pager holds the song, user and song-list result pages at positions 0, 1 and 2.
        return search.findViewById(R.id.vp_2);
    }

    private static View page(SeachAc search, Class<? extends View> page) {
        ViewPager pager = pager(search);
        // Returns the first child that is an instance of the page class, or fails the test when
        // there is none.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static ListView results(SeachAc search, Class<? extends View> page) {
        // Every result page uses the same list id, lv_gq, so the page argument picks which list.
        return page(search, page).findViewById(R.id.lv_gq);
    }

    private void tapInDialog(int id) throws Exception {
        // Clicks in the newest dialog and lets the app answer.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.follow();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's items, so rows that are not laid out count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((SongEntity) list.getAdapter().getItem(i)).songTitle);
        return titles;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Nicknames come from user results, which also arrive as SongEntity items.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((SongEntity) list.getAdapter().getItem(i)).userNickname);
        return names;
    }

    private static List<String> history(ListView list) {
        List<String> texts = new ArrayList<>();
        // History entries arrive as SearchAutoData.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(((SearchAutoData) list.getAdapter().getItem(i)).getContent());
        return texts;
    }
}
