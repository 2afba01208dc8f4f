package com.bm.testing;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bm.gulubala.R;
import com.bm.gulubala.mime.LoginMainAc;
import com.bm.stub.host.Host;

/** Test side: logs in through the real LoginMainAc, as a user types and taps. */
public final class Login {

    /** The seed's singer 林夕 (userId 1) and a plain user 青山 (userId 2). */
    public static final String SINGER = "13800000001", SINGER_PASSWORD = "123456";
    public static final String USER = "13800000002", USER_PASSWORD = "abcdef";

    /** Opens LoginMainAc over the screen on top, types the account and taps 登录; returns the screen on top after. */
    public static Activity as(Host host, String phone, String password) throws Exception {
        // A new LoginMainAc is opened even if one is already shown; the returned screen is
        // whatever is on top once the login settles.
        Activity login = host.start(LoginMainAc.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return host.tap(R.id.tv_login);
    }

    public static Activity singer(Host host) throws Exception {
        return as(host, SINGER, SINGER_PASSWORD);
    }
}
