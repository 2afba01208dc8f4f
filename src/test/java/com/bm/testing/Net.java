package com.bm.testing;

import android.os.Looper;

import com.bm.stub.server.StandInServer;
import com.garteren.http.ServiceCallback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test side: starts the stand-in server and waits for the app's callbacks on the main looper. */
public final class Net {

    private static StandInServer server;

    public static StandInServer start() throws Exception {
        // Stops a server that an earlier test left behind, so only one runs at a time.
        stop();
        server = StandInServer.start();
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once; the ten seconds are wall time, not looper time.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // The sleep gives network threads time to post their answers before the looper runs
            // them.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A callback that keeps what it was given. */
    public static class Result<T> implements ServiceCallback<T> {
        public T obj;
        public String error;
        private boolean called;

        @Override
        public void done(int what, T obj, String res) {
            this.obj = obj;
            // Both done and error mark the call finished, so await returns on either; obj stays
            // null after an error.
            called = true;
        }

        @Override
        public void error(String msg) {
            error = msg;
            called = true;
        }

        public Result<T> await() throws Exception {
            until(() -> called);
            return this;
        }
    }
}
