/*
 * Shows the first-run guide as a ViewPager of three full-screen images followed by a GuideFourAc
 * view. At creation it asks for permissions through the PermissionsDispatcher-generated
 * GuideAcPermissionsDispatcher, whose outcomes arrive in the four package-private methods below.
 */
package com.bm.gulubala;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bm.app.App;
import com.bm.gulubala.play.adapter.PlayPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

/**
 * 首次启动的引导页：几页介绍，最后一页（GuideFourAc）点开始进入首页；同时申请相机和存储权限。
 */
public class GuideAc extends Activity {

    /**
     * Static handle to the most recently created guide Activity, set in onCreate.
     */
    public static GuideAc intance;

    /**
     * Image pages in display order; the last page is not an image and is added separately in
     * onCreate.
     */
    private final int[] pages = {R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_guide);
        intance = this;
        List<View> views = new ArrayList<View>();
        for (int page : pages) {
            ImageView iv = new ImageView(this);
            // FIT_XY stretches each guide image to fill the page whatever its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(page);
            views.add(iv);
        }
        // With three images before it, this view is page index 3, the last page.
        views.add(new GuideFourAc(this));
        ((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new PlayPagerAdapter(views));
        // Calls needsPermission at once if the permissions are already granted; otherwise it shows
        // the rationale or the system prompt.
        GuideAcPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which then calls needsPermission, onPermissionDenied
        // or onNeverAskAgain.
        GuideAcPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /** 权限已有：拍照和存储都可用。 */
    void needsPermission() {
    }

    void onShowRationale(PermissionRequest request) {
        App.toast("拍照和下载歌曲需要相机和存储权限");
        // After the toast, continues to the system permission prompt.
        request.proceed();
    }

    void onPermissionDenied() {
        App.toast("未获得相机和存储权限，拍照和下载将不可用");
    }

    void onNeverAskAgain() {
        App.toast("相机和存储权限已被拒绝，可在系统设置中开启");
    }
}
