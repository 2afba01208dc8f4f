/*
 * Log-in tests: the user set on log-in, the automatic log-in on restart from the stored account,
 * refusal of empty fields, a wrong password, a stored password the server no longer accepts, and
 * log-out. Between leave and start, tests change the server's record for user 1. This shows that a
 * restart asks the server again instead of reusing a cached user.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;

import com.bm.app.App;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.garteren.tool.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends HostTest {

    @Test
    public void logInSetsTheUserAndTheNextStartLogsInAgainByItself() throws Exception {
        Login.singer(host);
        assertEquals("1", App.getInstance().getUser_2().userId);

        host.leave();
        // The nickname is changed only on the server, so seeing 林夕二 after the restart proves the
        // start-up log-in fetched the user again.
        server.store.user("1").addProperty("userNickname", "林夕二");
        host.start(MainAc.class, new Intent());
        assertEquals("林夕二", App.getInstance().getUser_2().userNickname);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequestAndAWrongPasswordShowsTheServersMessage() throws Exception {
        // The empty checks run in order: an empty account gives the account toast, and only a
        // filled account reaches the password check.
        Login.as(host, "", "");
        assertEquals("请输入手机号或邮箱", Toasts.last());
        Login.as(host, Login.SINGER, "");
        assertEquals("请输入密码", Toasts.last());

        // The toast text comes from the server's reply; the log-in screen stays on top and no user
        // is set.
        Activity login = Login.as(host, Login.SINGER, "654321");
        assertEquals("密码不正确！", Toasts.last());
        assertTrue(login instanceof LoginMainAc);
        assertNull(App.getInstance().getUser_2());
    }

    @Test
    public void aStoredPasswordTheServerRefusesOpensLogIn() throws Exception {
        Login.singer(host);
        host.leave();
        // Once the stored password no longer matches on the server, start-up ends on LoginMainAc
        // with no user.
        server.store.user("1").addProperty("userPassword", "changed");
        host.start(MainAc.class, new Intent());
        assertTrue(host.top() instanceof LoginMainAc);
        assertNull(App.getInstance().getUser_2());
    }

    @Test
    public void logOutClearsTheUserAndTheStoredAccount() throws Exception {
        Login.singer(host);
        host.start(SettingAc.class, new Intent());
        host.tap(R.id.ll_loginout);
        // Confirms log-out in the dialog; follow lets the resulting screen change finish before
        // the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right).performClick();
        host.follow();
        assertNull(App.getInstance().getUser_2());
        // Both the stored password and the stored user are cleared, so the next start has nothing
        // to log in with.
        assertNull(SharedPreferencesHelper.getString("password"));
        assertNull(SharedPreferencesHelper.getString("user"));

        Activity login = host.start(LoginMainAc.class, new Intent());
        // The account field is still filled with the phone, so log-out keeps the account name for
        // the next log-in.
        assertEquals(Login.SINGER, ((android.widget.TextView) login.findViewById(R.id.et_phone)).getText().toString());
    }
}
