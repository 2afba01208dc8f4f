/*
 * Stand-in for the device and its launcher (the host): starts the stand-in server, launches StartAc as
 * Android's launcher does (ACTION_MAIN + CATEGORY_LAUNCHER) in Robolectric, follows each activity the
 * app starts, prints each screen reached and writes its PNG under target/screens/. On the guide it swipes
 * to the last page and taps start, as a user would; -Dtaps=id,id,... taps those views (by id name) on the
 * last screen reached. Run: mvn -q test -Dtest=StartHost
 */
package com.bm.stub.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bm.gulubala.GuideAc;
import com.bm.gulubala.R;
import com.bm.gulubala.StartAc;
import com.bm.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    private int shot;
    private Activity top;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // The host's media framework: every data source plays for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        try {
            System.out.println("== first run");
            launch();
            System.out.println("== later run");
            launch();
            String taps = System.getProperty("taps", "");
            for (String id : taps.split(",")) {
                if (id.isEmpty()) continue;
                int res = top.getResources().getIdentifier(id, "id", top.getPackageName());
                View v = top.findViewById(res);
                System.out.println("tap " + id + (v == null ? " (not on this screen)" : ""));
                if (v != null) v.performClick();
                follow();
            }
        } finally {
            server.stop();
        }
    }

    private void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartAc.class);
        reached(Robolectric.buildActivity(StartAc.class, launcher).setup().get());
        follow();
    }

    /** Runs the app until it stops starting screens, opening each one it starts. */
    private void follow() throws Exception {
        int quiet = 0;
        while (quiet < 60) {
            pump();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            for (int i = 0; i < 20; i++) pump();
            reached(activity);
            if (activity instanceof GuideAc) {
                ViewPager pager = activity.findViewById(R.id.vp_guide);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                pump();
                System.out.println("tap img_start");
                activity.findViewById(R.id.img_start).performClick();
            }
        }
    }

    private void pump() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void reached(Activity activity) throws Exception {
        top = activity;
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
