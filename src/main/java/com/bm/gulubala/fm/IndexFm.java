/*
 * Hosts five song-list fragments in a ViewPager that stays in step with a CommonTabLayout:
 * selecting a tab moves the pager, and swiping the pager moves the tab. A right-hand button opens
 * the player and is visible only while playlist 11 has songs. The static intance lets other code
 * call toGoFive to jump to the last page.
 */
package com.bm.gulubala.fm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.entity.TabEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.provider.PlaylistsManager;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garteren.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：推荐、分类和全部歌单五页，顶部右侧为正在播放的唱片按钮。
 */
public class IndexFm extends Fragment {

    /**
     * Set on every onCreateView; package-visible, so classes in this package can reach the live
     * fragment.
     */
    static IndexFm intance;

    public ImageView iv_right;
    private ViewPager vp;
    private CommonTabLayout tl;
    /**
     * Index i is both the title given to fragment i and the page that tab i selects, so the tabs,
     * fragments and toGoFive all rely on this order.
     */
    private final String[] mTitles = {"推荐", "次元汇", "国风圈", "流行集", "歌单"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_index, container, false);
        intance = this;
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PlayAc.class));
            }
        });
        // The fragments are created again each time the view is built and are served to the
        // adapter by position from this list.
        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(MusicListFirstFm.getInstance(mTitles[0]));
        fragments.add(MusicListTwoFm.getInstance(mTitles[1]));
        fragments.add(MusicListThreeFm.getInstance(mTitles[2]));
        fragments.add(MusicListForthFm.getInstance(mTitles[3]));
        fragments.add(MusicListFiveFm.getInstance(mTitles[4]));
        vp = (ViewPager) view.findViewById(R.id.vp_index);
        // An offscreen limit equal to the page count (5) keeps every page alive, so switching tabs
        // never tears down a page's view.
        vp.setOffscreenPageLimit(fragments.size());
        // getChildFragmentManager nests the pages under this fragment so they follow its
        // lifecycle.
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        tl = (CommonTabLayout) view.findViewById(R.id.tl_index);
        ArrayList<CustomTabEntity> tabs = new ArrayList<CustomTabEntity>();
        for (String title : mTitles) {
            tabs.add(new TabEntity(title));
        }
        tl.setTabData(tabs);
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // This in turn fires onPageSelected, which sets the same tab again.
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator in step when the user swipes.
                tl.setCurrentTab(position);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 播放列表为空时隐藏唱片按钮
        if (PlaylistsManager.getInstance(getActivity()).getMusicInfos(11L).size() == 0) {
            iv_right.setVisibility(View.GONE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
        }
        Tools.startDie(getActivity(), iv_right);
    }

    /** 切换到第五页：全部歌单。 */
    public void toGoFive() {
        // Index 4 is the fifth page; onCreateView must have run first, because vp is assigned
        // there.
        vp.setCurrentItem(4);
    }
}
