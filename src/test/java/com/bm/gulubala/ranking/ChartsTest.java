/*
 * Drives the chart screens through a running app against the stub server behind HostTest: the
 * charts tab, one chart's period pages, its 原创/翻唱 filter, each row's more dialog, and the batch
 * screens for a chart, a singer's works and the downloads. Each test clicks real views and then
 * calls host.follow() to go on from whichever screen that click opened, so a step has to come
 * after the click it depends on. The helpers at the end find views and read titles back from
 * adapters and from the play queue. Checks on what a click did are made against the server's
 * store, the downloaded set, or play queue 11.
 */
package com.bm.gulubala.ranking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.provider.PlaylistsManager;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Net;
import com.bm.testing.Songs;
import com.bm.testing.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest extends HostTest {

    /**
     * The chart named GU榜 is expected to have three period pages with the tab strip shown, while
     * 咕噜吧啦榜 has one page with both the tab strip and the filter icon hidden.
     */
    @Test
    public void theChartsTabOpensAChartWithItsPeriodsWhereARowPlaysAndPlayAllQueuesThePage() throws Exception {
        RankingListAc chart = chart("GU榜");
        assertEquals(3, pager(chart).getAdapter().getCount());
        assertTrue(chart.findViewById(R.id.tl_1).isShown());
        ListView day = page(chart, 0);
        assertEquals("(共11首)", ((TextView) pageView(chart, 0).findViewById(R.id.tv_ranking_header)).getText().toString());
        assertEquals("魔法少女", titles(day).get(5));
        // Switching to page 2 and following lets that page build its list before titles are read
        // from it.
        pager(chart).setCurrentItem(2);
        host.follow();
        ListView month = page(chart, 2);
        assertEquals("青石巷", titles(month).get(5));

        // Clicking row 3 opens PlayAc and makes song 101 the current song.
        month.performItemClick(month.getChildAt(3), 3, 3);
        assertTrue(host.follow() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("101"));
        host.top().finish();
        host.follow();
        // Play-all is expected to replace queue 11 with this page's list in the same order, which
        // is what the titles comparison checks.
        pageView(chart, 2).findViewById(R.id.ll_playAll).performClick();
        host.follow();
        assertEquals(titles(month), titles(PlaylistsManager.getInstance(host.app).getMusicInfos(11L)));

        // The player and the chart are closed before the charts tab is opened again, so tile()
        // finds the tile list on top.
        host.top().finish();
        host.follow();
        chart.finish();
        host.follow();
        RankingListAc gulubala = tile("咕噜吧啦榜");
        assertEquals(1, pager(gulubala).getAdapter().getCount());
        assertFalse(gulubala.findViewById(R.id.tl_1).isShown());
        assertFalse(gulubala.findViewById(R.id.img_check).isShown());
        assertEquals(11, page(gulubala, 0).getAdapter().getCount());
    }

    @Test
    public void theOriginalCoverFilterReloadsThePageAndTheBatchScreenShowsTheSameList() throws Exception {
        RankingListAc chart = chart("次元汇榜");
        assertEquals(Arrays.asList("星之海", "次元列车"), titles(page(chart, 0)));
        // The cover filter cuts the two default titles down to the one song left under it.
        filter(chart, R.id.tv_hot);
        assertEquals(Arrays.asList("魔法少女"), titles(page(chart, 0)));

        // The batch screen opened from the page header shows the list the filter left, not the
        // chart's unfiltered one.
        pageView(chart, 0).findViewById(R.id.img_more).performClick();
        Activity batch = host.follow();
        assertEquals(Arrays.asList("魔法少女"), titles((ListView) batch.findViewById(R.id.list_song)));
        batch.finish();
        host.follow();

        // no cover left on this chart: the page empties
        server.store.find("songs", "songId", "106").addProperty("original", "1");
        // Marking song 106 as original in the store takes the chart's last cover away, so the
        // cover filter now returns no rows and the original filter returns three.
        filter(chart, R.id.tv_hot);
        assertEquals(0, page(chart, 0).getAdapter().getCount());
        filter(chart, R.id.tv_time);
        assertEquals(3, page(chart, 0).getAdapter().getCount());
    }

    @Test
    public void aRowsMoreDialogFavouritesLikesSharesDownloadsAndAddsToASongList() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        RankingListAc chart = chart("咕噜吧啦榜");
        ListView list = page(chart, 0);
        int row = titles(list).indexOf("星之海");

        // Each action is read back twice where it can be: as a record for user 2 and song 105 in
        // the store, and, for favourites, as favoritesStatus "1" on the row's own entity.
        more(list, row, R.id.ll_collection);
        assertEquals(1, server.store.match("songFavorites", "userId", "2", "songId", "105").size());
        assertEquals("1", ((SongEntity) list.getAdapter().getItem(row)).favoritesStatus);
        more(list, row, R.id.ll_zan);
        assertEquals(1, server.store.match("songClicks", "userId", "2", "songId", "105").size());
        more(list, row, R.id.tv_share);
        tapInDialog(R.id.base_share_wx);
        assertTrue(Toasts.last().contains("分享"));

        // 手机网络：先确认再下载
        more(list, row, R.id.tv_down);
        // The right-hand button of the confirm dialog starts the download, and the test waits
        // until song 105 is in the downloaded set.
        tapInDialog(R.id.base_dialog_right);
        awaitDownloaded("105");

        more(list, row, R.id.tv_add);
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.list_song);
        // Row 1 of the song-list dialog is the list that is then checked as list 205.
        lists.performItemClick(lists.getChildAt(1), 1, 1);
        host.follow();
        assertTrue(Songs.songsOf(server, "205").contains("105"));
    }

    @Test
    public void theBatchScreenSelectsRowsOrAllAndPlaysThemNextAddsThemToAListAndDownloadsThem() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        RankingListAc chart = chart("次元汇榜");
        pageView(chart, 0).findViewById(R.id.img_more).performClick();
        Activity batch = host.follow();
        assertTrue(batch instanceof SongOperationAc);
        ListView list = batch.findViewById(R.id.list_song);
        assertEquals(Arrays.asList("星之海", "次元列车"), titles(list));

        // a row's own download, before any selection
        list.getChildAt(1).findViewById(R.id.img_more).performClick();
        // Waiting on song 107 shows that the row's own download works with nothing selected.
        host.follow();
        tapInDialog(R.id.tv_down);
        tapInDialog(R.id.base_dialog_right);
        awaitDownloaded("107");

        // With nothing selected, play-next adds nothing, so queue 11 stays empty.
        host.tap(R.id.tv_play);
        assertEquals(0, PlaylistsManager.getInstance(host.app).getMusicInfos(11L).size());
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Clicking row 1 a second time deselects it, so only 星之海 is queued.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.tap(R.id.tv_play);
        assertEquals(Arrays.asList("星之海"), titles(PlaylistsManager.getInstance(host.app).getMusicInfos(11L)));

        // Select-all puts both rows on list 205 and then downloads them.
        host.tap(R.id.ll_selectAll);
        host.tap(R.id.tv_add);
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.list_song);
        lists.performItemClick(lists.getChildAt(1), 1, 1);
        host.follow();
        assertTrue(Songs.songsOf(server, "205").containsAll(Arrays.asList("105", "107")));

        host.tap(R.id.tv_down);
        tapInDialog(R.id.base_dialog_right);
        awaitDownloaded("105");
    }

    @Test
    public void theBatchScreenOfMySongsListsOnlyApprovedWorks() throws Exception {
        // Only works the singer has had approved are listed, so the four shown leave out 归雁.
        Login.singer(host);
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        host.tap(R.id.ll_s);
        Activity batch = host.tap(R.id.img_more);
        assertTrue(batch instanceof SongOperationAc);
        List<String> works = titles((ListView) batch.findViewById(R.id.list_song));
        assertEquals(4, works.size());
        assertFalse(works.contains("归雁"));
    }

    @Test
    public void theBatchScreenOfMyDownloadsPlaysThemNextAndDeletesThem() throws Exception {
        // Both chart songs are downloaded first so the downloads screen has two rows.
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        RankingListAc chart = chart("次元汇榜");
        pageView(chart, 0).findViewById(R.id.img_more).performClick();
        host.follow();
        host.tap(R.id.ll_selectAll);
        host.tap(R.id.tv_down);
        tapInDialog(R.id.base_dialog_right);
        awaitDownloaded("105");
        awaitDownloaded("107");
        host.top().finish();
        host.follow();
        chart.finish();
        host.follow();

        host.tap(R.id.findLayout);
        Activity downloads = host.tap(R.id.ll_d);
        ViewPager pages = downloads.findViewById(R.id.vp_msg);
        // The pager may hold several pages, so the select-all button is clicked only on the page
        // where it is shown.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View all = pages.getChildAt(i).findViewById(R.id.iv_all);
            if (all != null && all.isShown()) all.performClick();
        }
        Activity batch = host.follow();
        assertTrue(batch instanceof SongOperationMyDownAc);
        assertEquals(2, ((ListView) batch.findViewById(R.id.list_song)).getAdapter().getCount());
        host.tap(R.id.ll_selectAll);
        host.tap(R.id.tv_play);
        assertEquals(2, PlaylistsManager.getInstance(host.app).getMusicInfos(11L).size());
        // Deleting through the dialog's tv_1 closes the batch screen and leaves the downloaded set
        // empty.
        host.tap(R.id.tv_del);
        tapInDialog(R.id.tv_1);
        assertTrue(batch.isDestroyed());
        assertEquals(0, Songs.downloaded(host).size());
    }

    // ---- the steps a user takes ----

    /** Opens the charts tab and the chart of that name. */
    private RankingListAc chart(String name) throws Exception {
        host.start(MainAc.class, new Intent());
        host.tap(R.id.messageLayout);
        return tile(name);
    }

    /**
     * Every tile with that name gets clicked; the pageName check on the screen that follows proves
     * one was found.
     */
    private RankingListAc tile(String name) throws Exception {
        ListView tiles = host.top().findViewById(R.id.lv_ranking);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tv = tiles.getChildAt(i).findViewById(R.id.tv_rankingName);
            if (name.equals(tv.getText().toString())) tiles.getChildAt(i).performClick();
        }
        RankingListAc chart = (RankingListAc) host.follow();
        assertEquals(name, chart.pageName);
        return chart;
    }

    private static ViewPager pager(Activity chart) {
        return chart.findViewById(R.id.vp_2);
    }

    private static View pageView(Activity chart, int i) {
        // A page's view comes from its fragment, so the page must have been shown before it is
        // read, or getView() returns null.
        return ((FragmentPagerAdapter) pager(chart).getAdapter()).getItem(i).getView();
    }

    private static ListView page(Activity chart, int i) {
        return pageView(chart, i).findViewById(R.id.list_ranking);
    }

    /** The 原创 (tv_time) / 翻唱 (tv_hot) popup of the chart. */
    private void filter(Activity chart, int option) throws Exception {
        // The popup is not a Dialog, so ShadowDialog cannot find it; every window root is searched
        // instead, and the last visible view with that id is the one clicked.
        chart.findViewById(R.id.img_check).performClick();
        host.follow();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View choice = null;
        for (String name : windows.getViewRootNames()) {
            View v = windows.getRootView(name).findViewById(option);
            if (v != null && v.isShown()) choice = v;
        }
        assertNotNull(choice);
        choice.performClick();
        host.follow();
    }

    /**
     * Opens a row's more dialog and taps one of its actions; row is a child index, so it must be a
     * row on screen.
     */
    private void more(ListView list, int row, int action) throws Exception {
        list.getChildAt(row).findViewById(R.id.img_more).performClick();
        host.follow();
        tapInDialog(action);
    }

    /**
     * Only the newest dialog is searched, so a tap that opens a second dialog must be followed by
     * a call that targets that one.
     */
    private void tapInDialog(int id) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        host.follow();
    }

    /**
     * Titles come from the adapter, not the child views, so rows that are off screen count as
     * well.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SongEntity) list.getAdapter().getItem(i)).songTitle);
        }
        return titles;
    }

    private static List<String> titles(List<SongEntity> songs) {
        List<String> titles = new ArrayList<>();
        for (SongEntity s : songs) titles.add(s.songTitle);
        return titles;
    }

    /**
     * Hands Net.until a check that pumps the host and then asks whether the song id is among the
     * downloaded songs, so downloads running in the background get to finish.
     */
    private void awaitDownloaded(String songId) throws Exception {
        Net.until(() -> {
            host.pump();
            return Songs.downloaded(host).contains(songId);
        });
    }
}
