/*
 * Tests of the account-security screen: changing a phone account's number through two code checks,
 * letting a WeChat-created account bind a phone and set its first password, and binding and
 * unbinding the three social log-ins. The verify helper fills any code screen by reading the
 * issued code from the server's authCodes records, so no test hard-codes a code. Assertions check
 * the screen, the server's user and sns records, and SharedPreferences.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.gulubala.R;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.garteren.tool.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AccountBDAc: the phone, the password and the WeChat / QQ / Weibo bindings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends HostTest {

    /**
     * Reads a TextView's text as a String; the id must belong to a TextView, or the cast throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** On a code screen: asks for the code for the phone shown or typed, types the one the stand-in issued and taps next. */
    private Activity verify(String phone) throws Exception {
        Activity screen = host.top();
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        // Tapping tv_code has to come first, since the authCodes record for this phone is what the
        // next line reads.
        host.tap(R.id.tv_code);
        ((EditText) screen.findViewById(R.id.et_code)).setText(server.store.find("authCodes", "phone", phone).get("code").getAsString());
        // Returns the activity that tv_next leads to, so callers can assert which step follows.
        return host.tap(R.id.tv_next);
    }

    @Test
    public void aPhoneAccountChangesItsPhoneAfterVerifyingTheOldOne() throws Exception {
        Login.singer(host);
        host.start(AccountBDAc.class, new Intent());
        // The change takes two checks: ChangePhoneOneAc verifies the old number, then
        // ForgotPasswordOneAc verifies the new one and returns to AccountBDAc.
        assertTrue(host.tap(R.id.phone_click) instanceof ChangePhoneOneAc);
        assertTrue(verify(Login.SINGER) instanceof ForgotPasswordOneAc);
        Activity account = verify("13900000001");

        assertTrue(account instanceof AccountBDAc);
        // The number is shown masked, keeping the first three and last four digits: 13900000001
        // becomes 139****0001.
        assertEquals("139****0001", text(account, R.id.phone_click_count));
        assertEquals("13900000001", server.store.user("1").get("userPhone").getAsString());
        assertEquals("13900000001", SharedPreferencesHelper.getString("phoneEmail"));
    }

    @Test
    public void aWeChatAccountBindsAPhoneAndSetsItsFirstPasswordThenLogsInWithThem() throws Exception {
        host.start(LoginMainAc.class, new Intent());
        // Logs in through WeChat and then skips the phone step, so the account starts with no
        // phone and no password.
        host.tap(R.id.iv_weixin);
        host.tap(R.id.tv_login);
        host.tap(R.id.base_tv_right); // 跳过 the phone
        // Kept so the later phone-and-password log-in can be shown to reach this same account.
        String id = App.getInstance().getUser_2().userId;

        Activity account = host.start(AccountBDAc.class, new Intent());
        // For an account created through WeChat, the WeChat row has no click listener, so it
        // cannot be tapped.
        assertFalse(account.findViewById(R.id.weixin_click).hasOnClickListeners());
        host.tap(R.id.phone_click);
        account = verify("13900000005");
        assertEquals("139****0005", text(account, R.id.phone_click_count));

        // Once a phone is bound, the password row opens ForgotPasswordTwoAc directly, with no code
        // step.
        Activity password = host.tap(R.id.sz_mm);
        assertTrue(password instanceof ForgotPasswordTwoAc);
        ((EditText) password.findViewById(R.id.et_password)).setText("wxpass");
        ((EditText) password.findViewById(R.id.et_password_again)).setText("wxpass");
        host.tap(R.id.tv_submit);
        assertNull("setting it plants no phone log-in", SharedPreferencesHelper.getString("password"));
        // Clearing the in-memory user makes the next log-in a fresh one; getting the same userId
        // back proves the phone and password lead to the WeChat account.
        App.getInstance().setUser(null);
        Login.as(host, "13900000005", "wxpass");
        assertEquals(id, App.getInstance().getUser_2().userId);
    }

    @Test
    public void weiboQqAndWeChatBindAndUnbind() throws Exception {
        Login.singer(host);
        Activity account = host.start(AccountBDAc.class, new Intent());
        // Each tap on an unbound row binds it, which shows that row's nickname and adds one sns
        // record for user 1.
        host.tap(R.id.weibo_click);
        host.tap(R.id.qq_click);
        host.tap(R.id.weixin_click);
        assertEquals("微博试用户 QQ试用户 微信试用户", text(account, R.id.weibo_click_count) + " "
                + text(account, R.id.qq_click_count) + " " + text(account, R.id.weixin_click_count));
        assertEquals(3, server.store.where("sns", "userId", "1").size());

        // Tapping a bound row again unbinds it: the label goes back to 立即绑定 and the sns records
        // drop from 3 to 2.
        host.tap(R.id.qq_click);
        assertEquals("立即绑定", text(account, R.id.qq_click_isbd));
        assertEquals(2, server.store.where("sns", "userId", "1").size());
    }
}
