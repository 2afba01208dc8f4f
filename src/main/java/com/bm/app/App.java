/*
 * Keeps the process-wide application object and the state every screen shares. onCreate stores
 * this object in a static field so that static helpers such as toast can reach a Context. It then
 * initialises the preferences helper, restores the logged-in user from the JSON saved under the
 * key "user", and sets up the image loader with one caching option set. setUser keeps the
 * in-memory user and the saved copy in step. Every get...ImageOptions accessor hands back that
 * same shared options object.
 */
package com.bm.app;

import android.app.Application;
import android.widget.Toast;

import com.bm.entity.User;
import com.garteren.tool.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：登录的用户（保存在偏好设置里，重启后仍在）、提示、图片加载的设置。
 */
public class App extends Application {

    /**
     * Set in onCreate and null before it, so the static toast helpers only work once the
     * Application has been created.
     */
    private static App instance;

    private User user;
    private DisplayImageOptions options;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferencesHelper.init(this);
        String saved = SharedPreferencesHelper.getString("user");
        // With no saved JSON the user stays null, which is how the rest of the app sees "not
        // logged in".
        if (saved != null) {
            user = new Gson().fromJson(saved, User.class);
        }
        // Caches images in both memory and disk, and becomes the loader's default for calls that
        // pass no options.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }

    /** 登录的用户，未登录为 null。 */
    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // The user is written out on every change so the login survives a restart, and onCreate
        // reads it back under the same key.
        SharedPreferencesHelper.saveJSON("user", user);
    }

    public static void toast(String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_LONG).show();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * All the image-option getters below return the single object built in onCreate, so any change
     * to it affects every caller.
     */
    public DisplayImageOptions getHeadImageOptions() {
        return options;
    }

    public DisplayImageOptions getSongImageOptions() {
        return options;
    }

    public DisplayImageOptions getSongSheetImageOptions() {
        return options;
    }

    public DisplayImageOptions getSongSheetTopImageOptions() {
        return options;
    }

    public DisplayImageOptions getBigImageOptions() {
        return options;
    }

    public DisplayImageOptions getbImageOptions() {
        return options;
    }

    public DisplayImageOptions getUserBackgroundImageOptions() {
        return options;
    }

    public DisplayImageOptions getListViewDisplayImageOptions() {
        return options;
    }
}
