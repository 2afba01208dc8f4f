/*
 * The start command's host (see Host): starts the stand-in server, launches the app twice (a first run
 * and a later one), prints each screen reached and writes its PNG under target/screens/. On the guide it
 * swipes to the last page and taps start, as a user would; -Dtaps=id,id,... then taps those views (by id
 * name) on the screen on top, an entry push:<systemNewsId> delivering that news item as JPush's push.
 * Run: mvn -q test -Dtest=StartHost
 */
package com.bm.stub.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bm.gulubala.GuideAc;
import com.bm.gulubala.R;
import com.bm.stub.server.StandInServer;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    private int shot;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        Host host = new Host().watch(this::reached);
        try {
            System.out.println("== first run");
            Activity top = host.launch();
            shoot(top);
            if (top instanceof GuideAc) {
                ViewPager pager = top.findViewById(R.id.vp_guide);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                host.pump();
                System.out.println("tap img_start");
                shoot(host.tap(R.id.img_start));
            }
            host.leave();
            System.out.println("== later run");
            shoot(host.launch());
            for (String id : System.getProperty("taps", "").split(",")) {
                if (id.isEmpty()) continue;
                if (id.startsWith("push:")) { // JPush's part: the server's push of that news item
                    String extras = server.pushed(id.substring(5));
                    System.out.println("push " + extras);
                    shoot(host.push(JsonParser.parseString(extras).getAsJsonObject().get("systemNewsTitle").getAsString(), extras));
                    continue;
                }
                System.out.println("tap " + id);
                shoot(host.tap(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName())));
            }
        } finally {
            host.close();
            server.stop();
        }
    }

    private void reached(Activity activity) throws Exception {
        System.out.println("screen: " + activity.getClass().getName());
        shoot(activity);
    }

    /** Writes a PNG of the screen as it is now. */
    private void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName())))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
