/*
 * Shows a ranking screen whose layout depends on the "pageName" intent extra. For "咕噜吧啦榜" a single
 * RankingFm page is created and the tab bar, filter button and header views are hidden. Any other
 * name gets three RankingFm pages in a ViewPager kept in step with a CommonTabLayout. Every reload
 * goes through refreshData(strType, period, original) on the fragment of the current page. The
 * shared fields strType and original hold the active filter: the popup Handler sets them from the
 * user's choice, and switching page resets them.
 */
package com.bm.gulubala.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.base.BaseActivity;
import com.bm.entity.Model;
import com.bm.entity.TabEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.garteren.widget.PopupUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class RankingListAc extends BaseActivity implements OnTabSelectListener, View.OnClickListener {
    private Context context;
    private ListView lv_content;
    private List<Model> lists = new ArrayList<Model>();
    private TextView tv_original, tv_cover;
    public static RankingListAc intance;
    //标题
    private String[] mTitles = {"日榜", "周榜", "月榜"};
    private ImageView img_check;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private CommonTabLayout tl_1;
    private ViewPager vp;
    private MyPagerAdapter mAdapter;
    /**
     * rankingFm1 and rankingFm3 are only created on pages other than "咕噜吧啦榜"; every call on them
     * sits behind that pageName check or inside tl(), which only runs for such pages.
     */
    RankingFm rankingFm1, rankingFm2, rankingFm3;
    private View for_gulubalaRank;
    public String pageName = "";
    public String original = "", strType = "1";
    private int flag = 0;
    /**
     * type is 0, 2 or 3 for pages 0, 1 and 2. Each index field holds 0 or 1 for its page and is
     * appended to "RankingListAc" as the key passed to PopupUtil.
     */
    private int index_ = 0, index2 = 0, index3 = 0, type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The public static field points to the most recently created instance.
        intance = this;
        // pageName is later used as the receiver of equals(), so callers must supply this extra.
        pageName = getIntent().getStringExtra("pageName");
        // The layout must be set before initView so that findViewById can find the tab bar, button
        // and pager.
        contentView(R.layout.ac_ranking_list);
        setTitleName(pageName);
        initView();
    }

    @Override
    public void ibClickRight() {
        super.clickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The right icon is set again on every resume.
        setIbRightImg(R.drawable.music);
    }

    /**
     * Reloads only the visible page. For example, on a normal page with current item 1 this calls
     * rankingFm2.refreshData(strType, "2", original). The "咕噜吧啦榜" page always uses rankingFm2 with
     * period "2".
     */
    public void setRefreshData() {
        if (!pageName.equals("咕噜吧啦榜")) {
            int tag = vp.getCurrentItem();
            if (tag == 0) {
                rankingFm1.refreshData(strType, "1", original);
            } else if (1 == tag) {
                rankingFm2.refreshData(strType, "2", original);
            } else if (2 == tag) {
                rankingFm3.refreshData(strType, "3", original);
            }
        } else {
            rankingFm2.refreshData(strType, "2", original);
        }
    }

    private void initView() {
        for_gulubalaRank = findViewById(R.id.for_gulubalaRank);
        if (!"咕噜吧啦榜".equals(pageName)) {
            for_gulubalaRank.setVisibility(View.VISIBLE);
            tl_1 = (CommonTabLayout) findViewById(R.id.tl_1);
            img_check = findImageViewById(R.id.img_check);
            vp = (ViewPager) findViewById(R.id.vp_2);
            tl_1.setOnTabSelectListener(this);
            img_check.setOnClickListener(this);
        } else {
            LinearLayout layout_view = (LinearLayout) findViewById(R.id.layout_view_show);
            tl_1 = (CommonTabLayout) findViewById(R.id.tl_1);
            img_check = findImageViewById(R.id.img_check);
            for_gulubalaRank.setVisibility(View.GONE);
            tl_1.setVisibility(View.GONE);
            img_check.setVisibility(View.GONE);
            layout_view.setVisibility(View.GONE);
            vp = (ViewPager) findViewById(R.id.vp_2);
        }

        // The single page reuses the rankingFm2 slot with period "2", so refresh code can address
        // it without knowing the mode.
        if (pageName.equals("咕噜吧啦榜")) {
            rankingFm2 = RankingFm.getInstance("2", pageName);
            mFragments.add(rankingFm2);
            // context is this activity, so the cast only reaches the support FragmentManager.
            mAdapter = new MyPagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
            vp.setAdapter(mAdapter);
        } else {
            rankingFm1 = RankingFm.getInstance("1", pageName);
            rankingFm2 = RankingFm.getInstance("2", pageName);
            rankingFm3 = RankingFm.getInstance("3", pageName);
            mFragments.add(rankingFm1);
            mFragments.add(rankingFm2);
            mFragments.add(rankingFm3);
            mAdapter = new MyPagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
            vp.setAdapter(mAdapter);
            // tl() wires the tabs and pager and selects item 0 before the first refreshData call
            // below.
            tl();
        }
        // On normal pages the first load uses original "1" with the default strType "1", so it
        // calls rankingFm1.refreshData("1", "1", "1").
        if ("咕噜吧啦榜".equals(pageName)) {
            original = "";
            img_check.setVisibility(View.GONE);
        } else {
            original = "1";
            img_check.setVisibility(View.VISIBLE);
        }
        setRefreshData();
    }

    @Override
    public void onClick(View view) {
        // The popup key depends on the current page's index. For example, with type 2 and index2 1
        // the key is "RankingListAc1". type only ever holds 0, 2 or 3, so one popup branch always
        // matches.
        switch (view.getId()) {
            case R.id.img_check:
                if (type == 0) {
                    PopupUtil.showPopupWindow(context, img_check, handler, 100, view, "RankingListAc" + index_);
                } else if (type == 2) {
                    PopupUtil.showPopupWindow(context, img_check, handler, 100, view, "RankingListAc" + index2);
                } else if (type == 3) {
                    PopupUtil.showPopupWindow(context, img_check, handler, 100, view, "RankingListAc" + index3);
                }
                break;
        }
    }

    // Receives the item chosen in the popup
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (type == 0) {
                        index_ = 1;
                    } else if (2 == type) {
                        index2 = 1;
                    } else if (3 == type) {
                        index3 = 1;
                    }
                    // For example, choosing entry 0 on the week page calls
                    // rankingFm2.refreshData("2", "2", "0").
                    original = "0";
                    strType = "2";
                    if (!pageName.equals("咕噜吧啦榜")) {
                        int tag = vp.getCurrentItem();
                        if (tag == 0) {
                            rankingFm1.refreshData(strType, "1", original);
                        } else if (1 == tag) {
                            rankingFm2.refreshData(strType, "2", original);
                        } else if (2 == tag) {
                            rankingFm3.refreshData(strType, "3", original);
                        }
                    } else {
                        rankingFm2.refreshData(strType, "2", original);
                    }
                    break;
                case 1:
                    if (type == 0) {
                        index_ = 0;
                    } else if (2 == type) {
                        index2 = 0;
                    } else if (3 == type) {
                        index3 = 0;
                    }
                    original = "1";
                    strType = "2";
                    if (!pageName.equals("咕噜吧啦榜")) {
                        int tag = vp.getCurrentItem();
                        if (tag == 0) {
                            rankingFm1.refreshData(strType, "1", original);
                        } else if (1 == tag) {
                            rankingFm2.refreshData(strType, "2", original);
                        } else if (2 == tag) {
                            rankingFm3.refreshData(strType, "3", original);
                        }
                    } else {
                        rankingFm2.refreshData(strType, "2", original);
                    }
                    break;

            }
        }
    };

    /**
     * Tab positions and pager positions line up one to one because both come from the same
     * three-item order.
     */
    private void tl() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tl_1.setTabData(mTabEntities);

        // Selecting a tab only moves the pager. The reload happens in onPageSelected below.
        tl_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages.
                tl_1.setCurrentTab(position);
                // Changing page drops any popup filter: strType goes back to "1", and the new page
                // reloads with an empty original. The page's index field is left as it was, so its
                // popup key still reflects the last choice on that page.
                original = "";
                strType = "1";
                if (position == 0) {
                    rankingFm1.refreshData(strType, "1", "");
                    type = 0;
                } else if (1 == position) {
                    rankingFm2.refreshData(strType, "2", "");
                    type = 2;
                } else if (2 == position) {
                    rankingFm3.refreshData(strType, "3", "");
                    type = 3;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the first tab so the tab bar and pager agree before the first refresh.
        vp.setCurrentItem(0);
    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases share resources tied to this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI so that share flows started from this screen
        // receive their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page count and items come from mFragments, so the adapter shows one page on "咕噜吧啦榜" and
     * three otherwise. Titles are read from mTitles by the same position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
