/*
 * Stand-in for the device and its launcher (the host of the app under Robolectric): launches StartAc as
 * Android's launcher does (ACTION_MAIN + CATEGORY_LAUNCHER), creates each activity and service the app
 * starts, runs the main looper while the app talks to the stand-in server, and gives the media framework
 * and external storage the app expects of a device, and plays JPush's part (push). StartHost and the tests
 * use it.
 */
package com.bm.stub.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.bm.gulubala.StartAc;
import com.garteren.http.OkHttpHelp;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /** Called with each screen the app opens. */
    public interface Watcher {
        void reached(Activity activity) throws Exception;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Watcher watcher;

    public Host() {
        // Every data source plays for two seconds; external storage is there.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new device has new storage folders: FileProvider works its roots out again (it keeps them in a static).
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Host watch(Watcher watcher) {
        this.watcher = watcher;
        return this;
    }

    /** Taps the launcher icon, then follows the app until it settles; returns the screen on top. */
    public Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartAc.class);
        Activity splash = open(Robolectric.buildActivity(StartAc.class, launcher));
        // The splash leaves by itself once its greeting is fetched and played; a busy machine may take longer.
        long end = System.currentTimeMillis() + 20000;
        Activity top = follow();
        while (!splash.isFinishing() && System.currentTimeMillis() < end) top = follow();
        return top;
    }

    /** Starts an activity as another app or the system would, and follows the app. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = open(Robolectric.buildActivity(cls, intent.setClass(app, cls)));
        follow();
        return activity;
    }

    /** Taps the view with that id on the screen on top, then follows the app. */
    public Activity tap(int id) throws Exception {
        View v = top().findViewById(id);
        if (v == null) throw new IllegalStateException("no such view on " + top().getClass().getSimpleName());
        v.performClick();
        return follow();
    }

    /** The last screen opened that is still shown. */
    public Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Runs the app until it has started nothing new and waited for no answer for a while; returns the screen on top. */
    public Activity follow() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 25; quiet++) {
            pump();
            if (callsOnTheirWay() > 0 && System.currentTimeMillis() < end) quiet = 0;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                quiet = 0;
                startService(next);
            }
            stopServices();
            next = shadowOf(app).getNextStartedActivity();
            // An intent with no component is dropped here, whereas Android resolves an implicit
            // intent against the installed apps.
            if (next != null && next.getComponent() != null) {
                quiet = 0;
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Only singleTask is honoured; a singleTop or singleInstance screen is opened
                // again as a standard one, unlike Android.
                ActivityController<? extends Activity> running = singleTask(cls);
                if (running != null) {
                    bringBack(running, next);
                } else {
                    open(Robolectric.buildActivity(cls, next));
                }
            }
            if (backStack()) quiet = 0;
        }
        return top();
    }

    /** The app's requests to its server (OkHttpHelp's client) still waiting for their answer. */
    private static int callsOnTheirWay() {
        try {
            Field client = OkHttpHelp.class.getDeclaredField("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(OkHttpHelp.getinstance())).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As Android does: destroys screens that finished and brings back the one below. */
    private boolean backStack() {
        boolean changed = false;
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (!stopped.contains(c)) c.pause().stop();
                c.destroy();
                changed = true;
            }
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isDestroyed()) continue;
            if (stopped.remove(c)) {
                c.restart().resume();
                changed = true;
            }
            break;
        }
        return changed;
    }

    /** As Android does: a service stopped (by the app or by itself) is destroyed. */
    private void stopServices() {
        Intent stop;
        while ((stop = shadowOf(app).getNextStoppedService()) != null) {
            // A stopped service is destroyed here even while bound, whereas Android keeps a bound
            // service alive until its clients unbind.
            ServiceController<? extends Service> s = services.remove(stop.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        services.values().removeIf(s -> {
            if (!shadowOf(s.get()).isStoppedBySelf()) return false;
            s.destroy();
            return true;
        });
    }

    /** The screen of that class still alive, when the manifest makes it singleTask. */
    private ActivityController<? extends Activity> singleTask(Class<? extends Activity> cls) throws Exception {
        if (app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().getClass() == cls && !c.get().isDestroyed()) return c;
        }
        return null;
    }

    /** As Android does for singleTask: the screens above it go, it gets the intent and comes back. */
    private void bringBack(ActivityController<? extends Activity> target, Intent intent) {
        for (int i = controllers.size() - 1; controllers.get(i) != target; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isDestroyed()) continue;
            if (!stopped.remove(c)) c.pause().stop();
            c.destroy();
        }
        target.newIntent(intent);
        if (stopped.remove(target)) target.restart().resume();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        // startId is always 1 and flags 0 here, whereas Android numbers each start of a running
        // service upward.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** JPush's part: delivers a custom message (its text and extras) as JPush broadcasts it, unless push is stopped. */
    public Activity push(String message, String extras) throws Exception {
        if (!JPushInterface.isPushStopped(app)) {
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        }
        return follow();
    }

    /** Lets the network answer and moves the clock on by a tenth of a second. */
    public void pump() throws InterruptedException {
        Thread.sleep(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends Activity> T open(ActivityController<T> controller) throws Exception {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isDestroyed()) continue;
            if (!stopped.contains(c)) {
                c.pause().stop();
                stopped.add(c);
            }
            break;
        }
        T activity = controller.setup().get();
        controllers.add(controller);
        screens.add(activity);
        if (watcher != null) watcher.reached(activity);
        return activity;
    }

    /** The user leaves the app (back until no screen is left); services keep running. */
    public void leave() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isDestroyed()) continue;
            if (!stopped.contains(c)) c.pause().stop();
            c.destroy();
        }
        stopped.clear();
    }

    /** Ends what the app left running (screens, services). */
    public void close() {
        // Answers still on their way reach these screens, not the next run's (the app keeps static screens).
        try {
            follow();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        leave();
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        services.clear();
    }
}
