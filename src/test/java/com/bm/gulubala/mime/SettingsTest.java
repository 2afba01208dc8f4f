/*
 * Robolectric tests of the settings screen and the screens it opens, driven through the host from
 * HostTest. Each test starts or launches activities, taps views by id, then checks what is visible
 * (switch drawables, texts, toasts and dialogs) and what lies outside the screen: files on
 * external storage, the push service's stopped state and records in the server's store. The two
 * helpers read a switch's state from the drawable resource it was built from, and a TextView's
 * text as a String. The assertions check state only after the host call that caused it has
 * returned.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.gulubala.GuideAc;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.testing.Dialogs;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.bm.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingAc: its switches, the cache, about and the agreement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTest {

    /**
     * A switch counts as on only when its ImageView's drawable was created from
     * R.drawable.ic_switch_on, so any other drawable reads as off. The cast throws if the id is
     * not an ImageView.
     */
    private static boolean on(Activity settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_switch_on;
    }

    /**
     * Returns the text as a String so assertEquals can compare it with string literals; the cast
     * throws if the id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void startAcPlaysTheGreetingOnlyWhileItsSwitchIsOn() throws Exception {
        // Constant.DOWNLAOD_PATH is used as spelled; the greeting sound is expected under its glbl
        // folder.
        File greeting = new File(Constant.DOWNLAOD_PATH + "/glbl/welcome.mp3");
        Activity guide = host.launch();
        assertTrue(guide instanceof GuideAc);
        // delete() returns false when the file is absent, so this also proves the first launch
        // wrote the greeting before any switch was touched.
        assertTrue(greeting.delete()); // the first start fetched and played it
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Moves to the guide's last page, where img_start is then tapped to leave the guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.tap(R.id.img_start);

        Activity settings = host.start(SettingAc.class, new Intent());
        // iv_a is the greeting switch. It starts on, and the tap turns it off before the screens
        // are left.
        assertTrue(on(settings, R.id.iv_a));
        host.tap(R.id.iv_a);
        host.leave();
        // With the switch off, a new launch goes to MainAc and must not fetch the greeting again,
        // so the deleted file stays missing.
        assertTrue(host.launch() instanceof MainAc);
        assertFalse(greeting.exists());
        // host.screens is in start order, so the entry before the newest is the splash, which must
        // already be finishing.
        assertTrue("the splash leaves as MainAc opens", host.screens.get(host.screens.size() - 2).isFinishing());

        // A second tap turns the greeting back on, so this next launch must write the file again.
        host.start(SettingAc.class, new Intent());
        host.tap(R.id.iv_a);
        host.leave();
        assertTrue(host.launch() instanceof MainAc);
        assertTrue(greeting.exists());
    }

    @Test
    public void pushAndWifiOnlySwitchesAreKeptAndObeyed() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        host.start(MainAc.class, new Intent());
        // For this logged-in user, push is stopped when MainAc first opens.
        assertTrue(JPushInterface.isPushStopped(host.app));
        Activity settings = host.start(SettingAc.class, new Intent());
        // iv_c is the push switch and iv_b the Wi-Fi-only switch. Both go on here, and only push
        // is checked at once.
        host.tap(R.id.iv_c);
        host.tap(R.id.iv_b);
        assertFalse(JPushInterface.isPushStopped(host.app));

        // 仅WiFi联网 on mobile data: a song does not stream and a download does not start
        host.start(PlayAc.class, new Intent().putExtra("CurrentMusicInfo", "101")); // as a banner opens a song
        // The test never sets a Wi-Fi network (PlayerTest does so in wifi()), so with Wi-Fi only
        // on, the player refuses to stream and says so in a toast.
        assertEquals("已开启仅WiFi联网，请连接WiFi后播放", Toasts.last());
        assertFalse(MusicPlayer.isPlaying());
        host.tap(R.id.ll_down);
        // On mobile data the download first asks whether to continue; only after "继续下载" does the
        // Wi-Fi-only rule refuse it.
        Dialogs.tap(host, "继续下载");
        assertEquals("已开启仅WiFi联网，请连接WiFi后下载", Toasts.last());

        // Leaving all screens and opening MainAc again checks that both switches were stored, in
        // the push state and in the drawables.
        host.leave();
        host.start(MainAc.class, new Intent());
        assertFalse(JPushInterface.isPushStopped(host.app));
        settings = host.start(SettingAc.class, new Intent());
        // All three drawables must match the stored choices: b and c on, a off.
        assertTrue(on(settings, R.id.iv_b) && on(settings, R.id.iv_c) && !on(settings, R.id.iv_a));
        // Turning push off must stop the push service at once.
        host.tap(R.id.iv_c);
        assertTrue(JPushInterface.isPushStopped(host.app));
    }

    @Test
    public void cleanAcEmptiesTheCacheAndPictureFolders() throws Exception {
        // Two files of 2 MiB each, one under cache and one under pictures, total 4 MiB.
        File cache = new File(Environment.getExternalStorageDirectory(), "gulubala/cache/song.mp3");
        File picture = new File(Environment.getExternalStorageDirectory(), "gulubala/pictures/cover.png");
        for (File f : new File[]{cache, picture}) {
            // mkdirs makes any missing parent folders; its result is ignored because the folders
            // may already exist.
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[2 * 1024 * 1024]);
            }
        }
        Activity settings = host.start(SettingAc.class, new Intent());
        // The settings row shows whole megabytes, while the clean screen below shows two decimals,
        // so the same 4 MiB reads "4MB" here and "4.00MB" there.
        assertEquals("4MB", text(settings, R.id.tv_clean));
        // tap returns the activity it opened, here the clean screen.
        Activity clean = host.tap(R.id.ll_clea);
        assertEquals("4.00MB", text(clean, R.id.tv_size));
        host.tap(R.id.tv_clean);
        // Clearing asks for confirmation; only "清除" in that dialog deletes both folders' contents.
        Dialogs.tap(host, "清除");

        assertFalse(cache.exists() || picture.exists());
        assertEquals("0.00MB", text(clean, R.id.tv_size));
        // Finishing the clean screen and following brings settings back, whose size row must now
        // read "0MB".
        clean.finish();
        host.follow();
        assertEquals("0MB", text(settings, R.id.tv_clean));
    }

    @Test
    public void aboutChecksTheVersionAndOpensTheAgreement() throws Exception {
        Activity about = host.start(AboutAc.class, new Intent());
        // While the server's version is not newer, the about screen says it is up to date.
        assertEquals("已是最新版本", text(about, R.id.tv_code));
        // Raising the stored version of type "1" to 2.2.0 makes the next check find an update. The
        // code text then shows that version and a dialog offers the update, which "暂时不用" declines.
        server.store.find("versions", "type", "1").addProperty("version", "2.2.0");
        host.tap(R.id.ll_a);
        assertEquals("2.2.0", text(about, R.id.tv_code));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Dialogs.tap(host, "暂时不用");

        Activity agreement = host.tap(R.id.tv_a);
        // The agreement is loaded with loadDataWithBaseURL, so the HTML is read back from the
        // shadow WebView, and the whole page becomes the failure message.
        String page = shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("咕噜吧啦音乐网用户使用协议：请遵守法律法规，尊重原创。"));
    }
}
