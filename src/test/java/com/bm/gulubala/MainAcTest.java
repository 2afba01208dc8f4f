/*
 * Drives MainAc through HostTest and changes the server's version row between starts. This checks
 * when the update dialog appears and that accepting a forced update finishes the screen.
 */
package com.bm.gulubala;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bm.testing.Dialogs;
import com.bm.testing.HostTest;
import com.bm.testing.Net;
import com.bm.testing.Toasts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainAc's version check with its update dialog, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainAcTest extends HostTest {

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_title)).getText().toString();
    }

    @Test
    public void aNewerVersionIsOfferedOnceWhenOptionalAndOnEachStartWhenForced() throws Exception {
        // The row is changed in place, so each later start reads the new version and force flag.
        JsonObject version = server.store.find("versions", "type", "1");
        host.start(MainAc.class, new Intent());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // the installed version is the server's

        version.addProperty("version", "2.2.0");
        // Leaving before each start makes MainAc check the version again.
        host.leave();
        host.start(MainAc.class, new Intent());
        assertEquals("升级到2.2.0版", dialogTitle());
        Dialogs.tap(host, "我知道了");
        host.leave();
        host.start(MainAc.class, new Intent());
        // Once dismissed with 我知道了, the same optional version is not offered again, so there is
        // still only one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        version.addProperty("isForce", "1");
        host.leave();
        Activity main = host.start(MainAc.class, new Intent());
        // When forced, the same version is offered again on the next start, which makes two
        // dialogs.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialogs.tap(host, "马上更新");
        Net.until(main::isFinishing); // the download went to the installer
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        Activity main = host.start(MainAc.class, new Intent());
        // The first back press only warns with a toast; a second press finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", Toasts.last());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
