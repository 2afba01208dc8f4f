/*
 * Checks Util.toLogin both ways: with no user in App it returns false and starts LoginMainAc, and
 * with a user set it returns true and starts nothing.
 */
package com.bm.util;

import android.app.Application;
import android.content.Intent;

import com.bm.app.App;
import com.bm.entity.User;
import com.bm.gulubala.mime.LoginMainAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void toLoginOpensTheLoginScreenOnlyWhenNobodyIsLoggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the App singleton's user so the first case doesn't depend on what an earlier test
        // left there.
        App.getInstance().setUser(null);
        assertFalse(Util.toLogin(app));
        // getNextStartedActivity consumes the intent, so the null check below sees only what the
        // second call started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginMainAc.class.getName(), started.getComponent().getClassName());

        User user = new User();
        user.userId = "1";
        App.getInstance().setUser(user);
        assertTrue(Util.toLogin(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
