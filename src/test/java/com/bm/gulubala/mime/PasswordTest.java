/*
 * Tests walk the SMS-code flows for registering, resetting a forgotten password and changing the
 * password. verify and setPassword drive the two steps shared by registering and resetting: the
 * phone and code first, then the password typed twice. The code is read back from the server's
 * authCodes table once it has been requested. Each flow ends by logging in with the new password
 * or by reading where it was stored.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bm.app.App;
import com.bm.gulubala.R;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.garteren.tool.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Register, forgotten password and change password, each ending in a log-in with the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends HostTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** On ForgotPasswordOneAc: asks for the code, then types the one the stand-in issued (or a wrong one) and taps next. */
    private Activity verify(String phone, boolean right) throws Exception {
        Activity screen = host.top();
        type(screen, R.id.et_phone, phone);
        host.tap(R.id.tv_code);
        String code = server.store.find("authCodes", "phone", phone).get("code").getAsString();
        // The wrong code is whichever of two fixed strings differs from the issued one, so the
        // wrong case cannot match by chance.
        type(screen, R.id.et_code, right ? code : code.equals("000000") ? "111111" : "000000");
        return host.tap(R.id.tv_next);
    }

    /**
     * The same text goes into both fields, so a mismatch between them is never why a step fails
     * here.
     */
    private Activity setPassword(String password) throws Exception {
        type(host.top(), R.id.et_password, password);
        type(host.top(), R.id.et_password_again, password);
        return host.tap(R.id.tv_submit);
    }

    @Test
    public void aNewPhoneRegistersWithItsSmsCodeAndThenLogsIn() throws Exception {
        host.start(LoginMainAc.class, new Intent());
        host.tap(R.id.tv_register);
        // A wrong code keeps the user on the first step with an error toast; retrying with the
        // right code moves on to the password step.
        assertTrue(verify("13900000009", false) instanceof ForgotPasswordOneAc);
        assertEquals("验证码错误", Toasts.last());
        assertTrue(verify("13900000009", true) instanceof ForgotPasswordTwoAc);
        assertTrue(setPassword("qwerty") instanceof LoginMainAc);

        Login.as(host, "13900000009", "qwerty");
        assertEquals("13900000009", App.getInstance().getUser_2().userPhone);
    }

    @Test
    public void aForgottenPasswordIsSetAnewWithTheSmsCode() throws Exception {
        host.start(LoginMainAc.class, new Intent());
        host.tap(R.id.tv_forget);
        verify(Login.USER, true);
        assertTrue(setPassword("newpass") instanceof LoginMainAc);

        Login.as(host, Login.USER, Login.USER_PASSWORD);
        // After the reset the old password is refused.
        assertEquals("密码不正确！", Toasts.last());
        Login.as(host, Login.USER, "newpass");
        assertEquals("2", App.getInstance().getUser_2().userId);
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndKeepsTheStoredOneInStep() throws Exception {
        Login.singer(host);
        host.start(AccountBDAc.class, new Intent());
        Activity change = host.tap(R.id.sz_mm);
        // A wrong old password keeps the change screen and shows a toast, even with a valid new
        // password typed twice.
        type(change, R.id.et_old_password, "wrong1");
        setPassword("654321");
        assertEquals("原密码不正确", Toasts.last());

        type(change, R.id.et_old_password, Login.SINGER_PASSWORD);
        assertTrue(setPassword("654321") instanceof AccountBDAc);
        // The new password is stored both in the local shared preferences and in user 1's server
        // record.
        assertEquals("654321", SharedPreferencesHelper.getString("password"));
        assertEquals("654321", server.store.user("1").get("userPassword").getAsString());
    }
}
