/*
 * Logs in as the plain user, then shares a song, a song list and a web page through the app's
 * share panel. It checks the toast each time and the server's shares table. Setup copies the SNS
 * accounts properties to a temp file with WeChat and QQ marked installed, and points sns.accounts
 * at it. The first share's toast reports points and the second's does not. The web page share adds
 * no row, so the table ends with two.
 */
package com.bm.share;

import android.content.Intent;
import android.widget.ListView;

import com.bm.entity.AdvmentInfo;
import com.bm.gulubala.R;
import com.bm.gulubala.fm.HCommWebAc;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends HostTest {

    @Before
    public void start() throws Exception {
        // 这台设备上装了微信和 QQ
        Properties accounts = new Properties();
        // Read and written as UTF-8 so non-ASCII values survive; the edits go to a temp copy and
        // the file under stubs is left as it is.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/sns-accounts.properties"), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
        accounts.setProperty("weixin.installed", "true");
        accounts.setProperty("qq.installed", "true");
        File file = File.createTempFile("sns", ".properties");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            accounts.store(out, null);
        }
        // @After clears this property so later tests don't pick up the installed flags.
        System.setProperty("sns.accounts", file.getPath());
        Login.as(host, Login.USER, Login.USER_PASSWORD);
    }

    @After
    public void stop() {
        System.clearProperty("sns.accounts");
    }

    /** 分享面板上点一个去处 */
    private void shareTo(int target) throws Exception {
        // The latest dialog is the share panel just opened; follow then lets the app finish its
        // share request.
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        host.follow();
    }

    private JsonObject lastShare() {
        // The newest row, since rows are appended.
        return server.store.table("shares").get(server.store.table("shares").size() - 1);
    }

    @Test
    public void aSongAndASongListAreSharedAndRecordedAWebPageOnlyShared() throws Exception {
        OthersPersonAc page = host.start(OthersPersonAc.class, new Intent().putExtra("targetUserId", "1"));
        ListView works = page.findViewById(R.id.lv_info);
        // getView builds the first row directly, which reaches its more button without scrolling
        // the list.
        works.getAdapter().getView(0, null, works).findViewById(R.id.img_more).performClick(); // 风起时 的更多
        host.follow();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        host.follow();
        shareTo(R.id.base_share_wx);
        assertEquals("分享成功,积分+2", Toasts.last());
        // targetType is "1" for the song here and "2" for the song list below.
        assertEquals("112", lastShare().get("targetId").getAsString());
        assertEquals("1", lastShare().get("targetType").getAsString());
        assertEquals("2", lastShare().get("type").getAsString());

        SongListAc list = host.start(SongListAc.class, new Intent().putExtra("songlistId", "201").putExtra("pageTag", "MusicListFiveFm"));
        host.tap(R.id.tv_share);
        shareTo(R.id.base_share_qq);
        assertEquals("分享成功", Toasts.last()); // 今天已经加过积分
        assertEquals("201", lastShare().get("targetId").getAsString());
        assertEquals("2", lastShare().get("targetType").getAsString());
        // Finished here; the host destroys it on its next follow.
        list.finish();

        // The web screen gets the advert as an extra, carrying its title and cover path.
        AdvmentInfo advert = new AdvmentInfo();
        advert.title = "原创音乐大赛";
        advert.attachmentFilepath = "http://app.melodyhub.example:23388/files/covers/ad3.png";
        host.start(HCommWebAc.class, new Intent().putExtra("url", "http://app.melodyhub.example:23388/files/pages/contest.html")
                .putExtra("title", advert.title).putExtra("advmentInfo", advert));
        host.tap(R.id.base_ib_right);
        shareTo(R.id.base_share_circle);
        assertEquals("分享成功", Toasts.last());
        assertEquals(2, server.store.table("shares").size()); // 网页的分享不记录
    }
}
