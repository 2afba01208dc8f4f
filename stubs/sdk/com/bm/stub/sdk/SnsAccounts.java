/*
 * Stand-in for the accounts a user is signed in with in the WeChat, QQ and Weibo apps, which the
 * UMeng and Weibo sign-in stand-ins and the UMeng share stand-in answer with. They are read from a
 * small settings file: the system property "sns.accounts" names it, else stubs/sns-accounts.properties
 * under the working directory. Keys: <platform>.uid / .name / .token, platform weixin, qq or sina;
 * <platform>.installed=true says the platform's app is on the device (the shipped file says so of none).
 */
package com.bm.stub.sdk;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class SnsAccounts {

    /** 授权有效期（秒），文件里不写 */
    public static final String EXPIRES_IN = "7776000";

    public final String uid;
    public final String name;
    public final String token;
    /** 该平台的应用装在设备上（分享能发出去） */
    public final boolean installed;

    private SnsAccounts(String uid, String name, String token, boolean installed) {
        this.uid = uid;
        this.name = name;
        this.token = token;
        this.installed = installed;
    }

    /** 该平台的账号；文件里没有（或文件不在）时为 null */
    public static SnsAccounts get(String platform) {
        Properties p = new Properties();
        String path = System.getProperty("sns.accounts", "stubs/sns-accounts.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (Exception e) {
            return null;
        }
        String uid = p.getProperty(platform + ".uid", "").trim();
        if (uid.isEmpty()) {
            return null;
        }
        return new SnsAccounts(uid, p.getProperty(platform + ".name", uid).trim(),
                p.getProperty(platform + ".token", "").trim(), "true".equals(p.getProperty(platform + ".installed")));
    }
}
