/*
 * Checks AboutAc's update path: download fetches the APK from the server and then starts an
 * installer intent. Activities started while the screen opened are cleared first, so the next
 * started activity is the installer. The test polls for it, then checks the action, MIME type and
 * read-grant flag, and reads the file back through the content URI.
 */
package com.bm.util;

import android.content.Intent;

import com.bm.gulubala.mime.AboutAc;
import com.bm.testing.HostTest;
import com.bm.testing.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest extends HostTest {

    @Test
    public void theNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        AboutAc ac = host.start(AboutAc.class, new Intent());
        shadowOf(ac).clearNextStartedActivities();
        ac.download("http://app.melodyhub.example:23388/files/gulubala-2.2.0.apk");
        final Intent[] install = new Intent[1];
        // The lambda writes into a one-element array because a local it captures must be
        // effectively final.
        Net.until(() -> (install[0] = shadowOf(ac).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream in = ac.getContentResolver().openInputStream(install[0].getData());
        // The \A delimiter matches only at input start, so Scanner returns the whole stream as one
        // token.
        assertEquals("update gulubala-2.2.0.apk", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
}
