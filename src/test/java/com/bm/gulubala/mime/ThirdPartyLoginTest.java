/*
 * Robolectric tests of third-party log-in from LoginMainAc. The WeChat, QQ and Weibo buttons lead
 * to a new account that names itself and binds a phone, to an account already bound to a user, or
 * to a cancel. The "sns.accounts" system property names the accounts properties file; one test
 * points it at an empty temp file, and the @After clears it for the tests that follow. Results are
 * read from App's user, the "authType" and "authId" preferences, and the server store.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.fm.MineFm;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.garteren.tool.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WeChat / QQ / Weibo log-in through the stand-ins (stubs/sns-accounts.properties). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends HostTest {

    @After
    public void stop() {
        // Clears the path set in the cancelling test so that later tests use the default accounts
        // file.
        System.clearProperty("sns.accounts");
    }

    @Test
    public void aNewWeChatAccountNamesItselfAndBindsAPhoneThenShowsOnTheMineTab() throws Exception {
        // Nulling the static MineFm.intance makes the mine tab build afresh, as on a new start.
        MineFm.intance = null; // a fresh start: the mine tab was never opened
        Activity login = host.start(LoginMainAc.class, new Intent());
        Activity nickname = host.tap(R.id.iv_weixin);
        assertTrue(nickname instanceof EditNickNameForThirdAc);
        ((EditText) nickname.findViewById(R.id.et_sign)).setText("微信新人");
        // Tapping tv_login must open exactly one screen, the phone binding one.
        int opened = host.screens.size();
        Activity bind = host.tap(R.id.tv_login);
        assertEquals(opened + 1, host.screens.size());
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900000005");
        host.tap(R.id.tv_code);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.store.find("authCodes", "phone", "13900000005").get("code").getAsString());
        // The code is read from the server's authCodes record for that phone. tv_next must finish
        // the login, nickname and bind screens, store the phone on the new user and set authType
        // to "1".
        host.tap(R.id.tv_next);
        assertTrue(login.isFinishing() && nickname.isFinishing() && bind.isFinishing());
        String id = App.getInstance().getUser_2().userId;
        assertEquals("13900000005", server.store.user(id).get("userPhone").getAsString());
        assertEquals("1", SharedPreferencesHelper.getString("authType"));

        Activity main = host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        assertEquals("微信新人", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void aBoundQqAccountLogsInAsItsUser() throws Exception {
        Login.singer(host);
        host.start(AccountBDAc.class, new Intent());
        host.tap(R.id.qq_click);
        // Binds QQ to the singer (user 1), then clears the current user, so the QQ log-in must
        // find the binding and come back as user 1.
        App.getInstance().setUser(null);

        Activity login = host.start(LoginMainAc.class, new Intent());
        host.tap(R.id.iv_qq);
        assertTrue(login.isFinishing());
        assertEquals("1", App.getInstance().getUser_2().userId);
    }

    @Test
    public void cancellingLeavesNoUserAndNoAccount() throws Exception {
        Activity login = host.start(LoginMainAc.class, new Intent());
        host.tap(R.id.iv_qq);
        // base_left cancels the QQ flow, and the back key below cancels WeChat. Each time the
        // login screen must be on top, with no user and no authId.
        host.tap(R.id.base_left);
        assertTrue(host.top() == login);
        assertNull(App.getInstance().getUser_2());
        assertNull(SharedPreferencesHelper.getString("authId"));
        host.tap(R.id.iv_weixin);
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // follow returns the top activity, which must be the login screen again.
        assertTrue(host.follow() == login);
        assertNull(App.getInstance().getUser_2());
        assertNull(SharedPreferencesHelper.getString("authId"));

        // An empty accounts file gives Weibo no account, so the log-in ends with "授权取消" and no
        // user.
        System.setProperty("sns.accounts", File.createTempFile("none", ".properties").getPath());
        host.tap(R.id.iv_weibo);
        assertEquals("授权取消", Toasts.last());
        assertNull(App.getInstance().getUser_2());
    }
}
