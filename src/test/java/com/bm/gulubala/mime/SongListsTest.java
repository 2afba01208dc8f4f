/*
 * Robolectric tests of song lists as user 青山 (userId 2), reached from the mine tab. Each test
 * drives the screens through host and the Taps helpers, then checks both what is shown and the
 * server store's songlists, songlistFavorites and songlistClicks records, so a change counts only
 * once it is on the server. The helpers read list titles from adapter items and the play queue
 * from PlaylistsManager. Raw touch events are sent for the row that shows its delete button when
 * swiped, and for the collect button on one's own list.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.play.SongSheetIntroduceAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.provider.PlaylistsManager;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and song lists: MySongAc, SongListAc, SongSheetIntroduceAc, EditSongAc, EditPersonInfoAc (new list), AddSongDialog. */
@RunWith(RobolectricTestRunner.class)
public class SongListsTest extends HostTest {

    @Before
    public void start() throws Exception {
        // Songs report ten minutes so none ends and moves the queue during a test; the list of
        // opened sources it returns is not used here.
        Taps.longSongs();
    }

    /** 青山 (userId 2) opens "我的歌单" from the mine tab: 我喜欢的音乐, 二次元热歌, 私藏; collected 古风精选 (林夕's). */
    private MySongAc mySongLists() throws Exception {
        // Logs in first. findLayout switches MainAc to the mine tab, and ll_e opens MySongAc; the
        // cast throws if ll_e leads anywhere else.
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        return (MySongAc) host.tap(R.id.ll_e);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads adapter items through getItemAtPosition, so it covers every row, not only the ones
        // laid out as Taps.texts does.
        for (int i = 0; i < list.getCount(); i++) out.add(((SongSheetEntity) list.getItemAtPosition(i)).songlistTitle);
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JsonObject list(String id) {
        // Returns the stored songlist record with that id, or null once it is gone, as the delete
        // check expects.
        return server.store.find("songlists", "songlistId", id);
    }

    private JsonObject listTitled(String title) {
        return server.store.find("songlists", "songlistTitle", title);
    }

    private List<String> queue() {
        List<String> ids = new ArrayList<>();
        // MusicPlayer.QUEUE names the playlist that PlaylistsManager keeps the play queue in; the
        // ids come back in queue order.
        for (SongEntity s : PlaylistsManager.getInstance(host.app).getMusicInfos(MusicPlayer.QUEUE)) ids.add(s.songId);
        return ids;
    }

    /** A finger drags the row to the left, then lifts. */
    private static void swipeLeft(ListView list, int position) {
        // ListView children are only the laid-out rows, so the child index is the position minus
        // the first visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Starts 10 px from the right edge at the row's middle height. Ten moves of 30 px and an
        // up at x − 300 make a 300 px drag to the left over 120 ms.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    /** A finger taps the view (down and up on it). */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (5, 5) in the view's own coordinates make a tap. Unlike
        // performClick, this goes through the view's touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void favouritesListMyAndCollectedListsAndDeleteOneAndUncollectAnother() throws Exception {
        MySongAc page = mySongLists();
        ListView created = page.findViewById(R.id.list_create);
        ListView collected = page.findViewById(R.id.list_collection);
        // Created lists come in this order with 我喜欢的音乐 first, and 古风精选 is the only collected one.
        assertEquals(Arrays.asList("我喜欢的音乐", "二次元热歌", "私藏"), titles(created));
        assertEquals(Arrays.asList("古风精选"), titles(collected));
        assertEquals("收藏的歌单(1)", text(page, R.id.tv_collectionSong));
        // Collapses the collected section. After opening a created list and coming back, the
        // section must still be GONE.
        host.tap(R.id.ll_collection); // 收起收藏的歌单，看过一个歌单回来仍收着
        Taps.inRow(host, created, 0, R.id.ll_content);
        Taps.back(host);
        assertEquals(View.GONE, collected.getVisibility());
        // Expands it again so the swipe further on acts on a visible row.
        host.tap(R.id.ll_collection);

        // iv_sc on row 1 deletes 二次元热歌 (id 202) once tv_1 confirms. The server record must then be
        // gone and the count must read 2.
        Taps.inRow(host, created, 1, R.id.iv_sc);
        Taps.inDialog(host, R.id.tv_1);
        assertNull(list("202"));
        assertEquals(Arrays.asList("我喜欢的音乐", "私藏"), titles(created));
        assertEquals("创建的歌单(2)", text(page, R.id.tv_createSong));

        // The swipe reveals the row's menu; the row's child 1 holds the delete button, which is
        // clicked and then confirmed.
        swipeLeft(collected, 0);
        ((ViewGroup) ((ViewGroup) collected.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick(); // 侧滑出的删除
        host.follow();
        Taps.inDialog(host, R.id.tv_1);
        // Un-collecting must empty user 2's favourites and the list, and hide the whole collected
        // section.
        assertTrue(server.store.where("songlistFavorites", "userId", "2").isEmpty());
        assertEquals(0, collected.getCount());
        assertEquals(View.GONE, page.findViewById(R.id.ll_collection).getVisibility());
    }

    @Test
    public void aListPlaysAllLikesCollectsAndOpensItsCommentsShareAndIntroduction() throws Exception {
        MySongAc page = mySongLists();
        // Row 0 of the collected lists opens 古风精选 (id 201) with its four songs.
        Taps.row(host, page.findViewById(R.id.list_collection), 0);
        SongListAc sheet = (SongListAc) host.top();
        assertEquals(Arrays.asList("长安忆", "青石巷", "落花辞", "一叶知秋"), Taps.texts(sheet.findViewById(R.id.lv_play), R.id.tv_songName));
        assertEquals("(共4首)", text(sheet, R.id.tv_count));

        host.tap(R.id.ll_playAll);
        assertTrue(host.top() instanceof PlayAc);
        // Play-all queues all four songs in order, and the server's play count for 201 must read
        // 1201 afterwards.
        assertEquals(Arrays.asList("101", "102", "103", "111"), queue());
        assertEquals(1201, list("201").get("songlistPlayCount").getAsInt());
        Taps.back(host);

        // tv_zan toggles: the first tap adds one like for user 2 and shows 2, and the second
        // removes it back to 1.
        host.tap(R.id.tv_zan);
        assertEquals("2", text(sheet, R.id.tv_zan));
        assertEquals(1, server.store.match("songlistClicks", "userId", "2", "songlistId", "201").size());
        host.tap(R.id.tv_zan);
        assertEquals("1", text(sheet, R.id.tv_zan));
        // The list starts collected, so the first tap un-collects (0, no favourite left) and the
        // second collects it again.
        host.tap(R.id.tv_collection); // 已收藏：取消
        assertEquals("0", text(sheet, R.id.tv_collection));
        assertTrue(server.store.where("songlistFavorites", "userId", "2").isEmpty());
        host.tap(R.id.tv_collection);
        assertEquals("1", text(sheet, R.id.tv_collection));
        assertEquals(1, server.store.where("songlistFavorites", "userId", "2").size());

        assertTrue(host.tap(R.id.tv_comment) instanceof CommentAc);
        Taps.back(host);
        host.tap(R.id.tv_share);
        // The link button copies a URL ending in share/songlist201.html to the clipboard.
        Taps.inDialog(host, R.id.base_share_link);
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("share/songlist201.html"));

        // The head image opens the introduction, whose description is loaded with loadData and
        // read back from the shadow WebView.
        SongSheetIntroduceAc intro = (SongSheetIntroduceAc) host.tap(R.id.img_head);
        assertEquals("古风精选", text(intro, R.id.tv_songName));
        assertEquals("林夕", text(intro, R.id.tv_authName));
        WebView description = intro.findViewById(R.id.webview);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("林夕的古风作品合集"));
    }

    @Test
    public void aListLikedAfterAnotherListWasOpenedOnTopLikesItself() throws Exception {
        // Opens list 202 over 201 and goes back. A like made afterwards must count for 201 only,
        // with no click recorded for 202.
        MySongAc page = mySongLists();
        Taps.row(host, page.findViewById(R.id.list_collection), 0);
        SongListAc sheet = (SongListAc) host.top();
        host.start(SongListAc.class, new Intent().putExtra("songlistId", "202"));
        Taps.back(host);

        assertSame(sheet, host.top());
        host.tap(R.id.tv_zan);
        assertEquals(1, server.store.match("songlistClicks", "userId", "2", "songlistId", "201").size());
        assertTrue(server.store.match("songlistClicks", "userId", "2", "songlistId", "202").isEmpty());
    }

    @Test
    public void editingAListChangesItsNameIntroductionOpennessAndCoverByPhoto() throws Exception {
        MySongAc page = mySongLists();
        // iv_bj on row 1 opens the editor for 二次元热歌, filled in with its title and description.
        Taps.inRow(host, page.findViewById(R.id.list_create), 1, R.id.iv_bj);
        EditSongAc edit = (EditSongAc) host.top();
        EditText name = edit.findViewById(R.id.et_songName), intro = edit.findViewById(R.id.et_introduce);
        assertEquals("二次元热歌", name.getText().toString());
        assertEquals("燃起来", intro.getText().toString());
        name.setText("二次元金曲");
        intro.setText("热血");
        // ll_open toggles openness; the saved value becomes "0".
        host.tap(R.id.ll_open);

        host.tap(R.id.ll_photo);
        // base_btn2 picks from the gallery. The test answers the ACTION_PICK request itself with a
        // file URI holding a small byte array.
        Taps.inDialog(host, R.id.base_btn2); // 从手机相册选择
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picked = new File(edit.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), photo);
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // tv_right saves. The server must then hold the new title, the description (under
        // songlistlDescription, as spelled), openness "0", and a cover link to the picked bytes.
        host.tap(R.id.tv_right);

        JsonObject saved = list("202");
        assertEquals("二次元金曲", saved.get("songlistTitle").getAsString());
        assertEquals("热血", saved.get("songlistlDescription").getAsString());
        assertEquals("0", saved.get("songlistOpenChecked").getAsString());
        String cover = saved.get("songlistCoverLink").getAsString();
        // indexOf + 7 skips the seven characters of "/files/", leaving the stored file's name.
        assertArrayEquals(photo, server.store.file(cover.substring(cover.indexOf("/files/") + 7)));
        // After saving, the editor closes back to MySongAc, whose created lists include the new
        // title.
        assertSame(page, host.top());
        assertTrue(titles(page.findViewById(R.id.list_create)).contains("二次元金曲"));
    }

