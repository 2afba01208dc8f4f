/*
 * Shows the user's downloads on two swipeable pages with a tab bar above them. Page 0 holds a
 * DownLoadCompletedFm view and page 1 a DownLoadCompletingdFm view, and both are served by an
 * in-place PagerAdapter. The static flag mirrors the selected page as "0" or "1", and updateLocal
 * reads it to decide which page reloads. updateLocal also switches between an empty-state layout
 * and the content, depending on whether the download database holds any task. Swipes, tab taps and
 * a broadcast on DOWN_BROADCASE2 all end in updateLocal, and the receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.bm.gulubala.mime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadTask;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadAcNew extends BaseActivity implements View.OnClickListener {

    private FrameLayout fl_content;
    public static MyDownloadAcNew intance = null;
    private LinearLayout ll_msg;
    private View view, vw_a, vw_b;
    private LinearLayout ll_a, ll_b;
    private TextView tv_a, tv_b;
    /**
     * Page views in pager order, so the index in this list is the ViewPager position: index 0 is
     * the completed-downloads view and index 1 the in-progress one.
     */
    private List<FrameLayout> dataList = new ArrayList<>();
    ViewPager vp_msg;
    DownLoadCompletingdFm msgTwoFm;
    DownLoadCompletedFm msgOneFm;
    private DownloadManager downloadManager;
    Boolean isExist = false;
    private static final String DOWN_BROADCASE2 = "android.intent.action.DOWNBROADCASTCHAECK";
    MyBroadCast myBroadCast;
    /**
     * Selected page as "0" or "1". It is public and static, so it outlives the activity, and
     * onCreate overwrites it from the launching intent's "type" extra.
     */
    public static String flag = "0";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.download_split_two);
        intance = this;
        context = this;
        myBroadCast = new MyBroadCast();
        setTitleName("我的下载");
        rl_top.setVisibility(View.VISIBLE);
        downloadManager = DownloadManager.getInstance(context);
        // Must be set before initView, because both updateLocal and the initial tab highlight
        // compare flag with equals.
        flag = getIntent().getStringExtra("type");
        regis();
        initView();
    }

    public void regis() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWN_BROADCASE2);
        context.registerReceiver(myBroadCast, intentFilter);
    }

    public void unRegis() {
        context.unregisterReceiver(myBroadCast);
    }

    public void initView() {
        vp_msg = (ViewPager) findViewById(R.id.vp_msg);
        msgOneFm = new DownLoadCompletedFm(context);
        msgTwoFm = new DownLoadCompletingdFm(context);
        dataList.add(msgOneFm);
        dataList.add(msgTwoFm);
        vp_msg.setAdapter(pgAdapter);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        ll_msg = (LinearLayout) findViewById(R.id.ll_not_msg);
        view = findViewById(R.id.view);
        ll_a = findLinearLayoutById(R.id.ll_a);
        ll_b = findLinearLayoutById(R.id.ll_b);
        tv_a = findTextViewById(R.id.tv_a);
        tv_b = findTextViewById(R.id.tv_b);
        vw_a = findViewById(R.id.vw_a);
        vw_b = findViewById(R.id.vw_b);
        // Runs only after both page views and ll_msg and fl_content exist, since updateLocal
        // touches all of them.
        updateLocal();
        vp_msg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // flag is updated before updateLocal so that the page just swiped to is the one
                // that reloads its data.
                if (position == 1) {
                    flag = "1";
                    updateLocal();
                    selectTieleChange(position);
                } else {
                    flag = "0";
                    updateLocal();
                    selectTieleChange(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ll_a.setOnClickListener(this);
        ll_b.setOnClickListener(this);
        // Highlights the tab and selects the page named by flag. For example, an intent with type
        // "1" shows vw_b, colours tv_b with index_color and opens the in-progress page.
        if (flag.equals("1")) {
            vw_b.setVisibility(View.VISIBLE);
            vw_a.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(R.color.text_black));
            tv_b.setTextColor(getResources().getColor(R.color.index_color));
            vp_msg.setCurrentItem(1);

        } else {
            vw_a.setVisibility(View.VISIBLE);
            vw_b.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(R.color.index_color));
            tv_b.setTextColor(getResources().getColor(R.color.text_black));
            vp_msg.setCurrentItem(0);
        }

    }

    /**
     * Keeps tab highlight, flag and pager in step for taps. When index differs from the current
     * page, setCurrentItem makes the ViewPager report onPageSelected, which then reloads that page
     * through updateLocal.
     */
    private void selectTieleChange(int index) {
        if (index == 0) {
            flag = "0";
            vw_a.setVisibility(View.VISIBLE);
            vw_b.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(R.color.index_color));
            tv_b.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            flag = "1";
            vw_b.setVisibility(View.VISIBLE);
            vw_a.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(R.color.text_black));
            tv_b.setTextColor(getResources().getColor(R.color.index_color));
        }
        vp_msg.setCurrentItem(index);
    }

    /**
     * Shows ll_msg when neither the downloading nor the completed table has a row, otherwise
     * fl_content. It then reloads only the page flag points at, so the other page keeps its last
     * data until it is selected.
     */
    public void updateLocal() {
        isExist = getCompletedData();
        if (!isExist) {
            ll_msg.setVisibility(View.VISIBLE);
            fl_content.setVisibility(View.GONE);
        } else {
            fl_content.setVisibility(View.VISIBLE);
            ll_msg.setVisibility(View.GONE);
        }
        if (flag.equals("0")) {
            msgOneFm.getData();
        } else {
            msgTwoFm.getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIbRightImg(R.drawable.music);
    }

    @Override
    public void ibClickRight() {
        super.clickRight();
        Intent intents = new Intent(context, PlayAc.class);
        startActivity(intents);
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
        finish();
    }

    /**
     * Unregisters the activity's receiver and calls each page view's own cleanup method before
     * releasing UMShareAPI; unregisterReceiver throws if the receiver is not registered, so this
     * pairs with the single regis call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegis();
        msgTwoFm.unMyregisterReceiver();
        msgOneFm.unRegisForComped();
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_a:
                selectTieleChange(0);
                break;
            case R.id.ll_b:
                selectTieleChange(1);
                break;
            case R.id.ib_lefts:
                finish();
                break;
            case R.id.ib_right_two://播放
                Intent intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Uses the page views themselves as item keys: instantiateItem adds the view and returns it,
     * which is why isViewFromObject can compare by identity and destroyItem can remove by
     * position.
     */
    private PagerAdapter pgAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(dataList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(dataList.get(position), 0);
            return dataList.get(position);
        }
    };

    /**
     * Switches to the in-progress page and its tab whatever the new intent carries. flag is left
     * to onPageSelected, which fires only if the page actually changes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        vw_b.setVisibility(View.VISIBLE);
        vw_a.setVisibility(View.GONE);
        tv_a.setTextColor(getResources().getColor(R.color.text_black));
        tv_b.setTextColor(getResources().getColor(R.color.index_color));
        vp_msg.setCurrentItem(1);

    }

    /**
     * Any non-null broadcast on DOWN_BROADCASE2 triggers a full updateLocal; its extras are not
     * read.
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                updateLocal();
            }
        }
    }

    /**
     * Returns true when at least one task exists in either list, downloading or completed, and a
     * null list from DownloadManager counts as empty. For example, 0 downloading and 3 completed
     * gives true.
     */
    public Boolean getCompletedData() {
        List<DownloadTask> listA = downloadManager.loadDownloadingTaskFromDB();
        if (listA == null) {
            listA = new ArrayList<>();
        }
        List<DownloadTask> listB = downloadManager.loadDownloadCompletedTaskFromDB();
        if (listB == null) {
            listB = new ArrayList<>();
        }

        if (listA.size() == 0 && listB.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Forwards results to UMShareAPI so share flows launched from this screen receive their
     * outcome; the matching release happens in onDestroy.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
