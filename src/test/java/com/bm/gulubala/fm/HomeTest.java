/*
 * Tests the home tab of MainAc. It covers MusicListFirstFm's lists, user recommendations paged
 * four at a time with follow and unfollow, the more links and banners, MusicListTwoFm's filters
 * and sorts, MusicListFiveFm's sorts, refresh and load-more, and the cached lists shown offline.
 * Each test changes rows in server.store before or during a run. It then reads results through the
 * fragments' fields and through names, which unwraps header adapters and reads a title or nickname
 * from each item. host.follow() is called after any tap that starts work, so the answer is in
 * before asserting.
 */
package com.bm.gulubala.fm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.WrapperListAdapter;

import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.AttentionAc;
import com.bm.gulubala.mime.MyWorkOneAc;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (IndexFm and its five pages) from MainAc, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HostTest {

    @Test
    public void theHomePageLoadsItsListsAndTheRefreshButtonShowsTheNextFourUsers() throws Exception {
        host.start(MainAc.class, new Intent());
        MusicListFirstFm first = MusicListFirstFm.getInstance("");
        // The first page's lists are songs, new songs and new song lists, in server order.
        assertEquals(Arrays.asList("长安忆", "青石巷", "星之海", "晚风", "你好旧时光", "风起时"), names(first.fgv));
        assertEquals(Arrays.asList("风起时", "一叶知秋", "你好旧时光"), names(first.fgvNew));
        assertEquals(Arrays.asList("古风精选", "二次元热歌", "通勤路上"), names(first.fgvNewGedan));

        // nine users, four at a time: the next four, then the first four again
        List<String> page1 = names(first.selaListView);
        assertEquals(4, page1.size());
        first.fl_refresh.performClick();
        host.follow();
        List<String> page2 = names(first.selaListView);
        assertEquals(4, page2.size());
        // The second page shares no user with the first.
        assertTrue(Collections.disjoint(page1, page2));
        first.fl_refresh.performClick();
        host.follow();
        // A third view of the users wraps back to the first four.
        assertEquals(page1, names(first.selaListView));

        // on a first start the follow states may come back before the users: the users are still stored and paged on
        host.app.getSharedPreferences("app_savelist", Context.MODE_PRIVATE).edit().clear().commit();
        first.getUserRecommendListForList();
        host.follow();
        first.getUserRecommendList();
        host.follow();
        // Paging carried on: the page shown is not the first one.
        assertTrue(Collections.disjoint(page1, names(first.selaListView)));
    }

    @Test
    public void withNoOtherFourUsersLeftTheRefreshButtonShowsTheFirstFourAgain() throws Exception {
        // Only users with id 6 or lower remain, which leaves too few for a second distinct page of
        // four.
        server.store.table("users").removeIf(u -> u.get("userId").getAsInt() > 6);
        host.start(MainAc.class, new Intent());
        MusicListFirstFm first = MusicListFirstFm.getInstance("");
        List<String> four = names(first.selaListView);
        assertEquals(4, four.size());
        for (int i = 0; i < 2; i++) {
            first.fl_refresh.performClick();
            host.follow();
            // Each refresh shows the same four users.
            assertEquals(four, names(first.selaListView));
        }
    }

    @Test
    public void aRecommendedUserIsFollowedAndShowsAsFollowedOnTheirPageAndInTheFollowListAndAnotherIsUnfollowed() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        host.start(MainAc.class, new Intent());
        MusicListFirstFm first = MusicListFirstFm.getInstance("");
        // The row is found by name rather than by position.
        int row = names(first.selaListView).indexOf("白露");
        // Tapping iv_gz on a user not yet followed follows at once, adding a follows row from user
        // 2 to user 3.
        gridRow(first.selaListView, row).findViewById(R.id.iv_gz).performClick();
        host.follow();
        assertEquals(1, server.store.match("follows", "userId", "2", "targetId", "3").size());

        first.selaListView.performItemClick(gridRow(first.selaListView, row), row, row);
        Activity page = host.follow();
        assertTrue(page instanceof OthersPersonAc);
        // The user's page shows the following button image, matched by resource id.
        assertEquals(R.drawable.btn_following_select, drawable((ImageView) page.findViewById(R.id.img_left)));
        page.finish();
        host.follow();
        Activity follows = host.start(AttentionAc.class, new Intent());
        assertTrue(names((ListView) follows.findViewById(R.id.lv_attent)).contains("白露"));
        follows.finish();
        host.follow();

        // unfollow asks first; 林夕 and this user follow each other
        int singer = names(first.selaListView).indexOf("林夕");
        gridRow(first.selaListView, singer).findViewById(R.id.iv_gz).performClick();
        // Unfollowing 林夕 goes through a ThreeButtonCleanDialog; tv_1 confirms and removes the
        // follows row.
        ThreeButtonCleanDialog ask = (ThreeButtonCleanDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_1).performClick();
        host.follow();
        assertTrue(server.store.match("follows", "userId", "2", "targetId", "1").isEmpty());
    }

    @Test
    public void eachMoreOpensItsPageAndTheBannersOpenASongASongListAndAWebPage() throws Exception {
        Activity main = host.start(MainAc.class, new Intent());
        MusicListFirstFm first = MusicListFirstFm.getInstance("");
        // one and one1 open MyWorkOneAc with pageTypes yztj and xgsd; one2 instead switches the
        // home pager to page 4.
        first.one.performClick();
        assertEquals("yztj", opened(MyWorkOneAc.class).getIntent().getStringExtra("pageType"));
        first.one1.performClick();
        assertEquals("xgsd", opened(MyWorkOneAc.class).getIntent().getStringExtra("pageType"));
        first.one2.performClick();
        host.follow();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_index)).getCurrentItem());
        ((ViewPager) main.findViewById(R.id.vp_index)).setCurrentItem(0);
        host.follow();

        // the top banner turns between a song and a song list (and copies of them at its ends)
        ViewPager banner = first.fgv.findViewById(R.id.viewpager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) pages.add(banner.getChildAt(i));
        // Clicking each banner child and collecting the targets in a set folds the end copies into
        // two entries: song 112 and list 201.
        Set<String> reached = new TreeSet<>();
        for (View page : pages) {
            page.performClick();
            Activity target = host.follow();
            // A song banner opens PlayAc and is named by the current song id; a list banner is
            // named by its songlistId.
            reached.add(target instanceof PlayAc ? "song " + MusicPlayer.getSongId()
                    : target.getClass().getSimpleName() + " " + target.getIntent().getStringExtra("songlistId"));
            target.finish();
            host.follow();
        }
        assertEquals(new TreeSet<>(Arrays.asList("SongListAc 201", "song 112")), reached);

        // the centre banner opens its web page
        first.iv_banner.performClick();
        Activity web = host.follow();
        assertTrue(web instanceof HCommWebAc);
        assertEquals("原创音乐大赛", web.getIntent().getStringExtra("title"));
        assertEquals("http://app.melodyhub.example:23388/files/pages/contest.html",
                shadowOf((WebView) web.findViewById(R.id.wv_comm)).getLastLoadedUrl());
        web.finish();
        host.follow();

        // the 热门活动 strip opens its adverts too: a web page, a song list
        ViewGroup strip = (ViewGroup) ((ViewGroup) first.footerView.findViewById(R.id.clubs_horizon_scrollview)).getChildAt(0);
        // The strip's first child opens a web page titled 夏日活动, and the second opens list 202.
        strip.getChildAt(0).performClick();
        assertEquals("夏日活动", host.follow().getIntent().getStringExtra("title"));
        host.top().finish();
        host.follow();
        strip.getChildAt(1).performClick();
        assertEquals("202", host.follow().getIntent().getStringExtra("songlistId"));
    }

    @Test
    public void aCategoryPageFiltersOriginalAndCoverAndSortsByTimeAndHeat() throws Exception {
        Activity main = host.start(MainAc.class, new Intent());
        ((ViewPager) main.findViewById(R.id.vp_index)).setCurrentItem(1);
        host.follow();
        MusicListTwoFm two = MusicListTwoFm.getInstance("");
        // All three category songs show at first; tv_yc keeps originals, tv_fc keeps covers, and
        // tv_qb shows all again.
        assertEquals(Arrays.asList("次元列车", "魔法少女", "星之海"), names(two.fgv));
        tap(two.getView(), R.id.tv_yc);
        assertEquals(Arrays.asList("次元列车", "星之海"), names(two.fgv));
        tap(two.getView(), R.id.tv_fc);
        assertEquals(Arrays.asList("魔法少女"), names(two.fgv));
        tap(two.getView(), R.id.tv_qb);
        // iv_make opens a sort popup; tv_hot orders by heat, and a later tv_time returns to newest
        // first.
        tap(two.getView(), R.id.iv_make);
        tap(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.tv_hot);
        assertEquals(Arrays.asList("星之海", "魔法少女", "次元列车"), names(two.fgv));
        tap(two.getView(), R.id.iv_make);
        PopupWindow sort = shadowOf(host.app).getLatestPopupWindow();
        tap(sort.getContentView(), R.id.tv_time);
        assertEquals(Arrays.asList("次元列车", "魔法少女", "星之海"), names(two.fgv));
    }

    @Test
    public void theSongListsPageSortsByTimeAndHeatRefreshesLoadsMoreAndOpensAList() throws Exception {
        // These are twenty lists with play count 0 and no songs, added before start so they come
        // first by time.
        for (int i = 0; i < 20; i++) {
            server.store.row("songlists", "songlistId", String.valueOf(900 + i), "userId", "4", "songlistTitle", "新歌单" + i,
                    "songlistCategoryId", "3", "songlistOpenChecked", "1", "songlistPlayCount", "0", "songlistCoverLink", "").add("songs", new JsonArray());
        }
        Activity main = host.start(MainAc.class, new Intent());
        ((ViewPager) main.findViewById(R.id.vp_index)).setCurrentItem(4);
        host.follow();
        MusicListFiveFm five = MusicListFiveFm.getInstance("");
        // newest first: the twenty new lists fill the first page
        assertEquals(20, names(five.fgv).size());
        for (String name : names(five.fgv)) assertTrue(name.startsWith("新歌单"));
        // By heat the existing lists lead, because the new ones have no plays.
        tap(five.getView(), R.id.tv_hot);
        assertEquals(Arrays.asList("古风精选", "二次元热歌", "通勤路上", "深夜单曲循环"), names(five.fgv).subList(0, 4));

        // a list made meanwhile shows after a pull, the rest after dragging up at the end
        server.store.row("songlists", "songlistId", "950", "userId", "4", "songlistTitle", "最热歌单",
                "songlistCategoryId", "3", "songlistOpenChecked", "1", "songlistPlayCount", "5000", "songlistCoverLink", "").add("songs", new JsonArray());
        // List 950, with 5000 plays, is added after loading; a pull refresh under the heat sort
        // puts it first and keeps a page of twenty.
        five.mRefreshLayout.beginRefreshing();
        host.follow();
        assertEquals("最热歌单", names(five.fgv).get(0));
        assertEquals(20, names(five.fgv).size());
        // Scrolling to the end and dragging up from 400 to 200 loads the next page, which brings
        // the total to 25.
        five.fgv.setSelection(21);
        host.pump();
        drag(five.mRefreshLayout, 400, 200);
        host.follow();
        assertEquals(25, names(five.fgv).size());

        // the grid's first row of lists lies below its header row
        five.fgv.performItemClick(null, 2, 0);
        Activity list = host.follow();
        assertTrue(list instanceof SongListAc);
        assertEquals("950", list.getIntent().getStringExtra("songlistId"));
    }

    @Test
    public void withNoNetworkTheHomePageShowsTheListsItLastLoaded() throws Exception {
        host.start(MainAc.class, new Intent());
        List<String> songs = names(MusicListFirstFm.getInstance("").fgv);
        host.leave();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(ConnectivityManager.class);
        // With no active network, the next start must use the lists stored by the first start.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.start(MainAc.class, new Intent());
        MusicListFirstFm first = MusicListFirstFm.getInstance("");
        // The same songs and full-size lists show as before going offline.
        assertEquals(songs, names(first.fgv));
        assertEquals(3, names(first.fgvNew).size());
        assertEquals(3, names(first.fgvNewGedan).size());
        assertEquals(4, names(first.selaListView).size());
    }

    /** Taps a view under root, then lets the app answer. */
    private void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        host.follow();
    }

    private <T extends Activity> T opened(Class<T> cls) throws Exception {
        // Checks the newest screen, finishes it and returns to the screen below; the activity
        // handed back is already finished, so callers only read its intent.
        Activity a = host.follow();
        assertTrue(cls.isInstance(a));
        a.finish();
        host.follow();
        return cls.cast(a);
    }

    /** The titles (songs, lists) or nicknames an adapter view shows, header and footer aside. */
    static List<String> names(AdapterView<?> view) {
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        // Header and footer views wrap the adapter, so the inner adapter is read.
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // Items that are neither songs nor song lists are taken to be users; any other type
            // fails the cast.
            out.add(o instanceof SongEntity ? ((SongEntity) o).songTitle
                    : o instanceof SongSheetEntity ? ((SongSheetEntity) o).songlistTitle : ((User) o).userNickname);
        }
        return out;
    }

    /** The row the grid's own adapter makes for a position (the user grid sits below the screen). */
    private static View gridRow(AdapterView<?> grid, int position) {
        ListAdapter adapter = (ListAdapter) grid.getAdapter();
        // Building the row from the inner adapter gives a row even when the grid has not laid one
        // out.
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return adapter.getView(position, null, grid);
    }

    private static int drawable(ImageView view) {
        // Robolectric records which resource a drawable came from, so images are compared by that
        // id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void drag(View v, float fromY, float toY) throws Exception {
        // Sends a down, five evenly spaced moves and an up, 10 ms apart and 60 ms in all; from 400
        // to 200 the moves land at 360, 320, 280, 240 and 200.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