    @Test
    public void aNewListIsCreatedAndSongsAreAddedToListsFromTheSongMenu() throws Exception {
        MySongAc page = mySongLists();
        // ll_addSong opens a naming screen, and tv_right creates the list for user 2 and returns
        // to MySongAc.
        host.tap(R.id.ll_addSong);
        ((EditText) host.top().findViewById(R.id.et_sign)).setText("夜跑");
        host.tap(R.id.tv_right);
        assertSame(page, host.top());
        assertEquals("2", listTitled("夜跑").get("userId").getAsString());
        assertTrue(titles(page.findViewById(R.id.list_create)).contains("夜跑"));

        Taps.row(host, page.findViewById(R.id.list_collection), 0);
        ListView songs = host.top().findViewById(R.id.lv_play);
        // img_more on song row 0 opens the song menu. Its tv_add lists only the user's own lists,
        // without 我喜欢的音乐.
        Taps.inRow(host, songs, 0, R.id.img_more);
        Taps.inDialog(host, R.id.tv_add);
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.list_song);
        assertEquals(Arrays.asList("二次元热歌", "私藏", "夜跑"), titles(lists));
        // Row 2 is 夜跑. Picking it adds song 101, toasts, and leaves the list's songs as exactly
        // ["101"].
        Taps.row(host, lists, 2);
        assertEquals("添加成功", Toasts.last());
        assertEquals("[\"101\"]", listTitled("夜跑").getAsJsonArray("songs").toString());

        // 菜单里的"新建歌单"：建好就把这首歌放进去
        Taps.inRow(host, songs, 1, R.id.img_more);
        // The add dialog's ll_addSong creates a list that holds song 102 once named, then returns
        // to SongListAc.
        Taps.inDialog(host, R.id.tv_add);
        Taps.inDialog(host, R.id.ll_addSong);
        ((EditText) host.top().findViewById(R.id.et_sign)).setText("通勤路");
        host.tap(R.id.tv_right);
        assertTrue(host.top() instanceof SongListAc);
        assertEquals("[\"102\"]", listTitled("通勤路").getAsJsonArray("songs").toString());
    }

    @Test
    public void onlyTheOwnerEditsAListAndRemovesItsSongsAndNobodyCollectsTheirOwn() throws Exception {
        MySongAc page = mySongLists();
        ListView created = page.findViewById(R.id.list_create);
        // Row 0, 我喜欢的音乐, has neither edit nor delete, while row 1 shows edit.
        assertEquals(View.GONE, created.getChildAt(0).findViewById(R.id.iv_bj).getVisibility()); // 我喜欢的音乐
        assertEquals(View.GONE, created.getChildAt(0).findViewById(R.id.iv_sc).getVisibility());
        assertEquals(View.VISIBLE, created.getChildAt(1).findViewById(R.id.iv_bj).getVisibility());

        Taps.inRow(host, created, 1, R.id.ll_content);
        SongListAc own = (SongListAc) host.top();
        // A real touch on the collect button of one's own list must add no favourite for 202.
        touch(own.findViewById(R.id.tv_collection));
        host.follow();
        assertTrue(server.store.where("songlistFavorites", "songlistId", "202").isEmpty());
        ListView songs = own.findViewById(R.id.lv_play);
        Taps.inRow(host, songs, 0, R.id.img_more);
        // tv_del removes the first song, leaving ["106","107"] on the server, two rows and a count
        // of 2.
        Taps.inDialog(host, R.id.tv_del);
        assertEquals("[\"106\",\"107\"]", list("202").getAsJsonArray("songs").toString());
        assertEquals(Arrays.asList("魔法少女", "次元列车"), Taps.texts(songs, R.id.tv_songName));
        assertEquals("(共2首)", text(own, R.id.tv_count));
        Taps.back(host);

        Taps.row(host, page.findViewById(R.id.list_collection), 0); // 别人的歌单
        Taps.inRow(host, host.top().findViewById(R.id.lv_play), 0, R.id.img_more);
        // On another user's list, the song menu hides delete.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).getVisibility());
    }
}
